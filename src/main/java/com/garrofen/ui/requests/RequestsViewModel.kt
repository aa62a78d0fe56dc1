/*
 * Drives the repair-request list screen. Filter, search and sort choices are kept in mutable state
 * flows, combined with the request, client, payment and work-item streams from the repositories,
 * and exposed as LiveData: the filtered and sorted list, per-status button counts, and the
 * direction and work-type choices. Setter methods only emit into those flows, so every derived
 * value recomputes by itself, and several setters also reset other filters so that one filter mode
 * is active at a time. Permission checks combine the session role and phone with the request
 * status. Status changes, completion and deletion write locally first, log to the history
 * repository and, in server mode, sync afterwards.
 */
package com.garrofen.ui.requests

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestPaymentState
import com.garrofen.data.entity.RequestPaymentSummary
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.FinanceDocumentsRepository
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.data.repository.RequestWorkRepository
import com.garrofen.util.AppPreferences
import com.garrofen.util.DisplayDateFormatter
import com.garrofen.util.PhoneUtils
import com.garrofen.util.RequestCostDisplay
import com.garrofen.util.UserSession
import com.garrofen.util.WorkshopProfilePrefs
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The unconditional cast for historyRepo means app must be a PDRApplication, otherwise
 * construction throws ClassCastException.
 */
class RequestsViewModel(
    internal val requestRepo: RepairRequestRepository,
    private val clientRepo: ClientRepository,
    internal val financeRepo: FinanceDocumentsRepository,
    private val requestWorkRepo: RequestWorkRepository,
    internal val app: Application
) : ViewModel() {

    private val prefs = AppPreferences(app)

    private val _statusFilter = MutableStateFlow<RequestStatus?>(null)  // null = все активные
    private val _dateRangeFilter = MutableStateFlow<Pair<String, String>?>(null)  // null = без дат
    private val _employeeFilter = MutableStateFlow<String?>(null)  // null = все работники
    private val _searchQuery = MutableStateFlow("")
    /**
     * null means no payment-state filter; setPaymentFilter is the only setter that makes it
     * non-null, and it forces the DONE status at the same time.
     */
    private val _paymentFilter = MutableStateFlow<RequestPaymentState?>(null)
    /**
     * null means no direction filter; LEGACY_SERVICE_FILTER instead selects requests whose
     * serviceTypeCode is blank.
     */
    private val _serviceTypeFilter = MutableStateFlow<String?>(null)
    /**
     * null means no work-type filter; LEGACY_WORK_TYPE_FILTER instead selects requests that have
     * no work items.
     */
    private val _workTypeFilter = MutableStateFlow<String?>(null)
    /**
     * Read both through baseRequests and directly via .value when filteredRequests sorts.
     */
    private val _sortOrder = MutableStateFlow(SortOrder.BY_SCHEDULED_DESC)
    /**
     * Records which filter panel is active; the period, employee, payment and sort setters each
     * set it.
     */
    private val _sortDisplayMode = MutableStateFlow(SortDisplayMode.SORT)
    private val historyRepo = (app as PDRApplication).historyRepository

    /**
     * Read-only views of the same mutable flows, for the UI to observe.
     */
    val currentSort: StateFlow<SortOrder> = _sortOrder
    val employeeFilter: StateFlow<String?> = _employeeFilter
    val statusFilter: StateFlow<RequestStatus?> = _statusFilter
    val paymentFilter: StateFlow<RequestPaymentState?> = _paymentFilter
    val serviceTypeFilter: StateFlow<String?> = _serviceTypeFilter
    val workTypeFilter: StateFlow<String?> = _workTypeFilter
    val sortDisplayMode: StateFlow<SortDisplayMode> = _sortDisplayMode

    /** Payment totals and the resulting map are keyed by the local requestId. */
    val paymentSummaries: StateFlow<Map<Long, RequestPaymentSummary>> = requestRepo.getAllRequests()
        .combine(financeRepo.observeRequestPaymentTotals()) { requests, paymentTotals ->
            requests.associate { request ->
                // A request with no payments counts as paid 0.0.
                request.requestId to RequestPaymentSummary.from(request, paymentTotals[request.requestId] ?: 0.0)
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * Runs once per ViewModel on a single snapshot of the requests. Every request goes through
     * ensureLegacyPrepayment before the finance server sync starts, because both steps run in
     * sequence in one coroutine.
     */
    init {
        viewModelScope.launch {
            requestRepo.getAllRequests().first().forEach { request ->
                financeRepo.ensureLegacyPrepayment(request)
            }
            if (UserSession.isServerMode(app)) {
                financeRepo.syncWithServer()
            }
        }
    }

    // Базовый поток заявок (только авто-фильтр по статусу)
    private val baseRequests = combine(
        _sortOrder,
        _statusFilter
    ) { sort, status -> Pair(sort, status) }.flatMapLatest { value -> flow { emitSpecial(this, value) } }

    /**
     * The typed combine overloads accept at most five flows, so the seven list filters are
     * gathered in two stages, and listFilters adds the last two through copy.
     */
    private val baseListFilters = combine(
        _statusFilter,
        _dateRangeFilter,
        _employeeFilter,
        _searchQuery,
        _paymentFilter
    ) { status, dateRange, employee, query, paymentState ->
        RequestListFilters(status, dateRange, employee, query, paymentState)
    }

    private val listFilters = combine(
        baseListFilters,
        _serviceTypeFilter,
        _workTypeFilter
    ) { baseFilters, serviceTypeCode, workTypeCode ->
        baseFilters.copy(
            serviceTypeCode = serviceTypeCode,
            workTypeCode = workTypeCode
        )
    }

    // Фильтрованный список (по выбранному статусу + дате + поиск + сортировке)
    val filteredRequests: LiveData<List<RepairRequest>> = combine(
        baseRequests,
        listFilters,
        clientRepo.allClients,
        paymentSummaries,
        requestWorkRepo.observeAll()
    ) { list, filters, clients, paymentSummaries, allWorkItems ->
        val clientsById = clients.associateBy { it.clientId }
        // Grouping the work items once turns each per-request lookup below into a map read instead
        // of a scan of all items.
        val workItemsByRequest = allWorkItems.groupBy { it.requestId }
        // With no status selected, CLOSED and DRAFT are hidden. DRAFT shows only drafts, DONE also
        // includes CLOSED, and any other status must match exactly. Choosing CLOSED itself falls
        // into the last branch and matches nothing.
        val statusFiltered = when (filters.status) {
            null -> list.filter { it.status != RequestStatus.CLOSED && it.status != RequestStatus.DRAFT }
            RequestStatus.DRAFT -> list.filter { it.status == RequestStatus.DRAFT }
            RequestStatus.DONE -> list.filter { it.status == RequestStatus.DONE || it.status == RequestStatus.CLOSED }
            else -> list.filter { it.status != RequestStatus.CLOSED && it.status == filters.status }
        }
        // Dates are compared as yyyy-MM-dd strings cut to 10 characters, where string order equals
        // calendar order, and the range is inclusive at both ends. Drafts use createdAt and other
        // requests scheduledDate. Blank dates never pass.
        val dateFiltered = filters.dateRange?.let { (from, to) ->
            statusFiltered.filter {
                val dateForFilter = if (it.status == RequestStatus.DRAFT) {
                    it.createdAt.take(10)
                } else {
                    it.scheduledDate.take(10)
                }
                dateForFilter.isNotBlank() && dateForFilter >= from && dateForFilter <= to
            }
        } ?: statusFiltered
        // A request with no summary has a null state, so it never matches a selected payment
        // state.
        val paymentFiltered = filters.paymentState?.let { state ->
            dateFiltered.filter { paymentSummaries[it.requestId]?.state == state }
        } ?: dateFiltered
        // The selected code is compared as given while the request's codes are normalized, so it
        // must already be in normalized form, as serviceDirections supplies it. A request matches
        // through its own direction or through any work item's direction.
        val serviceFiltered = filters.serviceTypeCode?.let { code ->
            paymentFiltered.filter { request ->
                if (code == LEGACY_SERVICE_FILTER) {
                    request.serviceTypeCode.isBlank()
                } else {
                    val requestDirection = WorkshopProfilePrefs.normalizeDirectionCode(request.serviceTypeCode)
                    requestDirection == code || workItemsByRequest[request.requestId].orEmpty().any {
                        WorkshopProfilePrefs.normalizeDirectionCode(it.directionCode) == code
                    }
                }
            }
        } ?: paymentFiltered
        // Other codes must equal a work item's serviceCode exactly, with no normalization.
        val workTypeFiltered = filters.workTypeCode?.let { code ->
            serviceFiltered.filter { request ->
                val items = workItemsByRequest[request.requestId].orEmpty()
                if (code == LEGACY_WORK_TYPE_FILTER) {
                    items.isEmpty()
                } else {
                    items.any { it.serviceCode == code }
                }
            }
        } ?: serviceFiltered
        // Phones are compared through PhoneUtils.equalsPhone, not by string equality.
        val employeeFiltered = filters.employee?.let { empPhone ->
            workTypeFiltered.filter { PhoneUtils.equalsPhone(it.assignedTo, empPhone) }
        } ?: workTypeFiltered
        // Search runs last. It needs the client record, and a missing client contributes empty
        // name and phone values.
        val searchFiltered = employeeFiltered.filter { req ->
            matchesSearch(req, clientsById[req.clientId], filters.searchQuery)
        }
        // Sort orders without a branch here, including the default BY_SCHEDULED_DESC, keep the
        // order in which baseRequests delivered the list.
        when (_sortOrder.value) {
            // Ranks UNPAID 0, PARTIAL 1, PAID 2 and no summary 3, then larger remaining debt
            // first. Two unpaid requests owing 500 and 200 come out 500 then 200.
            SortOrder.BY_PAYMENT_ASC -> {
                searchFiltered.sortedWith(
                    Comparator<RepairRequest> { a, b -> paymentRank(paymentSummaries[a.requestId]?.state) - paymentRank(paymentSummaries[b.requestId]?.state) }
                        .thenByDescending { paymentSummaries[it.requestId]?.remainingAmount ?: 0.0 }
                )
            }
            // Reverses the rank, so requests without a summary come first, then PAID. Ties put the
            // smaller remaining debt first.
            SortOrder.BY_PAYMENT_DESC -> {
                searchFiltered.sortedWith(
                    Comparator<RepairRequest> { a, b -> paymentRank(paymentSummaries[b.requestId]?.state) - paymentRank(paymentSummaries[a.requestId]?.state) }
                        .thenBy { paymentSummaries[it.requestId]?.remainingAmount ?: 0.0 }
                )
            }
            // A request without a summary counts as owing 0.0.
            SortOrder.BY_DEBT_ASC -> {
                searchFiltered.sortedBy { paymentSummaries[it.requestId]?.remainingAmount ?: 0.0 }
            }
            SortOrder.BY_DEBT_DESC -> {
                searchFiltered.sortedByDescending { paymentSummaries[it.requestId]?.remainingAmount ?: 0.0 }
            }
            // false sorts before true, so blank service names always go last. Names are lowercased
            // with Locale.ROOT so case and device locale do not change the order.
            SortOrder.BY_SERVICE_ASC -> {
                searchFiltered.sortedWith(
                    compareBy<RepairRequest> { it.serviceTypeName.isBlank() }
                        .thenBy { it.serviceTypeName.lowercase(Locale.ROOT) }
                )
            }
            // Only the name order is reversed; blank names stay at the end.
            SortOrder.BY_SERVICE_DESC -> {
                searchFiltered.sortedWith(
                    compareBy<RepairRequest> { it.serviceTypeName.isBlank() }
                        .thenByDescending { it.serviceTypeName.lowercase(Locale.ROOT) }
                )
            }
            // Requests without work items go last. The others are keyed by their alphabetically
            // smallest work name from firstWorkTypeName.
            SortOrder.BY_WORK_TYPE_ASC -> {
                searchFiltered.sortedWith(
                    compareBy<RepairRequest> { workItemsByRequest[it.requestId].isNullOrEmpty() }
                        .thenBy { firstWorkTypeName(workItemsByRequest[it.requestId].orEmpty()) }
                )
            }
            // Same key, descending; requests without work items still go last.
            SortOrder.BY_WORK_TYPE_DESC -> {
                searchFiltered.sortedWith(
                    compareBy<RepairRequest> { workItemsByRequest[it.requestId].isNullOrEmpty() }
                        .thenByDescending { firstWorkTypeName(workItemsByRequest[it.requestId].orEmpty()) }
                )
            }
            else -> searchFiltered
        }
    }.asLiveData()

    // Счётчики для кнопок + фильтрованные по дате + поиск
    private val baseCountFilters = combine(
        _dateRangeFilter,
        _employeeFilter,
        _searchQuery
    ) { dateRange, employee, query ->
        RequestCountFilters(dateRange, employee, query)
    }

    /**
     * Two stages again, for the same five-flow limit as listFilters.
     */
    private val countFilters = combine(
        baseCountFilters,
        _serviceTypeFilter,
        _workTypeFilter
    ) { baseFilters, serviceTypeCode, workTypeCode ->
        baseFilters.copy(
            serviceTypeCode = serviceTypeCode,
            workTypeCode = workTypeCode
        )
    }

    /**
     * Counts ignore the status and payment filters, so every status button shows its own count
     * under the current date, employee, search, direction and work-type filters. Drafts are never
     * counted, and only scheduledDate is used for the date check.
     */
    val statusCounts: LiveData<RequestStatusCounts> = combine(
        baseRequests,
        countFilters,
        clientRepo.allClients,
        requestWorkRepo.observeAll()
    ) { list, filters, clients, allWorkItems ->
        val clientsById = clients.associateBy { it.clientId }
        val workItemsByRequest = allWorkItems.groupBy { it.requestId }
        // Drafts are dropped first, so no later check needs to handle them.
        val dateAndSearchFiltered = list.filter { req ->
            if (req.status == RequestStatus.DRAFT) return@filter false
            val dateMatch = filters.dateRange?.let { (from, to) ->
                val reqDate = req.scheduledDate.take(10)
                reqDate.isNotBlank() && reqDate >= from && reqDate <= to
            } ?: true
            val serviceMatch = filters.serviceTypeCode?.let { code ->
                if (code == LEGACY_SERVICE_FILTER) req.serviceTypeCode.isBlank()
                else WorkshopProfilePrefs.normalizeDirectionCode(req.serviceTypeCode) == code || workItemsByRequest[req.requestId].orEmpty().any { WorkshopProfilePrefs.normalizeDirectionCode(it.directionCode) == code }
            } ?: true
            val workMatch = filters.workTypeCode?.let { code ->
                val items = workItemsByRequest[req.requestId].orEmpty()
                if (code == LEGACY_WORK_TYPE_FILTER) items.isEmpty() else items.any { it.serviceCode == code }
            } ?: true
            // Every filter must pass; a null employee filter lets every request through.
            dateMatch && serviceMatch && workMatch &&
                (filters.employee?.let { PhoneUtils.equalsPhone(req.assignedTo, it) } ?: true) &&
                matchesSearch(req, clientsById[req.clientId], filters.searchQuery)
        }
        // all excludes only CLOSED, so cancelled requests are included. done joins DONE and CLOSED
        // like the DONE list branch. One DONE, one CLOSED and one PLANNED request give all 2, done
        // 2, planned 1.
        RequestStatusCounts(
            all      = dateAndSearchFiltered.count { it.status != RequestStatus.CLOSED },
            planned  = dateAndSearchFiltered.count { it.status == RequestStatus.PLANNED },
            inProgress = dateAndSearchFiltered.count { it.status == RequestStatus.IN_PROGRESS },
            paused   = dateAndSearchFiltered.count { it.status == RequestStatus.PAUSED },
            done     = dateAndSearchFiltered.count { it.status == RequestStatus.DONE || it.status == RequestStatus.CLOSED },
            cancelled = dateAndSearchFiltered.count { it.status == RequestStatus.CANCELLED }
        )
    }.asLiveData()

    val allClients: LiveData<List<Client>> = clientRepo.allClients.asLiveData()

    // Текущий активный диапазон дат (null = нет)
    val activeDateRange: StateFlow<Pair<String, String>?> = _dateRangeFilter

    /**
     * Lists normalized direction codes with labels, most used first, for requests that are neither
     * CLOSED nor DRAFT. A request adds one for its own non-blank code and each of its work items
     * adds one for its direction: two requests with code X plus one X work item give X a count of
     * 3.
     */
    val serviceDirections: LiveData<List<Pair<String, String>>> =
        combine(baseRequests, requestWorkRepo.observeAll()) { requests, works ->
            val directionCounts = mutableMapOf<String, Pair<Int, String>>()
            requests.forEach { request ->
                if (request.status != RequestStatus.CLOSED && request.status != RequestStatus.DRAFT && request.serviceTypeCode.isNotBlank()) {
                    val code = WorkshopProfilePrefs.normalizeDirectionCode(request.serviceTypeCode)
                    val previous = directionCounts[code]?.first ?: 0
                    // The label is overwritten on every hit, so the last request counted supplies
                    // it, and a blank name falls back to the code.
                    directionCounts[code] = (previous + 1) to request.serviceTypeName.ifBlank { code }
                }
            }
            works.forEach { work ->
                val directionCode = WorkshopProfilePrefs.normalizeDirectionCode(work.directionCode)
                // Each work item searches the request list linearly. Items whose request is
                // missing, closed or a draft are skipped.
                val parent = requests.firstOrNull { it.requestId == work.requestId }
                if (parent != null && parent.status != RequestStatus.CLOSED && parent.status != RequestStatus.DRAFT) {
                    val previous = directionCounts[directionCode]?.first ?: 0
                    // Work items take their label from the parent request's service name, not from
                    // the item itself.
                    directionCounts[directionCode] = (previous + 1) to (parent.serviceTypeName.ifBlank { directionCode })
                }
            }
            // sortedByDescending is stable, so directions with equal counts keep the order in
            // which they were first counted.
            directionCounts.entries
                .sortedByDescending { it.value.first }
                .map { it.key to it.value.second }
        }.asLiveData()

    /**
     * Groups work items of open, non-draft requests by the (serviceCode, name-or-code) pair,
     * sorted by how often each pair occurs. The same code under two different names yields two
     * entries.
     */
    val workTypes: LiveData<List<Pair<String, String>>> =
        combine(baseRequests, requestWorkRepo.observeAll()) { requests, works ->
            val requestIds = requests
                .filter { it.status != RequestStatus.CLOSED && it.status != RequestStatus.DRAFT }
                .map { it.requestId }
                .toSet()
            works
                .filter { it.requestId in requestIds }
                .groupingBy { it.serviceCode to (it.serviceName.ifBlank { it.serviceCode }) }
                .eachCount()
                .entries
                .sortedByDescending { it.value }
                .map { (service, _) -> service.first to service.second }
        }.asLiveData()

    /**
     * Returns the alphabetically smallest lowercased name, using the code when the name is blank.
     * An empty list gives "" because minOfOrNull returns null.
     */
    internal fun firstWorkTypeName(items: List<RequestWorkItem>): String =
        items.minOfOrNull {
            it.serviceName.ifBlank { it.serviceCode }.lowercase(Locale.ROOT)
        }.orEmpty()

    /**
     * Used only for the payment sort orders; a missing summary ranks after every known state.
     */
    internal fun paymentRank(state: RequestPaymentState?): Int = when (state) {
        RequestPaymentState.UNPAID -> 0
        RequestPaymentState.PARTIAL -> 1
        RequestPaymentState.PAID -> 2
        null -> 3
    }

    /**
     * The query is trimmed and lowercased, and a blank query matches everything. Otherwise it must
     * be a substring of one of the values below. Draft numbers can be found as "D-7" or "7" only
     * when greater than 0. createdAt is offered raw, as a date prefix and in both display formats,
     * so a user can type the date as shown.
     */
    private fun matchesSearch(req: RepairRequest, client: Client?, rawQuery: String): Boolean {
        val query = rawQuery.trim().lowercase(Locale.ROOT)
        if (query.isBlank()) return true
        val searchableValues = listOf(
            client?.fullName.orEmpty(),
            client?.phoneNumber.orEmpty(),
            req.carMake,
            req.damageDescription,
            req.serviceTypeName,
            if (req.draftNumber > 0) "D-${req.draftNumber}" else "",
            if (req.draftNumber > 0) req.draftNumber.toString() else "",
            req.createdAt,
            req.createdAt.take(10),
            DisplayDateFormatter.date(req.createdAt),
            DisplayDateFormatter.dateTime(req.createdAt)
        )
        // Each value is lowercased as well, and empty values can never contain a non-blank query.
        return searchableValues.any { it.lowercase(Locale.ROOT).contains(query) }
    }

    /**
     * ADMIN and NONE may always act, and anyone may act on a request assigned to their phone. An
     * EMPLOYEE may also act on a draft that nobody is assigned to yet.
     */
    private fun hasRequestActionPermission(request: RepairRequest): Boolean {
        val role = UserSession.getRole(app)
        val myPhone = UserSession.getPhone(app)
        return role == UserSession.Role.ADMIN
            || role == UserSession.Role.NONE
            || PhoneUtils.equalsPhone(request.assignedTo, myPhone)
            || (role == UserSession.Role.EMPLOYEE
                && request.status == RequestStatus.DRAFT
                && request.assignedTo.isBlank())
    }

    /**
     * ADMIN and NONE may edit in any status. Other roles lose editing once a request is DONE,
     * CLOSED or CANCELLED. The action permission must hold in every case.
     */
    fun canEditRequest(request: RepairRequest): Boolean {
        val role = UserSession.getRole(app)
        return (role == UserSession.Role.ADMIN
            || role == UserSession.Role.NONE
            || (request.status != RequestStatus.DONE
                && request.status != RequestStatus.CLOSED
                && request.status != RequestStatus.CANCELLED))
            && hasRequestActionPermission(request)
    }

    /**
     * Drafts, DONE and CLOSED requests never change status here, even for admins. A CANCELLED
     * request can be reopened only by ADMIN or NONE.
     */
    fun canChangeStatus(request: RepairRequest): Boolean {
        if (request.status == RequestStatus.DRAFT) return false
        val role = UserSession.getRole(app)
        val canReopenCanceled = role == UserSession.Role.ADMIN || role == UserSession.Role.NONE
        return request.status != RequestStatus.DONE
            && request.status != RequestStatus.CLOSED
            && (request.status != RequestStatus.CANCELLED || canReopenCanceled)
            && hasRequestActionPermission(request)
    }

    fun canDeleteRequest(request: RepairRequest): Boolean {
        return hasRequestActionPermission(request)
    }

    /**
     * Only ADMIN or NONE, and only on a finished (DONE or CLOSED) request that passes the action
     * permission.
     */
    fun canRecordPayment(request: RepairRequest): Boolean {
        val role = UserSession.getRole(app)
        return (role == UserSession.Role.ADMIN || role == UserSession.Role.NONE) &&
            (request.status == RequestStatus.DONE || request.status == RequestStatus.CLOSED) &&
            hasRequestActionPermission(request)
    }

    /**
     * Any status other than DONE clears the payment filter, keeping it tied to the DONE status
     * that setPaymentFilter sets.
     */
    fun setFilter(status: RequestStatus?) {
        viewModelScope.launch {
            _statusFilter.emit(status)
            if (status != RequestStatus.DONE) {
                _paymentFilter.emit(null)
            }
        }
    }

    /**
     * Date and employee filters are cleared and the status is forced to DONE, because payments are
     * only recorded on finished requests (see canRecordPayment).
     */
    fun setPaymentFilter(state: RequestPaymentState?) {
        viewModelScope.launch {
            _dateRangeFilter.emit(null)
            _employeeFilter.emit(null)
            _statusFilter.emit(RequestStatus.DONE)
            _paymentFilter.emit(state)
            _sortDisplayMode.emit(SortDisplayMode.PAYMENT)
        }
    }

    /**
     * A blank code becomes null, which means no filter.
     */
    fun setServiceTypeFilter(code: String?) {
        viewModelScope.launch {
            _serviceTypeFilter.emit(code?.takeIf { it.isNotBlank() })
        }
    }

    fun setWorkTypeFilter(code: String?) {
        viewModelScope.launch {
            _workTypeFilter.emit(code?.takeIf { it.isNotBlank() })
        }
    }

    /**
     * Clears the employee filter but keeps any existing date range.
     */
    fun selectPeriodMode() {
        viewModelScope.launch {
            _employeeFilter.emit(null)
            _sortDisplayMode.emit(SortDisplayMode.PERIOD)
        }
    }

    /**
     * The bounds are compared as strings, so both must use the yyyy-MM-dd form the filters cut
     * dates to. A later date passed first is swapped into place.
     */
    fun setDateRange(from: String, to: String) {
        // Убедиться что from <= to
        val (f, t) = if (from <= to) from to to else to to from
        viewModelScope.launch {
            _employeeFilter.emit(null)
            _dateRangeFilter.emit(f to t)
            _sortDisplayMode.emit(SortDisplayMode.PERIOD)
        }
    }

    /**
     * Date and employee filters never stay active together: each mode clears the other.
     */
    fun selectEmployeeMode() {
        viewModelScope.launch {
            _dateRangeFilter.emit(null)
            _sortDisplayMode.emit(SortDisplayMode.EMPLOYEE)
        }
    }

    fun setEmployeeFilter(phone: String?) {
        viewModelScope.launch {
            _dateRangeFilter.emit(null)
            _employeeFilter.emit(phone)
            _sortDisplayMode.emit(SortDisplayMode.EMPLOYEE)
        }
    }

    fun setSearchQuery(query: String) {
        viewModelScope.launch { _searchQuery.emit(query) }
    }

    fun clearDateFilter() {
        viewModelScope.launch { _dateRangeFilter.emit(null) }
    }

    /**
     * A new sort clears the date, employee and payment filters but keeps the status, direction,
     * work-type and search choices.
     */
    fun setSortOrder(sort: SortOrder) {
        viewModelScope.launch {
            _dateRangeFilter.emit(null)
            _employeeFilter.emit(null)
            _paymentFilter.emit(null)
            _sortOrder.emit(sort)
            _sortDisplayMode.emit(SortDisplayMode.SORT)
        }
    }

    /**
     * In server mode the pending-sync call runs only after the local delete has finished, within
     * the same coroutine.
     */
    fun deleteRequest(request: RepairRequest) {
        viewModelScope.launch {
            requestRepo.delete(request)
            if (UserSession.isServerMode(app)) {
                val api = ApiClient.get(app)
                requestRepo.syncPendingById(request.requestId, api, app, clientRepo)
            }
        }
    }

    /**
     * The repository gets one timestamp: completedAt for DONE or CLOSED, cancelledAt for
     * CANCELLED, or null for any other status.
     */
    fun updateStatus(requestId: Long, status: RequestStatus) {
        viewModelScope.launch {
            val markCompleted = status == RequestStatus.DONE || status == RequestStatus.CLOSED
            // Read before the update, so request.status still holds the previous status for the
            // history check below.
            val request = requestRepo.getById(requestId)
            val cancelledAt = if (status == RequestStatus.CANCELLED) {
                // Seconds precision, with no fraction and no zone.
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))
            } else {
                null
            }
            val completedAt = if (markCompleted) {
                // An existing request may be backdated by completionTimestampFor; if the request
                // is not found, the current time is used.
                request?.let(::completionTimestampFor)
                    ?: LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))
            } else {
                null
            }
            requestRepo.updateStatus(requestId, status, completedAt ?: cancelledAt)
            // History is skipped when the status is unchanged or when two statuses share a display
            // name.
            if (request != null && request.status != status && request.status.displayName != status.displayName) {
                historyRepo.logStatusChange(requestId, request.status.displayName, status.displayName)
            }
            if (UserSession.isServerMode(app)) {
                val api = ApiClient.get(app)
                requestRepo.syncPendingById(requestId, api, app, clientRepo)
            }
        }
    }

    fun completeRequestWithDetails(
        requestId: Long,
        workMinutes: Int,
        totalAmount: Double,
        additionalServices: List<Pair<String, Double>>,
        paymentAmount: Double = 0.0,
        completedAt: String? = null,
        onError: (String) -> Unit = {},
        onSaved: () -> Unit
    ) {
        // Validation failures report through onError and stop before anything is written.
        viewModelScope.launch {
            val request = requestRepo.getById(requestId) ?: run {
                onError("Заявка не найдена")
                return@launch
            }
            // Runs before paidForRequest, so the paid sum is read after that step.
            financeRepo.ensureLegacyPrepayment(request)
            val paidAmount = financeRepo.paidForRequest(requestId)
            // Negative totals are clamped to 0 before rounding.
            val normalizedTotal = FinanceDocumentsRepository.roundMoney(totalAmount.coerceAtLeast(0.0))
            val currentDebt = FinanceDocumentsRepository.roundMoney((normalizedTotal - paidAmount).coerceAtLeast(0.0))
            // The 0.009 margin absorbs rounding noise. A total of 100 with 120 already received
            // fails, while a total of 100 with 100 received passes.
            if (normalizedTotal + 0.009 < paidAmount) {
                onError("Итоговая стоимость меньше уже полученной суммы ${RequestCostDisplay.money(paidAmount)}")
                return@launch
            }
            val normalizedPayment = FinanceDocumentsRepository.roundMoney(paymentAmount.coerceAtLeast(0.0))
            // A total of 100 with 30 paid leaves a debt of 70. A payment of 80 is rejected; a
            // payment of 70 is accepted.
            if (normalizedPayment - currentDebt > 0.009) {
                onError("Сумма превышает остаток ${RequestCostDisplay.money(currentDebt)}")
                return@launch
            }
            // A timestamp from the caller wins; otherwise the backdating rule applies.
            val normalizedCompletedAt = completedAt ?: completionTimestampFor(request)
            requestRepo.completeRequestWithDetails(
                requestId           = requestId,
                workMinutes         = workMinutes,
                totalAmount         = totalAmount,
                additionalServices  = additionalServices,
                completedAt         = normalizedCompletedAt,
                workDurationPattern = "1.2"
            )
            // Only positive payments are recorded. ISO_LOCAL_DATE_TIME prints fractional seconds
            // when present, unlike the fixed pattern used elsewhere.
            if (normalizedPayment > 0.0) {
                financeRepo.addPayment(
                    request = request,
                    amount = normalizedPayment,
                    paidAt = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                    method = "other",
                    note = "Оплата при завершении заявки"
                )
            }
            // Logs the move to DONE only if the request was not already DONE or CLOSED.
            if (request.status != RequestStatus.DONE && request.status != RequestStatus.CLOSED) {
                historyRepo.logStatusChange(requestId, request.status.displayName, RequestStatus.DONE.displayName)
            }
            // Hourly requests log hours as minutes / 60.0, so 90 minutes give 1.5 and negative
            // minutes give 0. Other pricing modes log the estimated cost against the new total.
            if (request.pricingMode.equals("hourly", ignoreCase = true)) {
                historyRepo.logHourlyCompletion(
                    requestId = requestId,
                    hours = workMinutes.coerceAtLeast(0) / 60.0,
                    total = totalAmount,
                    additionalServices = additionalServices
                )
            } else {
                historyRepo.logCostSet(
                    requestId = requestId,
                    estimated = request.estimatedCost,
                    actual = totalAmount
                )
            }
            // Called before the server sync starts, so the screen does not wait for the network.
            onSaved()
            if (UserSession.isServerMode(app)) {
                val api = ApiClient.get(app)
                requestRepo.syncPendingCompletionById(requestId, api, app, clientRepo)
                financeRepo.syncWithServer()
            }
        }
    }

    /**
     * Backdates completion to the scheduled date when that date is already past and the request
     * was created after it. If it was created on or before the scheduled date, or either date
     * fails to parse, today is used. The time of day is always the current time.
     */
    private fun completionTimestampFor(request: RepairRequest): String {
        val today = LocalDate.now()
        val scheduledDate = runCatching {
            LocalDate.parse(request.scheduledDate.take(10))
        }.getOrNull()
        val createdDate = runCatching {
            LocalDate.parse(request.createdAt.take(10))
        }.getOrNull()
        val completionDate = if (
            scheduledDate != null &&
            scheduledDate.isBefore(today) &&
            createdDate != null &&
            createdDate.isAfter(scheduledDate)
        ) {
            scheduledDate
        } else {
            today
        }
        return completionDate
            .atTime(LocalTime.now())
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))
    }

    /**
     * Outside server mode onComplete runs at once on the caller's thread. Otherwise requests sync
     * first, then work items, then onComplete runs. Because of as?, a non-PDRApplication passes a
     * null photo repository and skips the work-item sync.
     */
    fun syncData(onComplete: (() -> Unit)? = null) {
        if (!UserSession.isServerMode(app)) { onComplete?.invoke(); return }
        viewModelScope.launch {
            val api = ApiClient.get(app)
            val photoRepo = (app as? PDRApplication)?.photoRepository
            requestRepo.syncWithServer(api, app, clientRepo, photoRepo)
            (app as? PDRApplication)
                ?.requestWorkRepository
                ?.syncPendingAndRefresh(api, app)
            onComplete?.invoke()
        }
    }

    /**
     * Sentinel filter codes; each selects requests missing the matching field instead of matching
     * a real code.
     */
    companion object {
        const val LEGACY_SERVICE_FILTER = "__legacy__"
        const val LEGACY_WORK_TYPE_FILTER = "__without_work_type__"
    }
}
