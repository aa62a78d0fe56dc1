/*
 * Backs a calendar home screen, keeping the selected day and the shown month as state flows and
 * deriving LiveData and flows from them. Changing the selected date restarts the day workload
 * load. setCurrentMonth emits the new month and then loads that month's workload percentages.
 * Actions that change a request write locally and log history. They then sync with the server in
 * server mode, and in every case both workload values are reloaded. Busy and schedule markers come
 * from date-string flows parsed into CalendarDay sets off the main thread.
 */
package com.garrofen.ui.home

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.entity.WorkScheduleDay
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.data.repository.RequestHistoryRepository
import com.garrofen.data.repository.WorkScheduleRepository
import com.garrofen.data.repository.WorkloadDaySnapshot
import com.garrofen.data.repository.WorkloadPlanningRepository
import com.garrofen.util.AppPreferences
import com.garrofen.util.UserSession
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class HomeViewModel(
    private val requestRepo: RepairRequestRepository,
    private val clientRepo: ClientRepository,
    private val scheduleRepo: WorkScheduleRepository,
    private val historyRepo: RequestHistoryRepository,
    private val workloadPlanningRepo: WorkloadPlanningRepository,
    private val app: Application,
) : ViewModel() {

    /**
     * Dates travel as strings in this pattern, and parseCalendarDays parses them back with the
     * same formatter, so repository strings must match it.
     */
    private val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val prefs = AppPreferences(app)

    /**
     * The getter exposes the mutable flow itself, so callers can write the selected date directly,
     * not only through selectDate.
     */
    private val _selectedDate = MutableStateFlow(LocalDate.now().format(fmt))
    val selectedDate: MutableStateFlow<String> get() = _selectedDate

    /**
     * Held as the first day of the month so that any two days of one month give an equal value.
     */
    private val _currentMonth = MutableStateFlow(LocalDate.now().withDayOfMonth(1))
    private val _monthWorkload = MutableLiveData<Map<String, Double>>(emptyMap())
    val monthWorkload: LiveData<Map<String, Double>> = _monthWorkload

    /**
     * flatMapLatest drops the old month's subscription when the month changes, and stats are
     * recomputed on every emission of getAllRequests.
     */
    val monthStats: LiveData<HomeMonthStats> =
        _currentMonth
            .flatMapLatest { month ->
                requestRepo.getAllRequests().map { requests ->
                    HomeMonthStatsCalculator.calculate(requests, month)
                }
            }
            .asLiveData()

    /**
     * The month is emitted before the percentages load, in the same coroutine, so stats and
     * workload both move to the new month.
     */
    fun setCurrentMonth(date: LocalDate) {
        viewModelScope.launch {
            val first = date.withDayOfMonth(1)
            _currentMonth.emit(first)
            loadMonthWorkload(first)
        }
    }

    private val _workloadDay = MutableLiveData<WorkloadDaySnapshot?>()
    val workloadDay: LiveData<WorkloadDaySnapshot?> = _workloadDay

    private val _workloadLoading = MutableLiveData(false)
    val workloadLoading: LiveData<Boolean> = _workloadLoading

    /**
     * collectLatest cancels an unfinished loadWorkload when a newer date arrives, and this
     * collector runs for the ViewModel's lifetime. The second coroutine only loads the initial
     * month's percentages.
     */
    init {
        viewModelScope.launch {
            _selectedDate.collectLatest { date -> loadWorkload(date) }
        }
        viewModelScope.launch {
            loadMonthWorkload(_currentMonth.value)
        }
    }

    /** Requests occupying the selected [date]. */
    val requestsForSelectedDate: LiveData<SelectedDayRequests> =
        _selectedDate
            .flatMapLatest { date ->
                requestRepo.getAllRequests().map { all ->
                    SelectedDayRequests(
                        date = date,
                        requests = workloadPlanningRepo.requestsOccupyingDate(
                            date,
                            all,
                            if (UserSession.getRole(app) == UserSession.Role.EMPLOYEE && AppPreferences(app).getEmployeeSeesOnlyOwn()) {
                                // Only an employee with the own-requests preference passes their
                                // phone. Role and preference are read on each emission, so a
                                // change applies at the next date or request update.
                                UserSession.getPhone(app)
                            } else {
                                null
                            },
                        ),
                    )
                }
            }
            .asLiveData()

    /**
     * Carries the date alongside the list so observers can tell which day the requests belong to.
     */
    data class SelectedDayRequests(val date: String, val requests: List<RepairRequest>)

    /**
     * Any failure in loadDay becomes null, so workloadDay is cleared rather than kept stale.
     * postValue is used because this may run off the main thread.
     */
    private suspend fun loadWorkload(date: String) {
        _workloadLoading.postValue(true)
        val api = ApiClient.get(app)
        val result = runCatching { workloadPlanningRepo.loadDay(api, app, date) }.getOrNull()
        _workloadDay.postValue(result)
        _workloadLoading.postValue(false)
    }

    /** Обновить загрузку для выбранного дня. */
    fun refreshWorkload() {
        viewModelScope.launch {
            loadWorkload(_selectedDate.value)
        }
    }

    /** Пересчитать % загрузки по месяцу. */
    fun refreshMonthWorkload() {
        viewModelScope.launch {
            loadMonthWorkload(_currentMonth.value)
        }
    }

    /**
     * On failure an empty map is posted, so the calendar shows no percentages instead of old ones.
     */
    private suspend fun loadMonthWorkload(month: LocalDate) {
        val result = runCatching {
            workloadPlanningRepo.loadLocalMonthPercent(app, month)
        }.getOrDefault(emptyMap())
        _monthWorkload.postValue(result)
    }

    /**
     * StateFlow ignores an equal value, so reselecting the same day triggers no reload.
     */
    fun selectDate(date: String) {
        _selectedDate.value = date
    }

    fun startWork(request: RepairRequest) {
        viewModelScope.launch {
            // The old status name is captured before the update so the history entry records the
            // transition.
            val oldStatus = request.status.displayName
            val newStatus = RequestStatus.IN_PROGRESS

            val currentPhone = UserSession.getPhone(app)
            // Only an unassigned request is claimed by the current user; an existing assignee is
            // kept.
            if (request.assignedTo.isBlank()) {
                requestRepo.updateAssignedTo(request.requestId, currentPhone)
            }

            requestRepo.updateStatus(request.requestId, newStatus, null)
            historyRepo.logStatusChange(request.requestId, oldStatus, newStatus.displayName)

            // syncData already reloads both workloads after syncing, so the local branch reloads
            // them directly.
            if (UserSession.isServerMode(app)) {
                syncData()
            } else {
                loadWorkload(_selectedDate.value)
                loadMonthWorkload(_currentMonth.value)
            }
        }
    }

    fun postponeRequest(request: RepairRequest, newDate: String, newTime: String) {
        viewModelScope.launch {
            // copy keeps every other field, while history reads the old date and slot from the
            // unchanged original.
            val updated = request.copy(
                scheduledDate = newDate,
                scheduledTimeSlot = newTime
            )
            requestRepo.update(updated)
            historyRepo.logDateChange(
                request.requestId,
                request.scheduledDate,
                newDate,
                request.scheduledTimeSlot,
                newTime
            )
            if (UserSession.isServerMode(app)) {
                // Pushes only this request instead of running a full syncData.
                requestRepo.syncPendingById(request.requestId, ApiClient.get(app), app, clientRepo)
            }
            loadWorkload(_selectedDate.value)
            loadMonthWorkload(_currentMonth.value)
        }
    }

    /**
     * Today and tomorrow are computed once, when the ViewModel is created.
     */
    val upcomingRequests: LiveData<List<RepairRequest>> = run {
        requestRepo.getUpcomingRequests(
            LocalDate.now().format(fmt),
            LocalDate.now().plusDays(1).format(fmt),
        ).asLiveData()
    }

    val allClients: LiveData<List<Client>> = clientRepo.allClients.asLiveData()

    /**
     * monthValue - 1 turns java.time's 1-based month into the zero-based month passed here.
     * Strings that fail to parse are dropped, and duplicates collapse in the set.
     */
    private fun parseCalendarDays(dateStrings: List<String>): Set<CalendarDay> =
        dateStrings.mapNotNull { s ->
            runCatching {
                val d = LocalDate.parse(s, fmt)
                CalendarDay.from(d.year, d.monthValue - 1, d.dayOfMonth)
            }.getOrNull()
        }.toHashSet()

    val busyDates: Flow<Set<CalendarDay>> = run {
        val src = when {
            // The role and preference are read once at construction, unlike
            // requestsForSelectedDate.
            UserSession.getRole(app) == UserSession.Role.EMPLOYEE && AppPreferences(app).getEmployeeSeesOnlyOwn() ->
                requestRepo.getBusyDatesByEmployee(UserSession.getPhone(app))
            else -> requestRepo.getBusyDates()
        }
        // distinctUntilChanged skips reparsing an identical list, and flowOn moves the parsing to
        // Dispatchers.Default.
        src
            .distinctUntilChanged()
            .map { parseCalendarDays(it) }
            .flowOn(Dispatchers.Default)
    }

    val scheduleDates: Flow<Set<CalendarDay>> =
        scheduleRepo.getBusyDates()
            .distinctUntilChanged()
            .map { parseCalendarDays(it) }
            .flowOn(Dispatchers.Default)

    /**
     * Only these four dayType values pass; any other day type is left out of the list.
     */
    val scheduleDays: Flow<List<WorkScheduleDay>> =
        scheduleRepo.getAll()
            .map { days ->
                days.filter { d ->
                    d.dayType == "work_default" || d.dayType == "work" ||
                        d.dayType == "night" || d.dayType == "custom"
                }
            }
            .distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    fun syncData(onComplete: (() -> Unit)? = null) {
        // Outside server mode the callback runs at once, on the caller's thread, with no reload.
        if (!UserSession.isServerMode(app)) { onComplete?.invoke(); return }
        viewModelScope.launch {
            val api = ApiClient.get(app)
            // photoRepo is null when the Application is not a PDRApplication.
            val photoRepo = (app as? PDRApplication)?.photoRepository
            requestRepo.syncWithServer(api, app, clientRepo, photoRepo)
            (app as? PDRApplication)?.requestWorkRepository?.syncPendingAndRefresh(api, app)
            // Reloads run after both syncs finish, and onComplete fires last.
            loadWorkload(_selectedDate.value)
            loadMonthWorkload(_currentMonth.value)
            onComplete?.invoke()
        }
    }
}
