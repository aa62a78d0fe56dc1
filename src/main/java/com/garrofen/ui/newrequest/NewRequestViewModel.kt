/*
 * Backs the form that creates or edits a repair request. Every field is kept in its own LiveData,
 * loadForEdit fills those fields from the database, and saveRequest or forceSave turns them into a
 * stored RepairRequest. In edit mode most fields are filled only while they still hold their
 * default, so input that arrives before the load finishes survives it. saveRequest checks the
 * required fields first. It then runs, in a coroutine, the start-time, capacity and conflict
 * checks, writes the request, its photos, work items and history, syncs when server mode is on,
 * and reports the outcome through saveResult. The calendar flows derive busy and working dates
 * from whichever employee is assigned at the moment.
 */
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
import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientInput
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.data.entity.WorkScheduleDay
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.ClientVehicleRepository
import com.garrofen.data.repository.DamagePhotoRepository
import com.garrofen.data.repository.PlanningAvailabilityInfo
import com.garrofen.data.repository.PlanningCapacityPlan
import com.garrofen.data.repository.PlanningConflictInfo
import com.garrofen.data.repository.PlanningDayLoad
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.data.repository.RequestHistoryRepository
import com.garrofen.data.repository.RequestWorkRepository
import com.garrofen.data.repository.WorkScheduleRepository
import com.garrofen.data.repository.WorkloadPlanningRepository
import com.garrofen.util.PhotoFileHelper
import com.garrofen.util.UserSession
import com.garrofen.util.WorkshopProfilePrefs
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * flatMapLatest in the schedule flows needs this opt-in. When scheduleRepo is null, both schedule
 * flows are null instead of empty, so callers must handle a missing flow.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class NewRequestViewModel(
    internal val app: Application,
    private val requestRepo: RepairRequestRepository,
    private val clientRepo: ClientRepository,
    private val vehicleRepo: ClientVehicleRepository,
    private val photoRepo: DamagePhotoRepository,
    private val historyRepo: RequestHistoryRepository,
    private val scheduleRepo: WorkScheduleRepository? = null,
    internal val workloadPlanningRepo: WorkloadPlanningRepository,
    private val requestWorkRepo: RequestWorkRepository,
) : ViewModel() {

    // --- Редактирование ---
    internal var editRequestId: Long? = null
    /**
     * Makes loadForEdit run only once per view model. Any later call returns at once, even with a
     * different id, so one instance edits only one request.
     */
    private var isDataLoaded = false

    /** true — данные для редактирования загружены */
    private val _editDataReady = MutableLiveData(false)
    /**
     * Turns true only at the end of loadForEdit's coroutine, after the photos are split. It stays
     * false when the request id is not found.
     */
    val editDataReady: LiveData<Boolean> = _editDataReady

    // Сумма по матрице, применённая в загруженной для редактирования заявке
    private var loadedHailMatrixAppliedTotal = 0.0

    /**
     * Snapshots of the request and its client as they were read from the database. They are set
     * only in loadForEdit and exposed through the getters below for comparison with the form.
     */
    private var originalEditClient: Client? = null
    private var originalEditRequest: RepairRequest? = null
    /**
     * Holds the URIs of the general photos that were stored when the edit started. Saving deletes
     * a stored photo only if its URI is in this set and is gone from the form, so photos stored
     * after the load are never deleted.
     */
    internal var loadedPhotoUrisForEdit = emptySet<String>()
    /**
     * Holds the ids of the work photos present at load time. persistWorkPhotos limits its
     * deletions to these ids.
     */
    private var loadedWorkPhotoIdsForEdit = emptySet<Long>()
    private var originalEditWorkItems: List<RequestWorkItem> = emptyList()

    /**
     * Turns an ISO date string into a CalendarDay. A blank or malformed string raises inside
     * runCatching and yields null, and every caller maps with mapNotNull, so bad dates are
     * silently dropped.
     */
    internal fun parseCalendarDay(iso: String): CalendarDay? = runCatching {
        val d = java.time.LocalDate.parse(iso, java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // monthValue is 1-based and the code passes monthValue - 1. A March date therefore reaches
        // CalendarDay.from as month 2.
        CalendarDay.from(d.year, d.monthValue - 1, d.dayOfMonth)
    }.getOrNull()

    fun originalRequestForEdit(): RepairRequest? = originalEditRequest
    fun originalClientForEdit(): Client? = originalEditClient
    /**
     * toSet gives callers a separate set instead of the field's own reference.
     */
    fun originalPhotoUrisForEdit(): Set<String> = loadedPhotoUrisForEdit.toSet()
    fun originalWorkItemsForEdit(): List<RequestWorkItem> = originalEditWorkItems

    /**
     * Holds the assignee's phone number as raw text. It drives pdrBusyDates, the schedule flows,
     * the planning queries, and the assignedTo written on save.
     */
    private val _assignedEmployee = MutableLiveData("")
    val assignedEmployee: LiveData<String> = _assignedEmployee

    /**
     * Re-evaluates whenever the request list or the assignee changes. Requests are matched to the
     * employee by the last ten digits of each phone, so numbers written with different prefixes or
     * separators still match when their final ten digits agree.
     */
    val pdrBusyDates: Flow<Set<CalendarDay>> = combine(
        requestRepo.allRequests,
        _assignedEmployee.asFlow(),
    ) { list, assignedRaw -> list to assignedRaw }
        .map { (list, assignedRaw) ->
            val phoneDigits = assignedRaw.filter { it.isDigit() }.takeLast(10)
            // An assignee with fewer than ten digits, including a blank one, yields an empty set.
            // Otherwise, only scheduled requests that are not DONE, CLOSED or CANCELLED count.
            // distinctUntilChanged compares the raw date strings before they are parsed, so an
            // unchanged set is not parsed again.
            if (phoneDigits.length < 10) emptySet<String>()
            else list
                .filter { r ->
                    r.scheduledDate.isNotBlank() &&
                        r.assignedTo?.filter { c -> c.isDigit() }?.takeLast(10) == phoneDigits &&
                        r.status != RequestStatus.DONE &&
                        r.status != RequestStatus.CLOSED &&
                        r.status != RequestStatus.CANCELLED
                }
                .mapNotNull { r -> r.scheduledDate }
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
                    else flow { emitBusyDates(this, assignedRaw, repo) }
                }
                .distinctUntilChanged()
                .map { dates -> dates.mapNotNull { parseCalendarDay(it) }.toSet() }
                .flowOn(Dispatchers.Default)
        }

    /**
     * Working days only, so days off carry no mark.
     * Same rule as the schedule dates: null without a schedule repository, empty for a blank
     * assignee. flatMapLatest drops the previous employee's stream when the assignee changes.
     */
    val workScheduleEntries: Flow<List<WorkScheduleDay>>? = scheduleRepo
        ?.let { repo ->
            _assignedEmployee.asFlow()
                .flatMapLatest { assignedRaw ->
                    if (assignedRaw.isBlank()) flowOf(emptyList<WorkScheduleDay>())
                    else WorkScheduleEntriesMapFlow(flow { WorkScheduleEntriesFlatMapLatest(this@NewRequestViewModel, repo)(this, assignedRaw) })
                }
                .map { entries -> entries.sortedBy { it.date } }
                .distinctUntilChanged()
                .flowOn(Dispatchers.Default)
        }

    /**
     * asLiveData collects the repository flow only while this LiveData has active observers.
     */
    val allClients: LiveData<List<Client>> = clientRepo.allClients.asLiveData()

    private val _selectedClient = MutableLiveData<Client?>()
    val selectedClient: LiveData<Client?> = _selectedClient

    /**
     * May hold a vehicle that is not yet in the client's garage (vehicleId 0). Saving adds such a
     * vehicle only when saveVehicleToGarage is true.
     */
    private val _selectedVehicle = MutableLiveData<ClientVehicle?>()
    val selectedVehicle: LiveData<ClientVehicle?> = _selectedVehicle

    /**
     * Reset to false after a save adds the vehicle, so a second save does not add it again.
     */
    private val _saveVehicleToGarage = MutableLiveData(false)
    val saveVehicleToGarage: LiveData<Boolean> = _saveVehicleToGarage

    /**
     * Free-text car name. Saving falls back to it when the selected vehicle has a blank
     * displayName or no vehicle is selected.
     */
    private val _carMake = MutableLiveData("")
    val carMake: LiveData<String> = _carMake

    private val _damageDescription = MutableLiveData("")
    val damageDescription: LiveData<String> = _damageDescription

    /**
     * Defaults to tomorrow as an ISO string, and that default also works as a marker. loadForEdit
     * replaces the date only while it still equals tomorrow, and a new draft saved with tomorrow
     * stores an empty date.
     */
    private val _selectedDate = MutableLiveData(LocalDate.now().plusDays(1).toString())
    val selectedDate: LiveData<String> = _selectedDate

    /**
     * Null until a slot is picked. saveRequest treats null as an empty time.
     */
    private val _selectedTimeSlot = MutableLiveData<String?>()
    val selectedTimeSlot: LiveData<String?> = _selectedTimeSlot

    /**
     * 0 means not set. init fills in the configured default only for a new request and only while
     * the value is still 0 or less.
     */
    private val _plannedDurationMinutes = MutableLiveData(0)
    val plannedDurationMinutes: LiveData<Int> = _plannedDurationMinutes

    /**
     * In edit mode this value excludes loadedHailMatrixAppliedTotal. Both save paths add the total
     * back when they update an existing request.
     */
    private val _estimatedCost = MutableLiveData(0.0)
    val estimatedCost: LiveData<Double> = _estimatedCost

    /** Предоплата */
    private val _prepaymentAmount = MutableLiveData(0.0)
    /**
     * The setter clamps the amount at 0. loadForEdit copies the stored amount as it is.
     */
    val prepaymentAmount: LiveData<Double> = _prepaymentAmount

    /**
     * Null means no prepayment date. The setter turns a blank string into null.
     */
    private val _prepaymentDate = MutableLiveData<String?>(null)
    val prepaymentDate: LiveData<String?> = _prepaymentDate

    private val _prepaymentMethod = MutableLiveData("")
    val prepaymentMethod: LiveData<String> = _prepaymentMethod

    private val _prepaymentNote = MutableLiveData("")
    val prepaymentNote: LiveData<String> = _prepaymentNote

    // Настройки прайсинга берутся из сохранённой сессии пользователя
    private val _pricingMode = MutableLiveData(UserSession.getPricingMode(app))
    /**
     * The setter stores only "hourly" or "fixed". The initial value from UserSession is used as it
     * is, and saving maps anything other than "hourly" to "fixed".
     */
    val pricingMode: LiveData<String> = _pricingMode

    /**
     * Read from the session at creation, then clamped at 0 by the setter.
     */
    private val _hourlyRateRub = MutableLiveData(UserSession.getHourlyRateRub(app))
    val hourlyRateRub: LiveData<Double> = _hourlyRateRub

    /**
     * Must be non-blank for a non-draft save. It is trimmed when stored.
     */
    private val _source = MutableLiveData("")
    val source: LiveData<String> = _source

    /**
     * Code and name are checked together: a non-draft save fails with SERVICE_TYPE if either one
     * is blank.
     */
    private val _serviceTypeCode = MutableLiveData("")
    val serviceTypeCode: LiveData<String> = _serviceTypeCode

    private val _serviceTypeName = MutableLiveData("")
    val serviceTypeName: LiveData<String> = _serviceTypeName

    /**
     * Only "manual" or "pdr_constructor" reach this field through the setter. With
     * "pdr_constructor", work items are optional on save and setWorkItems does not overwrite the
     * cost.
     */
    private val _estimateMethod = MutableLiveData("manual")
    val estimateMethod: LiveData<String> = _estimateMethod

    /**
     * After setWorkItems, positions run 0, 1, 2… in list order.
     */
    private val _workItems = MutableLiveData<List<RequestWorkItem>>(emptyList())
    val workItems: LiveData<List<RequestWorkItem>> = _workItems

    /**
     * Holds only photos whose stage is not "general". Entries with photoId 0 have not been stored
     * yet and are inserted by persistWorkPhotos.
     */
    private val _workPhotos = MutableLiveData<List<DamagePhoto>>(emptyList())
    val workPhotos: LiveData<List<DamagePhoto>> = _workPhotos

    /**
     * Stays 0 for a new request. loadForEdit copies in the stored number.
     */
    private val _requestNumber = MutableLiveData(0)
    val requestNumber: LiveData<Int> = _requestNumber

    /**
     * Holds general photos only. Work photos live in _workPhotos, and the two lists are diffed
     * against the database separately on save.
     */
    internal val _photos = MutableLiveData<List<Uri>>(emptyList())
    val photos: LiveData<List<Uri>> = _photos

    init {
        // Если у пользователя есть роль — назначаем заявку на его телефон
        if (UserSession.getRole(PDRApplication.instance) != UserSession.Role.NONE) {
            // A signed-in user with any role other than NONE becomes the default assignee.
            // loadForEdit later replaces this with the request's own assignee.
            _assignedEmployee.value = UserSession.getPhone(PDRApplication.instance)
        }
        // Подставить стандартную длительность из Настроек только для новой заявки.
        // Асинхронное чтение не должно перезаписать ручной ввод пользователя.
        viewModelScope.launch {
            // The value is read in a coroutine, so the check below runs only after the read
            // returns.
            val defaultDuration = workloadPlanningRepo.getDefaultDurationMinutes()
            // If loadForEdit has set editRequestId by then, or the user has entered a positive
            // duration, the default is discarded instead of overwriting them.
            if (editRequestId == null && (_plannedDurationMinutes.value ?: 0) <= 0) {
                _plannedDurationMinutes.value = defaultDuration
            }
        }
    }

    /**
     * The zone selection is kept as a single string and stored unchanged.
     */
    private val _selectedZoneIds = MutableLiveData<String>("")
    val selectedZoneIds: LiveData<String> = _selectedZoneIds

    /**
     * "SEDAN" is also the marker that loadForEdit uses to decide whether the stored body type may
     * replace it.
     */
    private val _bodyType = MutableLiveData<String>("SEDAN")
    val bodyType: LiveData<String> = _bodyType

    /** Результат сохранения */
    private val _saveResult = MutableLiveData<SaveResult?>()
    /**
     * Holds the latest save outcome. clearSaveResult resets it to null so the same result is not
     * handled twice.
     */
    val saveResult: LiveData<SaveResult?> = _saveResult
    /**
     * True as soon as loadForEdit sets editRequestId, even before its data has loaded.
     */
    val isEditMode: Boolean get() = editRequestId != null

    /**
     * Loads one stored request into the form. editRequestId is set before the coroutine starts, so
     * isEditMode and the init default check see edit mode at once.
     */
    fun loadForEdit(requestId: Long) {
        if (isDataLoaded) return
        isDataLoaded = true
        editRequestId = requestId

        viewModelScope.launch {
            val r = requestRepo.getById(requestId)
            // The client is fetched only when the request exists.
            val c = r?.let { clientRepo.getById(it.clientId) }
            // A missing request ends the load with editDataReady still false. editRequestId stays
            // set, so a later saveRequest reports Error.
            if (r == null) {
                return@launch
            }
            originalEditRequest = r
            originalEditClient = c

        // Each field below is filled only while it still holds its empty or default value. For
        // example, a description already entered stays as it is, while an empty one takes the
        // stored text.
        if (_selectedClient.value == null) {
            _selectedClient.value = c
        }
        if (_carMake.value.isNullOrBlank()) {
            _carMake.value = r.vehicleDisplayName.ifBlank { r.carMake }
        }
        if (_selectedVehicle.value == null && r.vehicleDisplayName.isNotBlank()) {
            // Rebuilds a vehicle from the request's own vehicle columns. vehicleId is 0 when the
            // request has no garage link. isManual is set when there is no catalog entry.
            _selectedVehicle.value = com.garrofen.data.entity.ClientVehicle(
                vehicleId = r.clientVehicleId ?: 0,
                clientId = r.clientId,
                catalogEntryId = r.vehicleCatalogEntryId,
                makeName = r.vehicleMake,
                modelName = r.vehicleModel,
                vehicleYear = r.vehicleYear,
                bodyType = r.vehicleBodyType,
                displayName = r.vehicleDisplayName.ifBlank { r.carMake },
                isManual = r.vehicleCatalogEntryId == null
            )
        }
        if (_damageDescription.value.isNullOrBlank()) {
            _damageDescription.value = r.damageDescription
        }
        if (_source.value.isNullOrBlank()) {
            _source.value = r.source
        }
        if (_serviceTypeCode.value.isNullOrBlank()) {
            // The stored code goes through normalizeDirectionCode, and the display name is derived
            // from both the stored code and the stored name.
            _serviceTypeCode.value = WorkshopProfilePrefs.normalizeDirectionCode(r.serviceTypeCode)
        }
        if (_serviceTypeName.value.isNullOrBlank()) {
            _serviceTypeName.value = WorkshopProfilePrefs.directionDisplayName(
                r.serviceTypeCode,
                r.serviceTypeName
            )
        }
        // Overwritten on every load; a blank stored value becomes "manual".
        _estimateMethod.value = r.estimateMethod.ifBlank { "manual" }
        // Replaces the current list without going through setWorkItems. Positions stay as stored
        // and the cost is not recomputed from the items.
        val originalWorkItems = requestWorkRepo.get(requestId)
        originalEditWorkItems = originalWorkItems
        _workItems.value = originalWorkItems
        // Only override date if it is still the default (tomorrow)
        if (_selectedDate.value == java.time.LocalDate.now().plusDays(1).toString()) {
            _selectedDate.value = r.scheduledDate
        }
        if (_selectedTimeSlot.value == null) {
            _selectedTimeSlot.value = r.scheduledTimeSlot
        }
        // Always overwritten, even when the stored duration is 0. This also cancels any default
        // that init applied.
        _plannedDurationMinutes.value = r.plannedDurationMinutes
        // Keep the hail matrix applied total, never negative
        loadedHailMatrixAppliedTotal = r.hailMatrixAppliedTotal.coerceAtLeast(0.0)
        // The form shows the cost without the matrix total. For example, a stored cost of 15000
        // with a total of 4000 shows 11000, and saving adds the 4000 back to give 15000. If the
        // total exceeds the cost, the form shows 0. Hourly requests always show 0.
        if (_estimatedCost.value == 0.0) {
            // Hourly requests keep the cost at zero; fixed ones get the cost
            // without the hail matrix total.
            _estimatedCost.value = if (r.pricingMode == "hourly") 0.0
                else (r.estimatedCost - loadedHailMatrixAppliedTotal).coerceAtLeast(0.0)
        }
        // The prepayment fields follow the fill-if-empty rule. An amount of exactly 0.0 counts as
        // empty.
        if (_prepaymentAmount.value == 0.0) {
            _prepaymentAmount.value = r.prepaymentAmount
        }
        if (_prepaymentDate.value.isNullOrBlank()) {
            _prepaymentDate.value = r.prepaymentDate
        }
        if (_prepaymentMethod.value.isNullOrBlank()) {
            _prepaymentMethod.value = r.prepaymentMethod
        }
        if (_prepaymentNote.value.isNullOrBlank()) {
            _prepaymentNote.value = r.prepaymentNote
        }
        // Pricing mode and hourly rate are always overwritten from the stored request, whatever
        // the session value was.
        _pricingMode.value = r.pricingMode.ifBlank { "fixed" }
        _hourlyRateRub.value = r.hourlyRateRub
        if (_selectedZoneIds.value.isNullOrBlank()) {
            _selectedZoneIds.value = r.selectedZoneIds
        }
        // The stored body type replaces the value only while it is still the "SEDAN" default.
        if (_bodyType.value == "SEDAN") {
            _bodyType.value = r.bodyType
        }
            // Overwritten unconditionally. This changes the assignee that pdrBusyDates and the
            // schedule flows are computed for.
            _assignedEmployee.value = r.assignedTo
            // The stored number is copied only while the current value is still 0.
            if (_requestNumber.value == 0) {
                _requestNumber.value = r.requestNumber
            }

            // Load photos only if none are set yet
            if (_photos.value.isNullOrEmpty()) {
            // first() takes a single snapshot of the photo flow rather than observing it.
            val photos = photoRepo.getPhotosForRequest(requestId).first()
            // Split general photos from work photos
            val generalPhotos = photos.filter { it.photoStage == "general" }
            val workPhotos = photos.filter { it.photoStage != "general" }
            loadedPhotoUrisForEdit = generalPhotos.map { it.photoUri }.toSet()
            // Work photo IDs as loaded, positive ones only
            loadedWorkPhotoIdsForEdit = workPhotos.map { it.photoId }.filter { it > 0 }.toSet()
            // Each stored URI string is parsed back into a Uri for display.
            _photos.value = generalPhotos.map { Uri.parse(it.photoUri) }
            _workPhotos.value = workPhotos
        }

        // Reached only after every field, the work items and the photos are filled.
        _editDataReady.value = true
        }
    }


    fun setAssignedEmployee(phone: String) {
        _assignedEmployee.value = phone
    }

    // Загружает клиента только если он ещё не выбран
    fun loadClient(clientId: Long) {
        // Does nothing when a client is already selected. A client that is not found leaves the
        // selection unchanged.
        if (_selectedClient.value != null) return
        viewModelScope.launch {
            val client = clientRepo.getById(clientId)
            if (client != null) _selectedClient.value = client
        }
    }

    /**
     * Selecting the client that is already selected keeps the chosen vehicle. A different client
     * id clears both the vehicle and the car text.
     */
    fun selectClient(client: Client) {
        val isSameClient = _selectedClient.value?.clientId == client.clientId
        _selectedClient.value = client
        if (!isSameClient) {
            // Clear previous car selection on client change.
            _selectedVehicle.value = null
            _carMake.value = ""
        }
    }
    /**
     * The vehicle's clientId is rebound to the selected client when there is one.
     */
    fun selectVehicle(vehicle: ClientVehicle) {
        val clientId = _selectedClient.value?.clientId
        _selectedVehicle.value = vehicle.copy(clientId = clientId ?: vehicle.clientId)
        // When displayName is blank, the car text is built from the non-blank parts. For example,
        // make "A", model "B", year 2015 and a blank body give "A, B, 2015".
        _carMake.value = vehicle.displayName.ifBlank {
            listOf(vehicle.makeName, vehicle.modelName, vehicle.vehicleYear?.toString().orEmpty(), vehicle.bodyType)
                .filter { it.isNotBlank() }
                .joinToString(", ")
        }
    }
    fun setSaveVehicleToGarage(enabled: Boolean) { _saveVehicleToGarage.value = enabled }
    /**
     * Typing text that differs from the selected vehicle's displayName drops the vehicle, so the
     * save then uses the free text with no vehicle columns.
     */
    fun setCarMake(v: String) {
        _carMake.value = v
        if (_selectedVehicle.value?.displayName != v) _selectedVehicle.value = null
    }
    fun setDamageDescription(v: String) { _damageDescription.value = v }
    fun setEstimatedCost(v: Double) { _estimatedCost.value = v }
    /**
     * Negative amounts become 0.
     */
    fun setPrepaymentAmount(v: Double) { _prepaymentAmount.value = v.coerceAtLeast(0.0) }
    /**
     * A blank or null date is stored as null.
     */
    fun setPrepaymentDate(v: String?) { _prepaymentDate.value = v.takeIf { !it.isNullOrBlank() } }
    fun setPrepaymentMethod(v: String) { _prepaymentMethod.value = v.trim() }
    fun setPrepaymentNote(v: String) { _prepaymentNote.value = v.trim() }
    /**
     * Any value other than "hourly", including a typo, becomes "fixed".
     */
    fun setPricingMode(v: String) { _pricingMode.value = if (v == "hourly") "hourly" else "fixed" }
    fun setHourlyRateRub(v: Double) { _hourlyRateRub.value = v.coerceAtLeast(0.0) }
    fun setSource(v: String) { _source.value = v }
    fun setServiceType(code: String, name: String) {
        _serviceTypeCode.value = code.trim()
        _serviceTypeName.value = name.trim()
    }
    fun setEstimateMethod(value: String) { _estimateMethod.value = if (value == "pdr_constructor") "pdr_constructor" else "manual" }
    /**
     * Reindexes positions to match list order, so removing the middle of three items leaves
     * positions 0 and 1.
     */
    fun setWorkItems(items: List<RequestWorkItem>) {
        // position is rewritten to match the list position, so reordering or removing items keeps
        // the order contiguous from 0.
        _workItems.value = items.mapIndexed { index, item -> item.copy(position = index) }
        // Recomputes the cost only for manual, fixed-price estimates. Negative totals count as 0:
        // totals of 3000, -500 and 2000 give 5000.
        if (_estimateMethod.value != "pdr_constructor" && _pricingMode.value != "hourly") {
            _estimatedCost.value = items.sumOf { it.totalPrice.coerceAtLeast(0.0) }
        }
    }
    /**
     * Removes the item through setWorkItems, so the cost is recomputed too. The item's photos are
     * dropped by clientUid, and loaded ones among them are deleted from storage on save.
     */
    fun removeWorkItem(clientUid: String) {
        val currentItems = _workItems.value.orEmpty()
        setWorkItems(currentItems.filterNot { it.clientUid == clientUid })
        _workPhotos.value = _workPhotos.value.orEmpty().filterNot { it.workItemClientUid == clientUid }
    }
    /**
     * Any stage other than "before" or "after" is stored as "before". The entry is created without
     * an explicit photoId, and persistWorkPhotos inserts only entries whose photoId is 0.
     * requestId is replaced with the saved id at insert.
     */
    fun addWorkPhoto(uri: Uri, workItemClientUid: String, stage: String) {
        val safeStage = if (stage == "before" || stage == "after") stage else "before"
        _workPhotos.value = _workPhotos.value.orEmpty() + DamagePhoto(
            requestId = editRequestId ?: 0L,
            photoUri = uri.toString(),
            workItemClientUid = workItemClientUid,
            photoStage = safeStage
        )
    }
    /**
     * Stored photos are matched by id. Unsaved ones all share photoId 0, so they are matched by
     * object identity to avoid removing every unsaved photo at once.
     */
    fun removeWorkPhoto(photo: DamagePhoto) {
        _workPhotos.value = _workPhotos.value.orEmpty().filterNot {
            if (photo.photoId > 0L) it.photoId == photo.photoId else it === photo
        }
    }

    /**
     * Slot and date are stored exactly as passed. The planning checks on save validate them.
     */
    fun setTimeSlot(slot: String) { _selectedTimeSlot.value = slot }
    fun setDate(date: String) { _selectedDate.value = date }
    fun setPlannedDurationMinutes(value: Int) {
        // Clamps the value to between 5 minutes and one week (7 * 24 * 60 = 10080). For example, 0
        // becomes 5 and 20000 becomes 10080.
        _plannedDurationMinutes.value = value.coerceIn(5, 7 * 24 * 60)
    }

    /**
     * Works out the capacity plan for the form's current values. Passing editRequestId stops an
     * edited request from counting against its own capacity.
     */
    suspend fun calculateCurrentCapacityPlan(): PlanningCapacityPlan? {
        return workloadPlanningRepo.calculateCapacityPlan(
            date = _selectedDate.value.orEmpty(),
            startTime = _selectedTimeSlot.value.orEmpty(),
            durationMinutes = _plannedDurationMinutes.value ?: 0,
            assignedTo = _assignedEmployee.value.orEmpty(),
            excludeLocalRequestId = editRequestId
        )
    }

    /**
     * Reports the load of any given day for the current assignee, excluding the request being
     * edited.
     */
    suspend fun planningDayLoad(date: String): PlanningDayLoad? {
        return workloadPlanningRepo.planningDayLoad(
            date = date,
            assignedPhone = _assignedEmployee.value.orEmpty(),
            excludeLocalRequestId = editRequestId
        )
    }

    /**
     * Unlike the other planning calls, a missing time slot is passed as null here rather than as
     * an empty string.
     */
    suspend fun planningCurrentAvailability(): PlanningAvailabilityInfo? {
        return workloadPlanningRepo.planningAvailability(
            date = _selectedDate.value.orEmpty(),
            startTime = _selectedTimeSlot.value,
            assignedPhone = _assignedEmployee.value.orEmpty(),
            excludeLocalRequestId = editRequestId
        )
    }

    /**
     * The URI passes through ensureLocalUri before it is added. The duplicate check runs after
     * that call returns, against the list as it stands then.
     */
    fun addPhoto(uri: Uri) {
        viewModelScope.launch {
            val localUri = PhotoFileHelper.ensureLocalUri(app, uri)
            val list = _photos.value.orEmpty()
            // A URI already in the list is not added again.
            if (localUri !in list) {
                _photos.value = list + localUri
            }
        }
    }

    fun setSelectedZoneIds(ids: String) { _selectedZoneIds.value = ids }
    fun setBodyType(type: String) { _bodyType.value = type }

    /** Create new client, assign to form, optionally add primary vehicle. */
    fun createAndSelectClient(fullName: String, phone: String,
                              vehicle: ClientVehicle? = null,
                              onDone: (Client?) -> Unit) =
        createAndSelectClient(ClientInput(fullName = fullName, phoneNumber = phone), vehicle, onDone)

    /**
     * When a client with the same phone exists, that client is selected along with their primary
     * vehicle, or their first vehicle if none is primary. The vehicle argument is ignored in that
     * case, and onDone receives the existing client.
     */
    fun createAndSelectClient(
        input: ClientInput,
        vehicle: ClientVehicle? = null,
        onDone: (Client?) -> Unit
    ) {
        viewModelScope.launch {
            // The duplicate lookup runs before anything is inserted, so an existing phone number
            // never creates a second client.
            val existing = clientRepo.findDuplicateByPhone(input.phoneNumber)
            if (existing != null) {
                selectClient(existing)
                val vehicles = vehicleRepo.getByClient(existing.clientId)
                vehicles.firstOrNull { it.isPrimary }?.let { selectVehicle(it) }
                    ?: vehicles.firstOrNull()?.let { selectVehicle(it) }
                onDone(existing)
                return@launch
            }

            // The vehicle's trimmed displayName becomes the client's carMake. It also decides
            // below whether the vehicle is stored at all.
            val carModel = vehicle?.displayName?.trim().orEmpty()
            val newClient = Client(
                fullName = input.normalizedName,
                phoneNumber = input.phoneNumber.trim(),
                carMake = carModel,
                createdAt = LocalDate.now().toString()
            ).withInput(input)
            // The inserted row is read back by its new id. If that read returns null, onDone
            // receives null and nothing is selected.
            val newId = clientRepo.insert(newClient)
            val created = clientRepo.getById(newId)
            if (created == null) { onDone(null); return@launch }
            selectClient(created)
            // The vehicle is stored as primary only when its displayName is not blank.
            if (vehicle != null && carModel.isNotBlank()) {
                val vId = vehicleRepo.add(created.clientId,
                    vehicle.copy(clientId = created.clientId, isPrimary = true))
                // Select the new vehicle
                val vehicles = vehicleRepo.getByClient(created.clientId)
                // The stored vehicle is looked up again by its new id so that the selection holds
                // the stored fields.
                vehicles.firstOrNull { it.vehicleId == vId }?.let { selectVehicle(it) }
            }
            onDone(created)
        }
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private fun isDraftPlaceholderClient(client: Client?): Boolean =
        client != null && client.fullName == "Без клиента" &&
            client.phoneNumber.isBlank()

    /**
     * Returns the shared client that drafts use when no client is chosen. isDraftPlaceholderClient
     * recognises it so that non-draft saves can reject it.
     */
    private suspend fun getOrCreateDraftPlaceholderClient(): Client =
        clientRepo.getOrCreateDraftPlaceholderClient()


    /**
     * Names the first field that failed validation. saveRequest checks the fields in a fixed order
     * and reports only the first failure.
     */
    enum class RequiredField {
        CLIENT,
        EMPLOYEE,
        SOURCE,
        SERVICE_TYPE,
        WORK_ITEMS,
        CAR_MAKE,
        DESCRIPTION,
        DATE,
        TIME,
        DURATION,
        COST
    }

    /**
     * Saves the form as a draft or as a planned request. Synchronous field checks run first on the
     * caller's thread. The remaining checks, the database writes and the result are handled in a
     * coroutine. Every exit sets saveResult, and the callbacks run only on success.
     */
    fun saveRequest(
        isDraft: Boolean,
        skipCapacityWarning: Boolean = false,
        scheduleAlarms: (RepairRequest) -> Unit,
        sendSmsReminder: (RepairRequest, Client) -> Unit
    ) {
        val client = _selectedClient.value
        var vehicle = _selectedVehicle.value
        // A non-blank displayName on the selected vehicle takes priority over the free-text car
        // name.
        var car    = vehicle?.displayName?.trim().orEmpty().ifBlank { _carMake.value?.trim() ?: "" }
        val desc   = _damageDescription.value?.trim() ?: ""

        // Для новых черновиков не используем "завтра" как осмысленное значение поля.
        val date   = _selectedDate.value ?: ""
        val tomorrow = java.time.LocalDate.now().plusDays(1).toString()
        // A new draft that still shows the default tomorrow is saved with no date. An edited
        // draft, or any non-draft, keeps tomorrow as a real date.
        val dateToSave = if (isDraft && editRequestId == null && date == tomorrow) {
            ""
        } else {
            date
        }

        val time   = _selectedTimeSlot.value ?: ""
        val plannedDurationMinutes = _plannedDurationMinutes.value ?: 0
        val cost   = _estimatedCost.value ?: 0.0
        // Anything other than "hourly" is saved as "fixed".
        val pricingMode = if (_pricingMode.value == "hourly") "hourly" else "fixed"
        val hourlyRate = _hourlyRateRub.value ?: 0.0
        val employee = _assignedEmployee.value ?: ""
        val serviceCode = (_serviceTypeCode.value ?: "").trim()
        val serviceName = (_serviceTypeName.value ?: "").trim()
        val estimateMethod = _estimateMethod.value ?: ""
        val workItems = _workItems.value ?: emptyList()

        // Drafts skip all these checks. A non-draft stops at the first empty field, in the order
        // of RequiredField.
        if (!isDraft) {
            if (client == null) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.CLIENT)
                return
            }
            if (employee.isBlank()) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.EMPLOYEE)
                return
            }
            if (_source.value.isNullOrBlank()) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.SOURCE)
                return
            }
            if (serviceCode.isBlank() || serviceName.isBlank()) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.SERVICE_TYPE)
                return
            }
            // A "pdr_constructor" estimate may be saved with no work items. Every other method
            // needs at least one.
            if (estimateMethod != "pdr_constructor" && workItems.isEmpty()) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.WORK_ITEMS)
                return
            }
            if (car.isBlank()) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.CAR_MAKE)
                return
            }
            if (dateToSave.isBlank()) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.DATE)
                return
            }
            if (time.isBlank()) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.TIME)
                return
            }
            if (plannedDurationMinutes <= 0) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.DURATION)
                return
            }
            // Both pricing modes report COST: fixed pricing needs a positive cost, and hourly
            // pricing needs a positive rate.
            if (pricingMode == "fixed" && cost <= 0.0) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.COST)
                return
            }
            if (pricingMode == "hourly" && hourlyRate <= 0.0) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.COST)
                return
            }
        }

        // Everything below suspends, so the result arrives through saveResult after this method
        // has already returned.
        viewModelScope.launch {
            val editId = editRequestId
            // The request is read again at save time. If it was deleted while the form was open,
            // the save ends with Error.
            val existingRequest = editId?.let { requestRepo.getById(it) }
            if (
                editId != null &&
                existingRequest == null
            ) {
                _saveResult.value = SaveResult.Error
                return@launch
            }

            // Начало слота проверяем, только если дата или время выбраны заново
            val isNewScheduleChosen = !isDraft &&
                dateToSave.isNotBlank() &&
                time.isNotBlank() &&
                (editId == null ||
                    existingRequest?.status == RequestStatus.DRAFT ||
                    existingRequest?.scheduledDate != dateToSave ||
                    existingRequest?.scheduledTimeSlot != time)
            // The start is validated only for a new request, a draft being planned, or a date or
            // time that differs from the stored one. An unchanged slot on a planned request
            // therefore passes even if it would now fail.
            if (isNewScheduleChosen) {
                // Any non-null message from the repository is reported as InvalidSchedule, and
                // nothing is saved.
                val scheduleError = workloadPlanningRepo.planningStartError(dateToSave, time)
                if (scheduleError != null) {
                    _saveResult.value = SaveResult.InvalidSchedule(scheduleError)
                    return@launch
                }
            }

            // Passing skipCapacityWarning skips this whole block, including the fully-allocated
            // check.
            val shouldValidateCapacity = !isDraft &&
                !skipCapacityWarning &&
                dateToSave.isNotBlank() &&
                time.isNotBlank() &&
                plannedDurationMinutes > 0 &&
                employee.isNotBlank()

            if (shouldValidateCapacity) {
                val impact = workloadPlanningRepo.calculateCapacityPlan(
                    date = dateToSave,
                    startTime = time,
                    durationMinutes = plannedDurationMinutes,
                    assignedTo = employee,
                    excludeLocalRequestId = editId
                )
                // A duration that cannot be fitted into the workshop schedule at all is a hard
                // failure.
                if (impact != null && !impact.fullyAllocated) {
                    _saveResult.value = SaveResult.InvalidSchedule(
                        "Не удалось распределить плановую длительность по рабочему графику мастерской."
                    )
                    return@launch
                }
                // A duration that fits the schedule but runs past the selected day only produces a
                // warning. The caller can save again with skipCapacityWarning.
                if (impact != null && !impact.fitsSelectedDay) {
                    _saveResult.value = SaveResult.CapacityWarning(impact)
                    return@launch
                }
            }

            // A draft with no client is attached to the placeholder client. A non-draft with no
            // client was already rejected above.
            val clientToUse = when {
                client != null -> client
                isDraft -> getOrCreateDraftPlaceholderClient()
                else -> {
                    _saveResult.value = SaveResult.FieldRequired(RequiredField.CLIENT)
                    return@launch
                }
            } ?: run {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.CLIENT)
                return@launch
            }

            // A form that still holds the placeholder client cannot be saved as a non-draft.
            if (!isDraft && isDraftPlaceholderClient(clientToUse)) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.CLIENT)
                return@launch
            }

            // Сохраняем автомобиль в гараж клиента, если пользователь ввёл новый
            if (vehicle != null && vehicle!!.vehicleId == 0L && _saveVehicleToGarage.value == true) {
                // Vehicles are never added to the placeholder client's garage. The flag also stays
                // set in that case, so a later save can still add the vehicle.
                if (!isDraftPlaceholderClient(clientToUse)) {
                    val newId = vehicleRepo.add(clientToUse.clientId, vehicle!!.copy(clientId = clientToUse.clientId))
                    val saved = vehicleRepo.getByClient(clientToUse.clientId).find { it.vehicleId == newId }
                    // If the new row cannot be read back, a copy carrying the new id stands in for
                    // it, so clientVehicleId is still written.
                    vehicle = saved ?: vehicle!!.copy(vehicleId = newId, clientId = clientToUse.clientId)
                    // Обновляем carMake названием сохранённого автомобиля
                    car = vehicle!!.displayName.takeIf { it.isNotBlank() } ?: car
                    _selectedVehicle.value = vehicle
                    _carMake.value = car
                    // Resetting the flag stops a repeated save from adding the same vehicle twice.
                    _saveVehicleToGarage.value = false
                }
            }

            // В серверном режиме синхронизируем автомобили, если автомобиль уже сохранён
            val assignedEmployeeValue = _assignedEmployee.value ?: ""
            // Runs only for a vehicle that already has a stored id. runCatching swallows sync
            // failures, so the request save goes on.
            if (UserSession.isServerMode(app) && vehicle?.vehicleId != null && vehicle!!.vehicleId > 0L) {
                runCatching {
                    vehicleRepo.syncWithServer(ApiClient.get(app), app, clientRepo)
                }
            }

            // plannedDurationMinutes is 0 for a draft missing a date or
            // time. Hourly mode stores estimatedCost as 0.
            val req = RepairRequest(
                clientId           = clientToUse.clientId,
                carMake            = car,
                clientVehicleId    = vehicle?.vehicleId?.takeIf { it > 0L },
                vehicleCatalogEntryId = vehicle?.catalogEntryId,
                vehicleMake   = vehicle?.makeName ?: "",
                vehicleModel   = vehicle?.modelName ?: "",
                vehicleYear        = vehicle?.vehicleYear,
                vehicleBodyType    = vehicle?.bodyType ?: "",
                vehicleDisplayName = car,
                assignedTo   = assignedEmployeeValue,
                damageDescription = desc,
                scheduledDate      = dateToSave,
                scheduledTimeSlot  = time,
                plannedDurationMinutes = if (isDraft && (dateToSave.isBlank() || time.isBlank())) 0 else plannedDurationMinutes,
                status             = if (isDraft) RequestStatus.DRAFT else RequestStatus.PLANNED,
                estimatedCost      = if (pricingMode == "hourly") 0.0 else (_estimatedCost.value ?: 0.0),
                pricingMode        = pricingMode,
                hourlyRateRub      = hourlyRate,
                prepaymentAmount   = _prepaymentAmount.value ?: 0.0,
                prepaymentDate     = _prepaymentDate.value,
                prepaymentMethod   = _prepaymentMethod.value ?: "",
                prepaymentNote     = _prepaymentNote.value ?: "",
                source             = _source.value?.trim() ?: "",
                serviceTypeCode    = serviceCode,
                serviceTypeName    = serviceName,
                estimateMethod     = estimateMethod,
                selectedZoneIds    = _selectedZoneIds.value ?: "",
                bodyType           = _bodyType.value ?: "SEDAN"
            )

            // Проверяем пересечения по времени с другими заявками
            if (
                !isDraft &&
                dateToSave.isNotBlank() &&
                time.isNotBlank() &&
                plannedDurationMinutes > 0
            ) {
                // Runs after the capacity check. excludeLocalRequestId keeps an edited request from
                // conflicting with itself.
                val conflictIds = workloadPlanningRepo.checkConflicts(
                    api = ApiClient.get(app),
                    ctx = app,
                    date = dateToSave,
                    startTime = time,
                    durationMinutes = plannedDurationMinutes,
                    assignedTo = assignedEmployeeValue,
                    excludeLocalRequestId = editId
                )
                // Any conflicting request stops the save and returns the conflicts for display.
                if (conflictIds.isNotEmpty()) {
                    _saveResult.value = SaveResult.PlanningConflict(conflictIds)
                    return@launch
                }
            }

            // This is the create path. Nothing has been written yet at this point.
            if (editId == null) {
                // Создание новой заявки
                val requestNumber = if (isDraft) 0 else requestRepo.getNextRequestNumber()
                // Drafts get a draft number with requestNumber 0. Planned requests get a request
                // number with draftNumber 0.
                val draftNumber = if (isDraft) requestRepo.getNextDraftNumber() else 0
                // createdAt uses local time in ISO form without zone or fractions, for example a
                // value ending in T09:30:00.
                val reqToSave = req.copy(
                    requestNumber = requestNumber,
                    draftNumber = draftNumber,
                    createdAt = java.time.LocalDateTime.now()
                        .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))
                )
                // In server mode the insert also syncs. Either way, the local id is returned.
                val newId = if (!UserSession.isServerMode(app)) {
                    requestRepo.insert(reqToSave)
                } else {
                    requestRepo.insertAndSync(
                        reqToSave,
                        ApiClient.get(app),
                        app,
                        clientRepo
                    )
                }
                // A request that cannot be read back ends the save with Error, after the insert
                // has already happened.
                val request = requestRepo.getById(newId) ?: run {
                    _saveResult.value = SaveResult.Error
                    return@launch
                }
                // Creation is logged to the history only when a car name is present.
                if (req.carMake.isNotBlank()) {
                    historyRepo.logCreated(newId, req.carMake, req.scheduledDate, req.scheduledTimeSlot)
                }
                // All photos count as new on create, so every one is inserted.
                _photos.value?.forEach { uri ->
                    photoRepo.insert(DamagePhoto(requestId = newId, photoUri = uri.toString()))
                }
                requestWorkRepo.saveLocal(
                    requestId = newId,
                    serviceTypeCode = req.serviceTypeCode,
                    serviceTypeName = req.serviceTypeName,
                    estimateMethod = req.estimateMethod,
                    items = workItems
                )
                // An empty list of current rows means no deletions here, only inserts of unsaved
                // work photos.
                persistWorkPhotos(newId, emptyList())

                // The sync runs after the photos and work items are stored locally, so one sync
                // covers the finished request.
                if (UserSession.isServerMode(app)) {
                    requestRepo.syncPendingById(
                        newId,
                        ApiClient.get(app),
                        app,
                        clientRepo
                    )
                }
                if (UserSession.isServerMode(app)) requestWorkRepo.pushPending(ApiClient.get(app))
                // Uploads photos only in server mode; see uploadPendingPhotosAfterSave.
                uploadPendingPhotosAfterSave()
                // Drafts get neither alarms nor an SMS reminder.
                if (!isDraft) {
                    scheduleAlarms(request)
                    sendSmsReminder(request, clientToUse)
                }
                // Success carries the new local id.
                _saveResult.value = SaveResult.Success(newId)
            } else {
                // Редактирование существующей заявки
                val oldReq = existingRequest ?: return@launch

                // Вычисляем используемую стоимость
                val usedCost = if (pricingMode == "hourly") {
                    // В почасовом режиме сумма не используется
                    0.0
                } else {
                    (_estimatedCost.value?.plus(loadedHailMatrixAppliedTotal) ?: oldReq.estimatedCost)
                }

                // Оставляем DRAFT черновиком,
                // но заявку, созданную из черновика, переводим в PLANNED.
                val nextStatus = when {
                    // Saving as a draft always stores DRAFT, even for a request that was already
                    // planned.
                    isDraft -> RequestStatus.DRAFT
                    // A draft saved normally becomes PLANNED. Any other status, such as one in
                    // progress, is kept.
                    oldReq.status == RequestStatus.DRAFT -> RequestStatus.PLANNED
                    else -> oldReq.status
                }

                // copy keeps every column the form does not set, such as requestNumber and
                // createdAt. oldReq is the row read when the save started.
                val updated = oldReq.copy(
                    clientId        = clientToUse.clientId,
                    carMake         = car,
                    clientVehicleId = vehicle?.vehicleId?.takeIf { it > 0L },
                    vehicleCatalogEntryId = vehicle?.catalogEntryId,
                    vehicleMake = vehicle?.makeName ?: "",
                    vehicleModel = vehicle?.modelName ?: "",
                    vehicleYear     = vehicle?.vehicleYear,
                    vehicleBodyType = vehicle?.bodyType ?: "",
                    vehicleDisplayName = car,
                    damageDescription = desc,
                    scheduledDate   = dateToSave,
                    scheduledTimeSlot = time,
                    plannedDurationMinutes = if (isDraft && (dateToSave.isBlank() || time.isBlank())) 0 else plannedDurationMinutes,
                    status          = nextStatus,
                    estimatedCost   = usedCost,
                    prepaymentAmount = _prepaymentAmount.value ?: 0.0,
                    prepaymentDate  = _prepaymentDate.value,
                    prepaymentMethod = _prepaymentMethod.value ?: "",
                    prepaymentNote  = _prepaymentNote.value ?: "",
                    pricingMode     = pricingMode,
                    hourlyRateRub   = hourlyRate,
                    source          = _source.value?.trim() ?: oldReq.source,
                    serviceTypeCode = serviceCode,
                    serviceTypeName = serviceName,
                    estimateMethod  = estimateMethod,
                    selectedZoneIds = _selectedZoneIds.value ?: oldReq.selectedZoneIds,
                    bodyType        = _bodyType.value ?: oldReq.bodyType,
                    assignedTo = assignedEmployeeValue
                )
                // The request row is updated first. Work items, sync, history and photos follow in
                // that order.
                requestRepo.update(updated)

                requestWorkRepo.saveLocal(
                    requestId = editId,
                    serviceTypeCode = req.serviceTypeCode,
                    serviceTypeName = req.serviceTypeName,
                    estimateMethod = req.estimateMethod,
                    items = workItems
                )
                if (UserSession.isServerMode(app)) {
                    requestRepo.syncPendingById(
                        editId,
                        ApiClient.get(app),
                        app,
                        clientRepo
                    )
                }
                if (UserSession.isServerMode(app)) requestWorkRepo.pushPending(ApiClient.get(app))

                // История изменений (только полей автомобиля и описания)
                val changes = mutableMapOf<String, Pair<String, String>>()
                // Only changes to the car and the description are logged, and only when the new
                // value is not blank.
                if (oldReq.carMake != car && car.isNotBlank())
                    changes["Автомобиль"] = Pair(oldReq.carMake, car)
                if (oldReq.damageDescription != desc && desc.isNotBlank())
                    changes["Описание"] = Pair(oldReq.damageDescription, desc)
                if (changes.isNotEmpty()) historyRepo.logEdited(editId, changes)
                // A date change is logged only when both the new date and time are set.
                if (dateToSave.isNotBlank() && time.isNotBlank() &&
                    (oldReq.scheduledDate != dateToSave || oldReq.scheduledTimeSlot != time)
                ) {
                    historyRepo.logDateChange(
                        editId,
                        oldReq.scheduledDate,
                        dateToSave,
                        oldReq.scheduledTimeSlot,
                        time
                    )
                }

                // Фото: удаляем только те, что были в заявке при загрузке и убраны из списка.
                // Фото, добавленные после загрузки, не удаляем.
                val currentPhotoUris = photoRepo.getPhotosForRequest(editId).first()
                // For example, if A and B were loaded and the form now holds A and C, B is deleted
                // along with its file, and C is inserted below.
                val selectedUris = _photos.value?.map { it.toString() } ?: emptyList()
                currentPhotoUris.filter { existingPhoto ->
                    existingPhoto.photoUri in loadedPhotoUrisForEdit &&
                    existingPhoto.photoUri !in selectedUris
                }.forEach { removedPhoto ->
                    photoRepo.delete(removedPhoto)
                    PhotoFileHelper.deleteFile(removedPhoto.photoUri)
                }
                // Compares against every stored URI, so a photo stored after the load is not
                // inserted twice.
                val persistedUris = currentPhotoUris.map { it.photoUri }.toSet()
                selectedUris.filter { it !in persistedUris }.forEach { newUri ->
                    photoRepo.insert(DamagePhoto(requestId = editId, photoUri = newUri))
                }
                // Passes the rows read before the inserts above, which is enough for deciding
                // which work photos to delete.
                persistWorkPhotos(editId, currentPhotoUris)
                uploadPendingPhotosAfterSave()

                // Обновляем напоминание (не создаём для завершённых / отменённых)
                val terminalStatuses = setOf(RequestStatus.DONE, RequestStatus.CLOSED, RequestStatus.CANCELLED)
                // No alarm is set for drafts or for DONE, CLOSED or CANCELLED requests. An edit
                // never sends an SMS.
                if (!isDraft && updated.status !in terminalStatuses) {
                    scheduleAlarms(updated)
                }
                // Success carries the id of the request being edited.
                _saveResult.value = SaveResult.Success(editId)
            }
        }
    }

    // ── Methods ───────────────────────────────────────────────────────────────

    fun clearSaveResult() { _saveResult.value = null }

    // In server mode, makes sure the edited request exists on the server before its photos are uploaded.
    private suspend fun uploadPendingPhotosAfterSave() {
        // Local mode uploads nothing.
        if (!UserSession.isServerMode(app)) return
        val api = ApiClient.get(app)
        val id = editRequestId
        // An edited request with no server id, or a server id of 0, is synced first, so its photos
        // have a server request to attach to.
        if (id != null && (requestRepo.getServerIdByLocalId(id) ?: 0L) == 0L) {
            requestRepo.syncPendingById(id, api, app, clientRepo)
        }
        // Maps each photo's local request id to its server id. An unknown id maps to 0.
        photoRepo.uploadPendingPhotos(api, app) { localRequestId ->
            requestRepo.getServerIdByLocalId(localRequestId) ?: 0L
        }
    }

    // Deletes work photos removed while editing and inserts the newly added ones (photoId == 0).
    private suspend fun persistWorkPhotos(requestId: Long, currentInDb: List<DamagePhoto>) {
        // The in-memory list is the target state: its positive ids are the work photos to keep.
        val targetWorkPhotos = _workPhotos.value.orEmpty()
        val desiredWorkIds = targetWorkPhotos.map { it.photoId }.filter { it > 0 }.toSet()

        currentInDb
            .filter {
                // Deletes only work photos that existed at load time and are no longer listed. On
                // create, the empty currentInDb means nothing is deleted.
                it.photoStage != "general" &&
                    loadedWorkPhotoIdsForEdit.contains(it.photoId) &&
                    it.photoId !in desiredWorkIds
            }
            .forEach { toRemove ->
                photoRepo.delete(toRemove)
                PhotoFileHelper.deleteFile(toRemove.photoUri)
            }

        // Entries with photoId 0 were never stored. They are inserted with the saved request id.
        targetWorkPhotos
            .filter { it.photoId == 0L }
            .forEach { draft ->
                photoRepo.insert(draft.copy(requestId = requestId))
            }
    }

    /**
     * Saves without any validation, schedule, capacity or conflict check. Form values are
     * snapshotted on the calling thread, and the save then runs in a coroutine.
     */
    fun forceSave(
        scheduleAlarms: (RepairRequest) -> Unit,
        sendSmsReminder: (RepairRequest, Client) -> Unit
    ) {
        // Returns silently, with no saveResult, when the client, description, date or time is
        // null. Blank values are not rejected.
        val client = _selectedClient.value ?: return
        val selectedVehicle = _selectedVehicle.value
        val carMake = selectedVehicle?.displayName?.trim().orEmpty().ifBlank { _carMake.value?.trim().orEmpty() }
        val damage = _damageDescription.value?.trim() ?: return
        val date = _selectedDate.value ?: return
        val timeSlot = _selectedTimeSlot.value ?: return
        // Raises a duration below 5 up to 5, so 0 is saved as 5.
        val plannedDurationMinutes = (_plannedDurationMinutes.value ?: 0).coerceAtLeast(5)
        val pricingMode = when (_pricingMode.value) { "hourly" -> "hourly"; else -> "fixed" }
        val hourlyRateRub = _hourlyRateRub.value ?: 0.0
        val employee = _assignedEmployee.value ?: ""
        val serviceCode = _serviceTypeCode.value.orEmpty().trim()
        val serviceName = _serviceTypeName.value.orEmpty().trim()
        val estimate = _estimateMethod.value ?: ""
        val currentWorks = _workItems.value.orEmpty()

        viewModelScope.launch {
            // Calls the private suspend overload below with the snapshotted values.
            forceSave(
                client = client,
                car = carMake,
                pricing = pricingMode,
                damage = damage,
                date = date,
                timeSlot = timeSlot,
                plannedDuration = plannedDurationMinutes,
                hourlyRate = hourlyRateRub,
                serviceCode = serviceCode,
                serviceName = serviceName,
                estimateMethod = estimate,
                assignedTo = employee,
                workItems = currentWorks,
                scheduleAlarms = scheduleAlarms,
                sendSmsReminder = sendSmsReminder
            )
        }
    }

    /**
     * Результат попытки сохранения заявки.
     */
    sealed class SaveResult {
        /**
         * Carries the local id of the saved request.
         */
        data class Success(val requestId: Long) : SaveResult()

        object Error : SaveResult()

        object ValidationError : SaveResult()

        /**
         * Holds a message for the user, either from planningStartError or from the capacity check.
         */
        data class InvalidSchedule(val message: String) : SaveResult()

        /**
         * Lists the requests that overlap the chosen slot.
         */
        data class PlanningConflict(val conflicts: List<PlanningConflictInfo>) : SaveResult()

        /**
         * Carries the capacity plan so the user can decide whether to force the save.
         */
        data class CapacityWarning(val plan: PlanningCapacityPlan) : SaveResult()

        /**
         * Names the first missing field found.
         */
        data class FieldRequired(val field: RequiredField) : SaveResult()
    }

    /**
     * Does the actual forced save. It has no draft mode: a new request is always PLANNED, and a
     * stored draft is promoted to PLANNED.
     */
    private suspend fun forceSave(
        car: String, damage: String, date: String, timeSlot: String,
        pricing: String, hourlyRate: Double,
        serviceCode: String, serviceName: String,
        estimateMethod: String, assignedTo: String,
        workItems: List<RequestWorkItem>,
        client: Client,
        plannedDuration: Int,
        scheduleAlarms: (RepairRequest) -> Unit,
        sendSmsReminder: (RepairRequest, Client) -> Unit
    ) {
        // Shadows the parameter so the car name can be replaced after the vehicle is added to the
        // garage.
        var car = car
        // The vehicle is read live here rather than taken from the caller's snapshot.
        var selectedVehicle = _selectedVehicle.value

        // Авто-сохранение нового авто в гараж
        if (selectedVehicle != null && selectedVehicle.vehicleId == 0L && _saveVehicleToGarage.value == true) {
            // Unlike saveRequest, the garage add here has no placeholder-client check.
            val clientId = client.clientId
            val vehicleToSave = selectedVehicle.copy(
                clientId = client.clientId
            )
            val newVehicleId = vehicleRepo.add(clientId, vehicleToSave)
            val saved = vehicleRepo.getByClient(clientId)
                .find { v ->
                    v.vehicleId == newVehicleId
                }
            // If the new row cannot be read back, a copy carrying the new id stands in for it.
            selectedVehicle = saved ?: selectedVehicle.copy(vehicleId = newVehicleId, clientId = client.clientId)
            car = selectedVehicle.displayName.ifBlank { car }
            _selectedVehicle.value = selectedVehicle
            _carMake.value = car
            // Resetting the flag stops a repeated save from adding the vehicle again.
            _saveVehicleToGarage.value = false
        }
        // После авто-сохранения нового авто в гараж — синхронизируем с сервером (если серверный режим)
        if (UserSession.isServerMode(app)) {
            val veh = selectedVehicle
            // Syncs only for a vehicle with a stored id. Failures are swallowed.
            if (veh != null && veh.vehicleId > 0) {
                runCatching { vehicleRepo.syncWithServer(com.garrofen.data.api.ApiClient.get(app), app, clientRepo) }
            }
        }
        val editId = editRequestId
        // The edit path. If the stored request has disappeared, the method returns without setting
        // saveResult.
        if (editId != null) {
            // ── РЕЖИМ РЕДАКТИРОВАНИЯ: UPDATE ─────────────────────────────────
            val existing = requestRepo.getById(editId) ?: return
            // Editing keeps workStartedAt and workCompletedAt. DRAFT is
            // promoted to PLANNED, any other status is kept, and hourly pricing stores estimatedCost
            // as 0.0.
            val updated = existing.copy(
                clientId              = client.clientId,
                vehicleDisplayName   = car,
                clientVehicleId      = selectedVehicle?.vehicleId?.takeIf { it > 0 },
                vehicleCatalogEntryId = selectedVehicle?.catalogEntryId,
                vehicleMake          = selectedVehicle?.makeName    ?: "",
                vehicleModel         = selectedVehicle?.modelName   ?: "",
                vehicleYear          = selectedVehicle?.vehicleYear,
                vehicleBodyType      = selectedVehicle?.bodyType     ?: "",
                carMake              = car,
                damageDescription    = damage,
                scheduledDate        = date,
                scheduledTimeSlot    = timeSlot,
                workStartedAt        = existing.workStartedAt,
                workCompletedAt      = existing.workCompletedAt,
                plannedDurationMinutes = plannedDuration,
                status               = if (existing.status == RequestStatus.DRAFT) RequestStatus.PLANNED
                                       else existing.status,
                estimatedCost        = if (pricing == "hourly") 0.0
                                       else (_estimatedCost.value?.plus(loadedHailMatrixAppliedTotal) ?: existing.estimatedCost),
                prepaymentAmount     = _prepaymentAmount.value ?: 0.0,
                prepaymentDate       = _prepaymentDate.value ?: null,
                prepaymentMethod     = _prepaymentMethod.value ?: "",
                prepaymentNote       = _prepaymentNote.value ?: "",
                pricingMode          = pricing,
                hourlyRateRub        = hourlyRate,
                source               = _source.value?.trim() ?: existing.source,
                serviceTypeCode     = serviceCode,
                serviceTypeName     = serviceName,
                estimateMethod      = estimateMethod,
                selectedZoneIds      = _selectedZoneIds.value ?: existing.selectedZoneIds,
                bodyType             = _bodyType.value ?: existing.bodyType,
                assignedTo           = assignedTo
            )
            // Work items are written after the request row, and both are synced before the history
            // and photo steps.
            requestRepo.update(updated)
            // Обновляем работы в локальной БД
            requestWorkRepo.saveLocal(editId, serviceCode, serviceName, estimateMethod, workItems)
            // SERVER MODE: синхронизируем обновлённую заявку с сервером
            if (UserSession.isServerMode(app)) {
                requestRepo.syncPendingById(editId, com.garrofen.data.api.ApiClient.get(app), app, clientRepo)
                // Отправляем pending-работы на сервер
                requestWorkRepo.pushPending(com.garrofen.data.api.ApiClient.get(app))
            }

            // A change of date or time is logged even when the new values are blank. No car or
            // description changes are logged on this path.
            if (existing.scheduledDate != date || existing.scheduledTimeSlot != timeSlot) {
                historyRepo.logDateChange(editId,
                    existing.scheduledDate, date,
                    existing.scheduledTimeSlot, timeSlot
                )
            }
            // Удаляем фото, которые были в загруженных, но пользователь удалил в форме
            val existingPhotos = photoRepo.getPhotosForRequest(editId).first()
            val currentUris = _photos.value?.map { it.toString() } ?: emptyList()
            // Deletes only photos that were loaded at edit time and are now gone from the form,
            // together with their files.
            val toDelete = existingPhotos.filter { it.photoUri in loadedPhotoUrisForEdit && it.photoUri !in currentUris }
            for (dp in toDelete) {
                photoRepo.delete(dp)
                PhotoFileHelper.deleteFile(dp.photoUri)
            }
            // Добавляем новые фото (не существующие в БД)
            val existingUris = existingPhotos.map { it.photoUri }.toSet()
            // Inserts form URIs that are not yet stored.
            for (newUri in currentUris.filter { it !in existingUris }) {
                photoRepo.insert(DamagePhoto(requestId = editId, photoUri = newUri))
            }

            // Applies the same work-photo diff as saveRequest, using the rows read before the
            // inserts.
            persistWorkPhotos(editId, existingPhotos)
            uploadPendingPhotosAfterSave()

            // Alarms are set unless the status is terminal. An edit never sends an SMS.
            if (updated.status !in setOf(RequestStatus.DONE, RequestStatus.CLOSED, RequestStatus.CANCELLED))
                scheduleAlarms(updated)
            _saveResult.value = NewRequestViewModel.SaveResult.Success(editId)
        } else {
            // ── РЕЖИМ СОЗДАНИЯ: INSERT ────────────────────────────────────────
            val nextOrderNumber = requestRepo.getNextRequestNumber()
            // A new forced request always gets a request number and PLANNED status. It is built
            // with no draft number.
            val request = RepairRequest(
                clientId           = client.clientId,
                vehicleDisplayName = car,
                clientVehicleId   = selectedVehicle?.vehicleId?.takeIf { it > 0 },
                vehicleCatalogEntryId = selectedVehicle?.catalogEntryId,
                vehicleMake       = selectedVehicle?.makeName    ?: "",
                vehicleModel      = selectedVehicle?.modelName   ?: "",
                vehicleYear       = selectedVehicle?.vehicleYear,
                vehicleBodyType   = selectedVehicle?.bodyType     ?: "",
                carMake           = car,
                damageDescription = damage,
                scheduledDate     = date,
                scheduledTimeSlot = timeSlot,
                workStartedAt     = null,
                workCompletedAt   = null,
                plannedDurationMinutes = plannedDuration,
                status            = RequestStatus.PLANNED,
                estimatedCost     = if (pricing != "hourly") (_estimatedCost.value ?: 0.0) else 0.0,
                prepaymentAmount  = _prepaymentAmount.value ?: 0.0,
                prepaymentDate    = _prepaymentDate.value ?: null,
                prepaymentMethod  = _prepaymentMethod.value ?: "",
                prepaymentNote    = _prepaymentNote.value ?: "",
                pricingMode       = pricing,
                hourlyRateRub     = hourlyRate,
                createdAt         = LocalDateTime.now().format(
                    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
                ),
                source            = _source.value?.trim() ?: "",
                serviceTypeCode   = serviceCode,
                serviceTypeName   = serviceName,
                estimateMethod    = estimateMethod,
                selectedZoneIds   = _selectedZoneIds.value ?: "",
                bodyType          = _bodyType.value ?: "SEDAN",
                requestNumber     = nextOrderNumber,
                assignedTo        = assignedTo
            )
            val newId = if (!UserSession.isServerMode(app)) {
                // LOCAL MODE: сохраняем заявку локально
                requestRepo.insert(request)
            } else {
                // SERVER MODE: сохраняем и синхронизируем с сервером
                requestRepo.insertAndSync(request, com.garrofen.data.api.ApiClient.get(app), app, clientRepo)
            }
            // An insert that cannot be read back ends with Error. The history, photos and
            // callbacks are then skipped.
            val savedRequest = requestRepo.getById(newId) ?: run {
                _saveResult.value = NewRequestViewModel.SaveResult.Error
                return
            }
            // Лог создания в историю
            historyRepo.logCreated(newId, car, date, timeSlot)
            // Сохраняем фото
            val photosCreate = _photos.value?.map { it.toString() } ?: emptyList()
            // Every form photo is new on create, so each one is inserted.
            for (uri in photosCreate) {
                photoRepo.insert(DamagePhoto(requestId = newId, photoUri = uri))
            }
            // Сохраняем работы в локальной БД
            requestWorkRepo.saveLocal(newId, serviceCode, serviceName, estimateMethod, workItems)
            // An empty list of current rows means only unsaved work photos are inserted.
            persistWorkPhotos(newId, emptyList())
            // SERVER MODE: синхронизируем заявку и pending-работы с сервером
            if (UserSession.isServerMode(app)) {
                // Syncs the request and its pending work items once everything is stored locally.
                requestRepo.syncPendingById(newId, com.garrofen.data.api.ApiClient.get(app), app, clientRepo)
                requestWorkRepo.pushPending(com.garrofen.data.api.ApiClient.get(app))
            }
            uploadPendingPhotosAfterSave()

            // A forced create always sets alarms and sends the reminder, because it can never be a
            // draft.
            scheduleAlarms(savedRequest)
            sendSmsReminder(savedRequest, client)
            _saveResult.value = NewRequestViewModel.SaveResult.Success(newId)
        }
    }
}
