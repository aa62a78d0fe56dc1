package com.garrofen.ui.newrequest

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.garrofen.PDRApplication
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.data.entity.WorkScheduleDay
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.ClientVehicleRepository
import com.garrofen.data.repository.DamagePhotoRepository
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.data.repository.RequestHistoryRepository
import com.garrofen.data.repository.RequestWorkRepository
import com.garrofen.data.repository.WorkScheduleRepository
import com.garrofen.data.repository.WorkloadPlanningRepository
import com.garrofen.util.UserSession
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
class NewRequestViewModel(
    private val app: Application,
    private val requestRepo: RepairRequestRepository,
    private val clientRepo: ClientRepository,
    private val vehicleRepo: ClientVehicleRepository,
    private val photoRepo: DamagePhotoRepository,
    private val historyRepo: RequestHistoryRepository,
    private val scheduleRepo: WorkScheduleRepository? = null,
    private val workloadPlanningRepo: WorkloadPlanningRepository,
    private val requestWorkRepo: RequestWorkRepository,
) : ViewModel() {

    // --- Редактирование ---
    private var editRequestId: Long? = null
    /**
     * Stays false until edit data has been loaded.
     */
    private var isDataLoaded = false

    /** true — данные для редактирования загружены */
    private val _editDataReady = MutableLiveData(false)
    val editDataReady: LiveData<Boolean> = _editDataReady

    // Сумма по матрице, применённая в загруженной для редактирования заявке
    private var loadedHailMatrixAppliedTotal = 0.0

    /**
     * Values as loaded for editing, kept so the screen can compare them with the current input.
     */
    private var originalEditClient: Client? = null
    private var originalEditRequest: RepairRequest? = null
    private var loadedPhotoUrisForEdit = emptySet<String>()
    private var loadedWorkPhotoIdsForEdit = emptySet<Long>()
    private var originalEditWorkItems: List<RequestWorkItem> = emptyList()

    /**
     * Returns null for anything not in yyyy-MM-dd form, so mapNotNull drops bad dates instead of
     * failing the whole flow.
     */
    private fun parseCalendarDay(iso: String): CalendarDay? = runCatching {
        val d = java.time.LocalDate.parse(iso, java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        CalendarDay.from(d.year, d.monthValue, d.dayOfMonth)
    }.getOrNull()

    fun originalRequestForEdit(): RepairRequest? = originalEditRequest
    fun originalClientForEdit(): Client? = originalEditClient
    /**
     * The caller gets a snapshot, so later reloads do not change a set it already holds.
     */
    fun originalPhotoUrisForEdit(): Set<String> = loadedPhotoUrisForEdit.toSet()
    fun originalWorkItemsForEdit(): List<RequestWorkItem> = originalEditWorkItems

    private val _assignedEmployee = MutableLiveData("")
    val assignedEmployee: LiveData<String> = _assignedEmployee

    /**
     * Busy dates are the planned dates of this employee's unfinished requests. Phones are matched
     * on their last 10 digits, so different formatting of one number still matches.
     */
    val pdrBusyDates: Flow<Set<CalendarDay>> = combine(
        requestRepo.allRequests,
        _assignedEmployee.asFlow(),
    ) { list, assignedRaw -> list to assignedRaw }
        .map { (list, assignedRaw) ->
            val phoneDigits = assignedRaw.filter { it.isDigit() }.takeLast(10)
            // Fewer than 10 digits, including a blank assignee, gives no busy dates rather than
            // matching every short or empty number.
            if (phoneDigits.length < 10) emptySet<String>()
            else list
                .filter { r ->
                    r.plannedDate != null &&
                        r.assignedTo?.filter { c -> c.isDigit() }?.takeLast(10) == phoneDigits &&
                        r.status != RepairRequest.STATUS_COMPLETED
                }
                .mapNotNull { r -> r.plannedDate }
                .toSet()
        }
        .distinctUntilChanged()
        .map { dates -> dates.mapNotNull { parseCalendarDay(it) }.toSet() }
        .flowOn(Dispatchers.Default)

    // Рабочий график назначенного сотрудника; без репозитория графика — null
    val workScheduleDates: Flow<Set<CalendarDay>>? = scheduleRepo
        ?.let { repo ->
            _assignedEmployee.asFlow()
                .flatMapLatest { assignedRaw ->
                    if (assignedRaw.isBlank()) flowOf(emptyList<String>())
                    else repo.getBoundWorkScheduleDates(assignedRaw)
                }
                .distinctUntilChanged()
                .map { dates -> dates.mapNotNull { parseCalendarDay(it) }.toSet() }
                .flowOn(Dispatchers.Default)
        }

    /**
     * Same rule as the schedule dates: null without a schedule repository, empty for a blank
     * assignee. flatMapLatest drops the previous employee's stream when the assignee changes.
     */
    val workScheduleEntries: Flow<List<WorkScheduleDay>>? = scheduleRepo
        ?.let { repo ->
            _assignedEmployee.asFlow()
                .flatMapLatest { assignedRaw ->
                    if (assignedRaw.isBlank()) flowOf(emptyList<WorkScheduleDay>())
                    else repo.getBoundWorkScheduleEntries(assignedRaw)
                }
                .map { entries -> entries.sortedBy { it.date } }
                .distinctUntilChanged()
                .flowOn(Dispatchers.Default)
        }

    /**
     * Collected only while observed, through asLiveData.
     */
    val allClients: LiveData<List<Client>> = clientRepo.allClients.asLiveData()

    private val _selectedClient = MutableLiveData<Client?>()
    val selectedClient: LiveData<Client?> = _selectedClient

    private val _selectedVehicle = MutableLiveData<ClientVehicle?>()
    val selectedVehicle: LiveData<ClientVehicle?> = _selectedVehicle

    private val _saveVehicleToGarage = MutableLiveData(false)
    val saveVehicleToGarage: LiveData<Boolean> = _saveVehicleToGarage

    private val _carMake = MutableLiveData("")
    val carMake: LiveData<String> = _carMake

    private val _damageDescription = MutableLiveData("")
    val damageDescription: LiveData<String> = _damageDescription

    /**
     * Defaults to tomorrow. LocalDate.toString gives yyyy-MM-dd, the same form parseCalendarDay
     * reads.
     */
    private val _selectedDate = MutableLiveData(LocalDate.now().plusDays(1).toString())
    val selectedDate: LiveData<String> = _selectedDate

    private val _selectedTimeSlot = MutableLiveData<String?>()
    val selectedTimeSlot: LiveData<String?> = _selectedTimeSlot

    private val _plannedDurationMinutes = MutableLiveData(0)
    val plannedDurationMinutes: LiveData<Int> = _plannedDurationMinutes

    private val _estimatedCost = MutableLiveData(0.0)
    val estimatedCost: LiveData<Double> = _estimatedCost

    /** Предоплата */
    private val _prepaymentAmount = MutableLiveData(0.0)
    val prepaymentAmount: LiveData<Double> = _prepaymentAmount

    private val _prepaymentDate = MutableLiveData<String?>(null)
    val prepaymentDate: LiveData<String?> = _prepaymentDate

    private val _prepaymentMethod = MutableLiveData("")
    val prepaymentMethod: LiveData<String> = _prepaymentMethod

    private val _prepaymentNote = MutableLiveData("")
    val prepaymentNote: LiveData<String> = _prepaymentNote

    // Настройки прайсинга берутся из сохранённой сессии пользователя
    private val _pricingMode = MutableLiveData(UserSession.getPricingMode(app))
    val pricingMode: LiveData<String> = _pricingMode

    private val _hourlyRateRub = MutableLiveData(UserSession.getHourlyRateRub(app))
    val hourlyRateRub: LiveData<Double> = _hourlyRateRub

    private val _source = MutableLiveData("")
    val source: LiveData<String> = _source

    private val _serviceTypeCode = MutableLiveData("")
    val serviceTypeCode: LiveData<String> = _serviceTypeCode

    private val _serviceTypeName = MutableLiveData("")
    val serviceTypeName: LiveData<String> = _serviceTypeName

    /**
     * A new request starts with manual estimation.
     */
    private val _estimateMethod = MutableLiveData("manual")
    val estimateMethod: LiveData<String> = _estimateMethod

    private val _workItems = MutableLiveData<List<RequestWorkItem>>(emptyList())
    val workItems: LiveData<List<RequestWorkItem>> = _workItems

    private val _workPhotos = MutableLiveData<List<DamagePhoto>>(emptyList())
    val workPhotos: LiveData<List<DamagePhoto>> = _workPhotos

    private val _requestNumber = MutableLiveData(0)
    val requestNumber: LiveData<Int> = _requestNumber

    private val _photos = MutableLiveData<List<Uri>>(emptyList())
    val photos: LiveData<List<Uri>> = _photos

    init {
        // Если у пользователя есть роль — назначаем заявку на его телефон
        if (UserSession.getRole(PDRApplication.instance) != UserSession.Role.NONE) {
            // Only _assignedEmployee and earlier properties are initialised here. Properties
            // declared below this init block must not be touched from it.
            _assignedEmployee.value = UserSession.getPhone(PDRApplication.instance)
        }
        // Подставить стандартную длительность из Настроек только для новой заявки.
        // Асинхронное чтение не должно перезаписать ручной ввод пользователя.
        viewModelScope.launch {
            val defaultDuration = workloadPlanningRepo.getDefaultDurationMinutes()
            // Checked after the suspending read, so an edit load or manual input that arrived
            // meanwhile is kept.
            if (editRequestId == null && (_plannedDurationMinutes.value ?: 0) <= 0) {
                _plannedDurationMinutes.value = defaultDuration
            }
        }
    }

    private val _selectedZoneIds = MutableLiveData<String>("")
    val selectedZoneIds: LiveData<String> = _selectedZoneIds

    /**
     * A new request starts with SEDAN as the body type.
     */
    private val _bodyType = MutableLiveData<String>("SEDAN")
    val bodyType: LiveData<String> = _bodyType

    /** Результат сохранения */
    private val _saveResult = MutableLiveData<SaveResult?>()
    val saveResult: LiveData<SaveResult?> = _saveResult
}
