/*
 * Turns a chosen reporting period and an optional assignee phone into analytics streams for a
 * screen. Period type, anchor date and custom bounds combine into one deduplicated (from, to) pair
 * of "yyyy-MM-dd" strings. Each data stream combines that pair with the assignee filter and uses
 * flatMapLatest, so a change drops the old repository query. Actions such as previous, next and
 * setCustomRange only emit into state flows, and the streams follow from those emissions. In
 * server mode, expense sync and the extended summary load run as keyed jobs that skip repeat
 * requests for the same period and assignee.
 */
package com.garrofen.ui.analytics

import android.app.Application
import android.os.SystemClock
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiExpense
import com.garrofen.data.api.ApiService
import com.garrofen.data.dao.DayRevenue
import com.garrofen.data.dao.EmployeeStat
import com.garrofen.data.dao.SourceStat
import com.garrofen.data.entity.Expense
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.repository.AnalyticsRepository
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.util.ServerDataSyncHelper
import com.garrofen.util.UserSession
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Keeps period and filter state in flows and exposes it as LiveData. The Application serves as a
 * context and, when it is a PDRApplication, as the handle passed to ServerDataSyncHelper.
 */
class AnalyticsViewModel(
    internal val repo: AnalyticsRepository,
    private val requestRepo: RepairRequestRepository,
    private val clientRepo: ClientRepository,
    internal val app: Application
) : ViewModel() {

    /**
     * Every range bound sent to the repository and parsed back in formatPeriodLabel uses this
     * pattern, so both sides must stay in step.
     */
    private val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    // ── State ─────────────────────────────────────────────────────────────────

    private val _periodType = MutableStateFlow(PeriodType.MONTH)
    /**
     * Anchor date that previous and next move. The period containing it is what the streams show,
     * and it starts at today.
     */
    private val _currentDate = MutableStateFlow(LocalDate.now())
    /**
     * Custom bounds count only while the type is CUSTOM and both are set. They are never cleared,
     * so switching back to CUSTOM reuses the last pair.
     */
    private val _customFrom = MutableStateFlow<LocalDate?>(null)
    private val _customTo = MutableStateFlow<LocalDate?>(null)
    /**
     * Null means no assignee filter. Otherwise the value is a phone string.
     */
    private val _assignedToFilter = MutableStateFlow<String?>(null)

    val periodType: StateFlow<PeriodType> = _periodType
    val currentDate: StateFlow<LocalDate> = _currentDate
    val assignedToFilter: StateFlow<String?> = _assignedToFilter

    // ── Date range ────────────────────────────────────────────────────────────

    private val dateRange = combine(_periodType, _currentDate, _customFrom, _customTo) { type, date, cFrom, cTo ->
        when (type) {
            PeriodType.WEEK -> repo.weekRange(date)
            PeriodType.MONTH -> repo.monthRange(date.year, date.monthValue)
            // For example, 2024-05-14 gives 2024-04-01 to 2024-06-30 via quarterRange below.
            PeriodType.QUARTER -> quarterRange(date)
            PeriodType.YEAR -> repo.yearRange(date.year)
            // CUSTOM with a missing bound falls back to the anchor date's month, the same range as
            // MONTH.
            PeriodType.CUSTOM -> if (cFrom != null && cTo != null) {
                cFrom.format(fmt) to cTo.format(fmt)
            } else {
                repo.monthRange(date.year, date.monthValue)
            }
        }
    }.distinctUntilChanged()

    /**
     * dateRange is a cold flow, so each derived stream runs its own combine. The label is built
     * from the formatted strings, not from the dates.
     */
    val periodLabel: LiveData<String> = dateRange.map { (from, to) ->
        formatPeriodLabel(from, to)
    }.asLiveData()

    /**
     * Actions read this value synchronously. It stays null until an observer makes asLiveData
     * start collecting, and in that case those actions skip their follow-up loads.
     */
    val currentDateRange: LiveData<Pair<String, String>> = dateRange.asLiveData()

    /**
     * Starts Idle. loadProAnalytics moves it through Loading to Success or Error.
     */
    private val _proAnalytics = MutableLiveData<ProAnalyticsUiState>(ProAnalyticsUiState.Idle)
    val proAnalytics: LiveData<ProAnalyticsUiState> = _proAnalytics
    /**
     * The job and key describe the summary request in flight. lastProAnalyticsKey is the key of
     * the last success and lets a repeat call return early.
     */
    private var proAnalyticsJob: Job? = null
    private var proAnalyticsKey: String? = null
    private var lastProAnalyticsKey: String? = null
    /**
     * Same pair for the expense sync, plus the key and time of the last successful sync for the
     * refresh window.
     */
    private var expensesSyncJob: Job? = null
    private var expensesSyncKey: String? = null
    private var lastExpensesSyncKey: String? = null
    /**
     * Measured with SystemClock.elapsedRealtime, so wall-clock changes do not shift the window.
     */
    private var lastExpensesSyncAt: Long = 0L

    /**
     * A sync for the same key that succeeded within this many milliseconds is skipped. For
     * example, a success at 100000 ms blocks that key until 115000 ms.
     */
    private val automaticRefreshWindowMs = 15_000L

    // ── Data flows ────────────────────────────────────────────────────────────

    @OptIn(ExperimentalCoroutinesApi::class)
    val periodStats: LiveData<AnalyticsRepository.PeriodStats> = combine(dateRange, _assignedToFilter) { dr, assignedTo ->
        Triple(dr.first, dr.second, assignedTo)
    }.flatMapLatest { (from, to, assignedTo) ->
        repo.getPeriodStats(from, to, assignedTo)
    }
        .distinctUntilChanged()
        .asLiveData()

    /**
     * Like periodStats above, each stream re-queries when the range or the assignee changes, and
     * flatMapLatest cancels the previous query. Only periodStats, revenueByDay and
     * allRequestsInPeriod pass through distinctUntilChanged, so the other streams can emit equal
     * lists again.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val sourceStats: LiveData<List<SourceStat>> =
        combine(dateRange, _assignedToFilter) { dr, assignedTo -> dr to assignedTo }
            .flatMapLatest { (dr, assignedTo) -> repo.getSourceStats(dr.first, dr.second, assignedTo) }
            .asLiveData()

    @OptIn(ExperimentalCoroutinesApi::class)
    val expenses: LiveData<List<Expense>> =
        combine(dateRange, _assignedToFilter) { dr, assignedTo -> dr to assignedTo }
            .flatMapLatest { (dr, assignedTo) -> repo.getExpensesInRange(dr.first, dr.second, assignedTo) }
            .asLiveData()

    /**
     * Employee stats are queried for the range without an assignee. The filter phone goes to
     * EmployeeStatsFlow together with this view model.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val employeeStats: LiveData<List<EmployeeStat>> =
        combine(dateRange, _assignedToFilter) { dr, assignedTo -> dr to assignedTo }
            .flatMapLatest { (dr, assignedTo) -> EmployeeStatsFlow(repo.getEmployeeStats(dr.first, dr.second), this, assignedTo) }
            .asLiveData()

    /**
     * Not tied to the period or the filter.
     */
    val allExpenses: LiveData<List<Expense>> = repo.getAllExpenses().asLiveData()

    /**
     * Defaults to LOAD. It is only stored and exposed here and feeds no query in this class.
     */
    private val _calendarFilter = MutableStateFlow(CalendarFilter.LOAD)
    val calendarFilter: LiveData<CalendarFilter> = _calendarFilter.asLiveData()

    @OptIn(ExperimentalCoroutinesApi::class)
    val revenueByDay: LiveData<List<DayRevenue>> =
        combine(dateRange, _assignedToFilter) { dr, assignedTo -> dr to assignedTo }
            .flatMapLatest { (dr, assignedTo) ->
                repo.getRevenueByDay(dr.first, dr.second, assignedTo)
            }
            .distinctUntilChanged()
            .asLiveData()

    /**
     * This stream and requestsInPeriod query without an assignee and hand the filter to
     * RequestFilterFlow. They differ only in the repository call: getAllRequests versus
     * getDoneRequests.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val allRequestsInPeriod: LiveData<List<RepairRequest>> =
        combine(dateRange, _assignedToFilter) { dr, assignedTo -> dr to assignedTo }
            .flatMapLatest { (dr, assignedTo) ->
                RequestFilterFlow(repo.getAllRequests(dr.first, dr.second), assignedTo)
            }
            .distinctUntilChanged()
            .asLiveData()

    @OptIn(ExperimentalCoroutinesApi::class)
    val requestsInPeriod: LiveData<List<RepairRequest>> =
        combine(dateRange, _assignedToFilter) { dr, assignedTo -> dr to assignedTo }
            .flatMapLatest { (dr, assignedTo) ->
                RequestFilterFlow(repo.getDoneRequests(dr.first, dr.second), assignedTo)
            }
            .asLiveData()

    /**
     * Plain LiveData set synchronously, unlike the flow-backed state.
     */
    private val _selectedCalendarDate = MutableLiveData<LocalDate?>()
    val selectedCalendarDate: LiveData<LocalDate?> = _selectedCalendarDate

    // ── Actions ───────────────────────────────────────────────────────────────

    fun setPeriodType(type: PeriodType) {
        // Emitting to a MutableStateFlow never suspends, and an equal value produces no new
        // emission.
        viewModelScope.launch { _periodType.emit(type) }
    }

    /**
     * Moves the anchor by one period length; QUARTER steps three months. java.time clamps month
     * ends, so 2024-03-31 minus one month is 2024-02-29. CUSTOM leaves the anchor unchanged.
     */
    fun previous() {
        viewModelScope.launch {
            val cur = _currentDate.value
            _currentDate.emit(
                when (_periodType.value) {
                    PeriodType.WEEK -> cur.minusWeeks(1)
                    PeriodType.MONTH -> cur.minusMonths(1)
                    PeriodType.QUARTER -> cur.minusMonths(3)
                    PeriodType.YEAR -> cur.minusYears(1)
                    PeriodType.CUSTOM -> cur
                }
            )
        }
    }

    /**
     * Mirror of previous, stepping forward by the same amounts.
     */
    fun next() {
        viewModelScope.launch {
            val cur = _currentDate.value
            _currentDate.emit(
                when (_periodType.value) {
                    PeriodType.WEEK -> cur.plusWeeks(1)
                    PeriodType.MONTH -> cur.plusMonths(1)
                    PeriodType.QUARTER -> cur.plusMonths(3)
                    PeriodType.YEAR -> cur.plusYears(1)
                    PeriodType.CUSTOM -> cur
                }
            )
        }
    }

    /**
     * The three emits run in sequence. If the type is already CUSTOM, combine may briefly see the
     * new from with the old to before the range settles.
     */
    fun setCustomRange(from: LocalDate, to: LocalDate) {
        viewModelScope.launch {
            _customFrom.emit(from)
            _customTo.emit(to)
            _periodType.emit(PeriodType.CUSTOM)
        }
    }

    fun setCalendarFilter(filter: CalendarFilter) {
        viewModelScope.launch { _calendarFilter.emit(filter) }
    }

    fun selectCalendarDate(date: LocalDate?) {
        _selectedCalendarDate.value = date
    }

    /**
     * An unchanged phone returns at once, so the summary is not refetched. Otherwise the summary
     * reloads for the current range with the new phone, while the flow-backed streams react to the
     * emission itself.
     */
    fun setAssignedToFilter(phone: String?) {
        viewModelScope.launch {
            if (_assignedToFilter.value == phone) return@launch
            _assignedToFilter.emit(phone)
            currentDateRange.value?.let { (from, to) ->
                loadProAnalytics(from = from, to = to, assignedTo = phone)
            }
        }
    }

    /**
     * Without a PDRApplication, the expense is stored only locally, with an owner taken from the
     * filter or the session. Otherwise the sync helper handles creation, and then a throttled sync
     * runs for the current range.
     */
    fun addExpense(amount: Double, category: String, date: String, note: String) {
        viewModelScope.launch {
            // The owner phone is always resolved but stored only on the local path. The server
            // path sends serverAssignedTo, which is null unless an admin filters on another
            // member.
            val assignedToPhone = resolveExpenseOwnerPhone()
            val serverAssignedTo = resolveServerExpenseAssignee()
            val garroFen = app as? PDRApplication
            if (garroFen == null) {
                val expense = Expense(
                    date = date,
                    amount = amount,
                    category = category.trim(),
                    note = note.trim(),
                    createdAt = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")),
                    createdByName = resolveExpenseOwnerName(),
                    createdByPhone = assignedToPhone
                )
                repo.addExpense(expense)
                return@launch
            }
            val sync = ServerDataSyncHelper.createExpenseNowOrSavePending(
                ctx = app,
                app = garroFen,
                amount = amount,
                category = category.trim(),
                date = date,
                note = note.trim(),
                assignedTo = serverAssignedTo
            )
            // The toast appears only when the helper returns a result whose remaining count is
            // above zero.
            if (sync != null && sync.remaining > 0) {
                Toast.makeText(app, "Расход сохранён. Будет выгружен при следующей синхронизации.", Toast.LENGTH_LONG).show()
            }
            // Throttled: within the refresh window after a successful sync of the same key, this
            // call does nothing.
            currentDateRange.value?.let { (from, to) -> syncExpensesFromServer(from, to) }
        }
    }

    /**
     * The local delete runs first. The server delete is tried only in server mode and only for
     * rows with a nonzero serverId. On success or 404 the row is hard-deleted; on any other
     * response or an exception it stays as deleteExpense left it.
     */
    fun deleteExpense(expense: Expense) {
        viewModelScope.launch {
            repo.deleteExpense(expense)
            if (!UserSession.isServerMode(app) || expense.serverId == 0L) return@launch
            try {
                val response = ApiClient.get(app).deleteExpense(expense.serverId)
                if (response.isSuccessful || response.code() == 404) {
                    repo.hardDeleteExpense(expense.expenseId)
                }
            } catch (e: Exception) {
                // Server delete failures are ignored.
            }
        }
    }

    /**
     * Outside server mode, the callback fires at once and nothing is launched. Otherwise it runs
     * in finally, after success, failure or cancellation.
     */
    fun syncData(onComplete: (() -> Unit)? = null) {
        if (!UserSession.isServerMode(app)) {
            onComplete?.invoke()
            return
        }
        viewModelScope.launch {
            try {
                val api = ApiClient.get(app)
                val photoRepo = (app as? PDRApplication)?.photoRepository
                requestRepo.syncWithServer(api, app, clientRepo, photoRepo)
                // Expenses sync directly here, bypassing the refresh window. The summary is
                // forced, so a cached Success for the same key is refetched.
                currentDateRange.value?.let { (from, to) ->
                    syncExpensesNow(from, to, _assignedToFilter.value)
                    loadProAnalytics(from, to, _assignedToFilter.value, force = true)
                }
            } catch (e: CancellationException) {
                // Rethrown so cancellation ends the coroutine instead of being swallowed by the
                // catch-all below.
                throw e
            } catch (e: Exception) {
                // Sync failures are ignored.
            } finally {
                onComplete?.invoke()
            }
        }
    }

    /**
     * Returns when a job with the same key is running, or when that key succeeded within the
     * window. A different key cancels the running job first. With no assignee, the key looks like
     * "2024-05-01|2024-05-31|".
     */
    fun syncExpensesFromServer(
        from: String,
        to: String,
        assignedTo: String? = _assignedToFilter.value
    ) {
        if (!UserSession.isServerMode(app)) return
        val key = listOf(from, to, assignedTo.orEmpty()).joinToString("|")
        val now = SystemClock.elapsedRealtime()
        expensesSyncJob?.let { current ->
            if (current.isActive && expensesSyncKey == key) return
        }
        if (lastExpensesSyncKey == key && now - lastExpensesSyncAt < automaticRefreshWindowMs) return

        expensesSyncJob?.cancel()
        expensesSyncKey = key
        expensesSyncJob = viewModelScope.launch {
            try {
                syncExpensesNow(from, to, assignedTo)
                // Recorded only after success, so a failed sync can be retried at once.
                lastExpensesSyncKey = key
                lastExpensesSyncAt = SystemClock.elapsedRealtime()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Sync failures are ignored.
            } finally {
                // A cancelled older job reaches finally after a newer job replaced the key. This
                // check keeps it from clearing the newer job's bookkeeping.
                if (expensesSyncKey == key) {
                    expensesSyncKey = null
                    expensesSyncJob = null
                }
            }
        }
    }

    private suspend fun syncExpensesNow(
        from: String,
        to: String,
        assignedTo: String? = _assignedToFilter.value
    ) {
        val api = ApiClient.get(app)
        val garroFen = app as? PDRApplication
        if (garroFen == null) {
            // This branch runs only without a PDRApplication, and pushPendingExpenses also needs
            // one, so it returns at once. Only the period pull below does any work.
            pushPendingExpenses(api)
        } else {
            ServerDataSyncHelper.pushPendingExpenses(app, garroFen, api)
            // With PDRApplication present, the whole expense set is pulled with no period or
            // assignee and replaces the synced cache. The from, to and assignedTo
            // arguments reach the server only in the fallback path below.
            ServerDataSyncHelper.syncExpensesFromServer(
                api = api,
                app = garroFen,
                from = null,
                to = null,
                assignedTo = null,
                replaceFullCache = true
            )
            return
        }
        // A non-success response or an empty body ends quietly. Rows lacking a server id or a date
        // are dropped by toLocalExpense before the upsert.
        val response = api.getExpenses(from = from, to = to, assignedTo = assignedTo)
        val body = response.body()
        if (!response.isSuccessful || body == null) return
        val expenses = body.expenses.mapNotNull { it.toLocalExpense() }
        repo.upsertExpensesFromServer(expenses)
    }

    private suspend fun pushPendingExpenses(api: ApiService) {
        val garroFen = app as? PDRApplication ?: return
        ServerDataSyncHelper.pushPendingExpenses(app, garroFen, api)
    }

    /**
     * Uses the trimmed filter phone when it is non-blank, and the session phone otherwise.
     */
    private fun resolveExpenseOwnerPhone(): String {
        return _assignedToFilter.value?.trim()?.ifBlank { null } ?: UserSession.getPhone(app)
    }

    /**
     * Returns the filter phone only when it is non-blank, differs from the user's own trimmed
     * phone, and the role is ADMIN. In every other case it returns null, and nothing is sent as
     * the assignee.
     */
    private fun resolveServerExpenseAssignee(): String? {
        val filter = _assignedToFilter.value?.trim()?.ifBlank { null } ?: return null
        if (filter == UserSession.getPhone(app).trim()) return null
        return filter.takeIf { UserSession.getRole(app) == UserSession.Role.ADMIN }
    }

    private fun resolveExpenseOwnerName(): String {
        val phone = resolveExpenseOwnerPhone()
        // Compares with the session phone, so the user's own phone takes the session name and any
        // other phone is looked up as a team member.
        return if (phone == UserSession.getPhone(app)) {
            UserSession.getName(app)
        } else {
            UserSession.getTeamMemberName(app, phone)
        }
    }

    /**
     * Cuts the date to its first ten characters and replaces a blank category with a default
     * label.
     */
    private fun Expense.toServerBody(): Map<String, Any> {
        val body = mutableMapOf<String, Any>(
            "date" to date.take(10),
            "amount" to amount,
            "category" to category.trim().ifBlank { "Расход" },
            "note" to note.trim()
        )
        // A non-blank creator phone is sent as both creator and assignee. A blank phone or name
        // leaves its keys out of the body.
        createdByPhone.takeIf { it.isNotBlank() }?.let {
            body["created_by_phone"] = it
            body["assigned_to"] = it
        }
        createdByName.takeIf { it.isNotBlank() }?.let { body["created_by_name"] = it }
        return body
    }

    /**
     * Returns null without a server id or a date, and mapNotNull then skips the row.
     * "2024-05-14T09:30:00" becomes "2024-05-14", a missing amount becomes 0.0, and the local id
     * starts at 0L.
     */
    private fun ApiExpense.toLocalExpense(): Expense? {
        val serverId = expenseId ?: return null
        val expenseDate = date?.take(10).orEmpty()
        if (expenseDate.isBlank()) return null
        return Expense(
            0L,
            serverId,
            expenseDate,
            amount ?: 0.0,
            category.orEmpty().ifBlank { "Расход" },
            note.orEmpty(),
            createdAt.orEmpty(),
            createdByName.orEmpty(),
            createdByPhone.orEmpty(),
            false,
            false
        )
    }

    /**
     * Null bounds become empty parts of the key. The call returns if the same key is in flight.
     * Without force, it also returns if the last success had this key and the state is still
     * Success.
     */
    fun loadProAnalytics(
        from: String? = null,
        to: String? = null,
        assignedTo: String? = _assignedToFilter.value,
        force: Boolean = false
    ) {
        if (!UserSession.isServerMode(app)) {
            _proAnalytics.value = ProAnalyticsUiState.Error("Расширенная аналитика доступна только в серверном режиме")
            return
        }
        val key = listOf(from.orEmpty(), to.orEmpty(), assignedTo.orEmpty()).joinToString("|")
        proAnalyticsJob?.let { current ->
            if (current.isActive && proAnalyticsKey == key) return
        }
        if (!force && lastProAnalyticsKey == key && _proAnalytics.value is ProAnalyticsUiState.Success) {
            return
        }
        proAnalyticsJob?.cancel()
        proAnalyticsKey = key
        proAnalyticsJob = viewModelScope.launch {
            // Loading replaces any earlier Success, so the previous summary is not shown while the
            // request runs.
            _proAnalytics.value = ProAnalyticsUiState.Loading
            try {
                val response = ApiClient.get(app).getProAnalyticsSummary(from, to, assignedTo)
                val body = response.body()
                // Success needs an HTTP success, a body and body.ok. Otherwise the body's error
                // text or a fixed message is shown.
                if (response.isSuccessful && body != null && body.ok) {
                    _proAnalytics.value = ProAnalyticsUiState.Success(body)
                    lastProAnalyticsKey = key
                } else {
                    _proAnalytics.value = ProAnalyticsUiState.Error(
                        body?.error ?: "Не удалось загрузить расширенную аналитику"
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _proAnalytics.value = ProAnalyticsUiState.Error(
                    e.message ?: "Ошибка загрузки расширенной аналитики"
                )
            } finally {
                // Same guard as the expense sync, so a replaced job leaves the newer key alone.
                if (proAnalyticsKey == key) {
                    proAnalyticsKey = null
                    proAnalyticsJob = null
                }
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun quarterRange(date: LocalDate): Pair<String, String> {
        // Zero-based quarter: months 1–3 give 0 and 10–12 give 3. November gives q 3 and start
        // month 10, and the range runs to the end of December.
        val q = (date.monthValue - 1) / 3
        val startMonth = q * 3 + 1
        val from = YearMonth.of(date.year, startMonth).atDay(1).format(fmt)
        val to = YearMonth.of(date.year, startMonth + 2).atEndOfMonth().format(fmt)
        return from to to
    }

    /**
     * Index 0 of the month array is empty so monthValue indexes it directly. A range in one month
     * shows one month and year; within one year, two months and the year; across years, both with
     * years. A parse failure falls back to the raw strings.
     */
    internal fun formatPeriodLabel(from: String, to: String): String {
        return try {
            val df = LocalDate.parse(from, fmt)
            val dt = LocalDate.parse(to, fmt)
            val months = arrayOf("", "янв", "фев", "мар", "апр", "май", "июн",
                "июл", "авг", "сен", "окт", "ноя", "дек")
            when {
                df.year == dt.year && df.monthValue == dt.monthValue ->
                    "${months[df.monthValue]} ${df.year}"
                df.year == dt.year ->
                    "${months[df.monthValue]} – ${months[dt.monthValue]} ${df.year}"
                else ->
                    "${months[df.monthValue]} ${df.year} – ${months[dt.monthValue]} ${dt.year}"
            }
        } catch (e: Exception) {
            "$from – $to"
        }
    }
}
