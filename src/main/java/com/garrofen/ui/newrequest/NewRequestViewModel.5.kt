package com.garrofen.ui.newrequest

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.ClientVehicleRepository
import com.garrofen.data.repository.DamagePhotoRepository
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.data.repository.RequestHistoryRepository
import com.garrofen.data.repository.RequestWorkRepository
import com.garrofen.data.repository.WorkloadPlanningRepository
import com.garrofen.util.PhotoFileHelper
import com.garrofen.util.UserSession
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class NewRequestViewModel(application: Application) : ViewModel() {

    private val app = application
    private val requestRepo     = RepairRequestRepository(application)
    private val clientRepo      = ClientRepository(application)
    private val vehicleRepo     = ClientVehicleRepository(application)
    private val photoRepo       = DamagePhotoRepository(application)
    private val historyRepo     = RequestHistoryRepository(application)

    private val workloadPlanningRepo = WorkloadPlanningRepository(application)
    private val requestWorkRepo = RequestWorkRepository(application)

    // ── State ─────────────────────────────────────────────────────────────────
    private val _assignedEmployee  = MutableLiveData("")
    private val _selectedClient    = MutableLiveData<Client?>(null)
    private val _selectedVehicle   = MutableLiveData<ClientVehicle?>(null)
    private val _saveVehicleToGarage = MutableLiveData(false)
    private val _carMake           = MutableLiveData("")
    private val _damageDescription = MutableLiveData("")
    private val _selectedDate      = MutableLiveData("")
    private val _selectedTimeSlot  = MutableLiveData("")
    private val _plannedDurationMinutes = MutableLiveData(0)
    private val _estimatedCost     = MutableLiveData<Double?>(null)
    private val _prepaymentAmount  = MutableLiveData(0.0)
    private val _prepaymentDate    = MutableLiveData("")
    private val _prepaymentMethod  = MutableLiveData("")
    private val _prepaymentNote    = MutableLiveData("")
    private val _pricingMode       = MutableLiveData("fixed")
    private val _hourlyRateRub     = MutableLiveData(0.0)
    private val _source            = MutableLiveData("")
    private val _serviceTypeCode   = MutableLiveData("")
    private val _serviceTypeName   = MutableLiveData("")
    private val _estimateMethod    = MutableLiveData("")

    private val _workItems         = MutableLiveData<List<com.garrofen.data.entity.RequestWorkItem>>(emptyList())
    private val _photos            = MutableLiveData<List<Uri>>(emptyList())
    private val _selectedZoneIds   = MutableLiveData("")
    private val _bodyType          = MutableLiveData("SEDAN")
    private val _saveResult        = MutableLiveData<SaveResult?>(null)

    /**
     * null means the form creates a new request; otherwise it edits this id.
     */
    var editRequestId: Long?   = null
    /** URIs фото, которые были в заявке при загрузке — для удаления только их, а не добавленных */
    private var loadedPhotoUrisForEdit: Set<String> = emptySet()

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
     * Returns at once. The outcome arrives later through _saveResult, and the callbacks run only
     * after a successful non-draft save.
     */
    fun saveRequest(
        isDraft: Boolean,
        skipCapacityWarning: Boolean = false,
        scheduleAlarms: (RepairRequest) -> Unit,
        sendSmsReminder: (RepairRequest, Client) -> Unit
    ) {
        val client = _selectedClient.value
        var vehicle = _selectedVehicle.value
        // The selected vehicle's name wins. The typed make is used only when there is no vehicle
        // or its name is blank.
        var car    = vehicle?.displayName?.trim().orEmpty().ifBlank { _carMake.value?.trim() ?: "" }
        val desc   = _damageDescription.value?.trim() ?: ""

        // Для новых черновиков не используем "завтра" как осмысленное значение поля.
        val date   = _selectedDate.value ?: ""
        val tomorrow = java.time.LocalDate.now().plusDays(1).toString()
        // A new draft whose date equals tomorrow is stored with a blank date, because tomorrow is
        // treated as a default rather than a chosen value. Edited drafts keep it.
        // LocalDate.toString gives yyyy-MM-dd, so this only matches if _selectedDate uses the same
        // format.
        val dateToSave = if (isDraft && editRequestId == null && date == tomorrow) {
            ""
        } else {
            date
        }

        val time   = _selectedTimeSlot.value ?: ""
        val plannedDurationMinutes = _plannedDurationMinutes.value ?: 0
        val cost   = _estimatedCost.value ?: 0.0
        // Any value other than "hourly", including null, is treated as "fixed".
        val pricingMode = if (_pricingMode.value == "hourly") "hourly" else "fixed"
        val hourlyRate = _hourlyRateRub.value ?: 0.0
        val employee = _assignedEmployee.value ?: ""
        val serviceCode = (_serviceTypeCode.value ?: "").trim()
        val serviceName = (_serviceTypeName.value ?: "").trim()
        val estimateMethod = _estimateMethod.value ?: ""
        val workItems = _workItems.value ?: emptyList()

        // Drafts skip all checks. Otherwise only the first missing field, in this order, is
        // reported.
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
            // Work items are not required when the estimate comes from "pdr_constructor".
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
            // Both pricing modes report a missing price as COST: fixed needs cost > 0, hourly
            // needs rate > 0.
            if (pricingMode == "fixed" && cost <= 0.0) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.COST)
                return
            }
            if (pricingMode == "hourly" && hourlyRate <= 0.0) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.COST)
                return
            }
        }

        viewModelScope.launch {
            val editId = editRequestId
            // Editing a request that no longer exists reports Error before any check runs.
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
            // The start check runs for new requests, for drafts being turned into planned
            // requests, and when the date or time differs from the stored one. Saving an existing
            // planned request with its slot unchanged skips it, so editing other fields does not
            // fail on that slot.
            if (isNewScheduleChosen) {
                val scheduleError = workloadPlanningRepo.planningStartError(dateToSave, time)
                if (scheduleError != null) {
                    _saveResult.value = SaveResult.InvalidSchedule(scheduleError)
                    return@launch
                }
            }

            val shouldValidateCapacity = !isDraft &&
                !skipCapacityWarning &&
                dateToSave.isNotBlank() &&
                time.isNotBlank() &&
                plannedDurationMinutes > 0 &&
                employee.isNotBlank()

            if (shouldValidateCapacity) {
                val impact = workloadPlanningRepo.calculateCapacityPlan(
                    requestedDate = dateToSave,
                    requestedStartTime = time,
                    plannedDurationMinutes = plannedDurationMinutes,
                    assignedEmployee = employee,
                    excludeRequestId = editId
                )
                // A duration that cannot be spread over the work schedule is a hard stop. Not
                // fitting the selected day is only a CapacityWarning, which a later call with
                // skipCapacityWarning = true bypasses. Note that it also bypasses this
                // fullyAllocated check, because the whole block is skipped.
                if (impact != null && !impact.fullyAllocated) {
                    _saveResult.value = SaveResult.InvalidSchedule(
                        "Не удалось распределить плановую длительность по рабочему графику мастерской."
                    )
                    return@launch
                }
                if (impact != null && !impact.fitsSelectedDay) {
                    _saveResult.value = SaveResult.CapacityWarning(impact)
                    return@launch
                }
            }

            // With no client, a draft falls back to a placeholder client. The trailing run block
            // covers getOrCreateDraftPlaceholderClient returning null.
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

            // The selected client can itself be the placeholder, so a non-draft save is rejected
            // here as well as above.
            if (!isDraft && isDraftPlaceholderClient(clientToUse)) {
                _saveResult.value = SaveResult.FieldRequired(RequiredField.CLIENT)
                return@launch
            }

            // Сохраняем автомобиль в гараж клиента, если пользователь ввёл новый
            if (vehicle != null && vehicle!!.vehicleId == 0L && _saveVehicleToGarage.value == true) {
                // vehicleId 0 marks a vehicle not yet stored. The placeholder client never gets a
                // garage entry, so in that case the vehicle stays unsaved and is stored on the
                // request with vehicleId null. This write happens before the conflict check below,
                // so it persists even if the save later stops on a conflict.
                if (!isDraftPlaceholderClient(clientToUse)) {
                    val newId = vehicleRepo.add(clientToUse.clientId, vehicle!!.copy(clientId = clientToUse.clientId))
                    // The row is read back to get the stored values. If it is not found, a local
                    // copy carrying the new id is used instead.
                    val saved = vehicleRepo.getByClient(clientToUse.clientId).find { it.vehicleId == newId }
                    vehicle = saved ?: vehicle!!.copy(vehicleId = newId, clientId = clientToUse.clientId)
                    // Обновляем carMake названием сохранённого автомобиля
                    car = vehicle!!.displayName.takeIf { it.isNotBlank() } ?: car
                    _selectedVehicle.value = vehicle
                    _carMake.value = car
                    // Resetting the flag and holding a nonzero vehicleId together keep a repeated
                    // save from adding the same vehicle twice.
                    _saveVehicleToGarage.value = false
                }
            }

            // В серверном режиме синхронизируем автомобили, если автомобиль уже сохранён
            val assignedEmployeeValue = _assignedEmployee.value ?: ""
            if (UserSession.isServerMode(app) && vehicle?.vehicleId != null && vehicle!!.vehicleId > 0L) {
                // Sync failures are swallowed so the request save still proceeds offline or on
                // error.
                runCatching {
                    vehicleRepo.syncWithServer(ApiClient.get(app), app, clientRepo)
                }
            }

            // plannedDays receives plannedDurationMinutes, or 0 for a draft missing a date or
            // time. Hourly mode stores estimatedCost as 0.
            val req = RepairRequest(
                clientId           = clientToUse.clientId,
                carMake            = car,
                vehicleId          = vehicle?.vehicleId?.takeIf { it > 0L },
                carCatalogId       = vehicle?.catalogEntryId,
                vehicleBrandName   = vehicle?.makeName ?: "",
                vehicleModelName   = vehicle?.modelName ?: "",
                vehicleYear        = vehicle?.vehicleYear,
                vehicleBodyType    = vehicle?.bodyType ?: "",
                clientCarMake      = car,
                assignedEmployee   = assignedEmployeeValue,
                damageDescription = desc,
                scheduledDate      = dateToSave,
                scheduledTimeSlot  = time,
                plannedDays        = if (isDraft && (dateToSave.isBlank() || time.isBlank())) 0 else plannedDurationMinutes,
                status             = if (isDraft) RequestStatus.DRAFT else RequestStatus.PLANNED,
                estimatedCost      = if (pricingMode == "hourly") 0.0 else (_estimatedCost.value ?: 0.0),
                pricingMode        = pricingMode,
                hourlyRate         = hourlyRate,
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
                // Runs after the capacity check. excludeId keeps an edited request from
                // conflicting with itself.
                val conflictIds = workloadPlanningRepo.checkConflicts(
                    api = ApiClient.get(app),
                    context = app,
                    date = dateToSave,
                    startTime = time,
                    durationMinutes = plannedDurationMinutes,
                    technologist = assignedEmployeeValue,
                    excludeId = editId
                )
                if (conflictIds.isNotEmpty()) {
                    _saveResult.value = SaveResult.PlanningConflict(conflictIds)
                    return@launch
                }
            }

            if (editId == null) {
                // Создание новой заявки
                val requestNumber = if (isDraft) 0 else requestRepo.getNextRequestNumber()
                val draftNumber = if (isDraft) requestRepo.getNextDraftNumber() else 0
                val reqToSave = req.copy(
                    requestNumber = requestNumber,
                    draftNumber = draftNumber,
                    createdAt = java.time.LocalDateTime.now()
                        .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))
                )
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
                // The row is re-read so the callbacks receive it as stored. A missing row reports
                // Error.
                val request = requestRepo.getById(newId) ?: run {
                    _saveResult.value = SaveResult.Error
                    return@launch
                }
                // Creation history is logged only when there is a car name.
                if (req.carMake.isNotBlank()) {
                    historyRepo.logCreated(newId, req.carMake, req.scheduledDate, req.scheduledTimeSlot)
                }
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
                persistWorkPhotos(newId, emptyList())

                if (UserSession.isServerMode(app)) {
                    requestRepo.syncPendingById(
                        newId,
                        ApiClient.get(app),
                        app,
                        clientRepo
                    )
                }
                requestWorkRepo.pushPending(ApiClient.get(app))
                uploadPendingPhotosAfterSave()
                // Alarms and the SMS fire only for non-drafts. Edits schedule alarms but never
                // send the SMS.
                if (!isDraft) {
                    scheduleAlarms(request)
                    sendSmsReminder(request, clientToUse)
                }
                _saveResult.value = SaveResult.Success(newId)
            } else {
                // Редактирование существующей заявки
                val oldReq = existingRequest ?: return@launch

                // Вычисляем используемую стоимость
                val usedCost = if (pricingMode == "hourly") {
                    // В почасовом режиме сумма не используется
                    0.0
                } else {
                    (_estimatedCost.value ?: oldReq.estimatedCost)
                }

                // Оставляем DRAFT черновиком,
                // но заявку, созданную из черновика, переводим в PLANNED.
                val nextStatus = when {
                    isDraft -> RequestStatus.DRAFT
                    // Saving a draft as non-draft promotes it to PLANNED. Any other status, for
                    // example DONE, is kept.
                    oldReq.status == RequestStatus.DRAFT -> RequestStatus.PLANNED
                    else -> oldReq.status
                }

                // For drafts, a null cost falls back to the stored one. Source, zones and body
                // type likewise fall back to the stored values when null.
                val updated = oldReq.copy(
                    clientId        = clientToUse.clientId,
                    carMake         = car,
                    vehicleId       = vehicle?.vehicleId?.takeIf { it > 0L },
                    carCatalogId    = vehicle?.catalogEntryId,
                    vehicleBrandName = vehicle?.makeName ?: "",
                    vehicleModelName = vehicle?.modelName ?: "",
                    vehicleYear     = vehicle?.vehicleYear,
                    vehicleBodyType = vehicle?.bodyType ?: "",
                    clientCarMake   = car,
                    damageDescription = desc,
                    scheduledDate   = dateToSave,
                    scheduledTimeSlot = time,
                    plannedDays     = if (isDraft && (dateToSave.isBlank() || time.isBlank())) 0 else plannedDurationMinutes,
                    status          = nextStatus,
                    estimatedCost   = usedCost,
                    prepaymentAmount = _prepaymentAmount.value ?: 0.0,
                    prepaymentDate  = _prepaymentDate.value,
                    prepaymentMethod = _prepaymentMethod.value ?: "",
                    prepaymentNote  = _prepaymentNote.value ?: "",
                    pricingMode     = pricingMode,
                    hourlyRate      = hourlyRate,
                    source          = _source.value?.trim() ?: oldReq.source,
                    serviceTypeCode = serviceCode,
                    serviceTypeName = serviceName,
                    estimateMethod  = estimateMethod,
                    selectedZoneIds = _selectedZoneIds.value ?: oldReq.selectedZoneIds,
                    bodyType        = _bodyType.value ?: oldReq.bodyType,
                    assignedEmployee = assignedEmployeeValue
                )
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
                requestWorkRepo.pushPending(ApiClient.get(app))

                // История изменений (только полей автомобиля и описания)
                val changes = mutableMapOf<String, Pair<String?, String?>>()
                // Only non-blank new values are logged, so clearing a field leaves no history
                // entry.
                if (oldReq.carMake != car && car.isNotBlank())
                    changes["Автомобиль"] = Pair(oldReq.carMake, car)
                if (oldReq.damageDescription != desc && desc.isNotBlank())
                    changes["Описание"] = Pair(oldReq.damageDescription, desc)
                if (changes.isNotEmpty()) historyRepo.logEdited(editId, changes)
                // A schedule change is logged only when both the new date and time are set.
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
                val selectedUris = _photos.value?.map { it.toString() } ?: emptyList()
                // Only photos that were present when editing started and have since been
                // deselected are deleted, both the row and the file. Photos stored in the meantime
                // are never removed here.
                currentPhotoUris.filter { existingPhoto ->
                    existingPhoto.photoUri in loadedPhotoUrisForEdit &&
                    existingPhoto.photoUri !in selectedUris
                }.forEach { removedPhoto ->
                    photoRepo.delete(removedPhoto)
                    PhotoFileHelper.deleteFile(removedPhoto.photoUri)
                }
                val persistedUris = currentPhotoUris.map { it.photoUri }.toSet()
                // Only URIs not already stored are inserted, so re-saving does not duplicate photo
                // rows.
                selectedUris.filter { it !in persistedUris }.forEach { newUri ->
                    photoRepo.insert(DamagePhoto(requestId = editId, photoUri = newUri))
                }
                // currentPhotoUris is the snapshot taken before the deletions above, so it still
                // includes removed photos.
                persistWorkPhotos(editId, currentPhotoUris)
                uploadPendingPhotosAfterSave()

                // Обновляем напоминание (не создаём для завершённых / отменённых)
                val terminalStatuses = setOf(RequestStatus.DONE, RequestStatus.CLOSED, RequestStatus.CANCELLED)
                // Terminal requests get no new alarm.
                if (!isDraft && updated.status !in terminalStatuses) {
                    scheduleAlarms(updated)
                }
                _saveResult.value = SaveResult.Success(editId)
            }
        }
    }
}
