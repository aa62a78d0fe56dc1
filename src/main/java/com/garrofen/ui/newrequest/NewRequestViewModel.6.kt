package com.garrofen.ui.newrequest

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.DamagePhotoRepository
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.util.PhotoFileHelper
import com.garrofen.util.UserSession
import java.time.LocalDate
import kotlinx.coroutines.launch

class NewRequestViewModel(private val app: Application) : ViewModel() {

    private var editRequestId: Long? = null

    private val requestRepo = RepairRequestRepository.getInstance(app)
    private val clientRepo  = ClientRepository.getInstance(app)
    private val photoRepo   = DamagePhotoRepository.getInstance(app)

    private var loadedWorkPhotoIdsForEdit: Set<Long> = emptySet()
    private val _assignedEmployee = MutableLiveData<String?>()

    private val _selectedClient = MutableLiveData<Client?>()
    private val _selectedVehicle = MutableLiveData<ClientVehicle?>()

    private val _carMake = MutableLiveData("")
    private val _damageDescription = MutableLiveData<String?>()

    private val _selectedDate = MutableLiveData(LocalDate.now().toString())
    private val _selectedTimeSlot = MutableLiveData("")
    private val _plannedDurationMinutes = MutableLiveData(30)
    private val _pricingMode = MutableLiveData("fixed")
    private val _hourlyRateRub = MutableLiveData(0.0)
    private val _serviceTypeCode = MutableLiveData<String?>()
    private val _serviceTypeName = MutableLiveData<String?>()

    private val _estimateMethod = MutableLiveData("")
    private val _workItems    = MutableLiveData<List<RequestWorkItem>?>()

    private val _workPhotos   = MutableLiveData<List<DamagePhoto>>(emptyList())

    private val _saveResult      = MutableLiveData<SaveResult?>()

    // ── Methods ───────────────────────────────────────────────────────────────

    fun clearSaveResult() { _saveResult.value = null }

    // In server mode, makes sure the edited request exists on the server before its photos are uploaded.
    private suspend fun uploadPendingPhotosAfterSave() {
        if (!UserSession.isServerMode(app)) return
        val api = ApiClient.get(app)
        val id = editRequestId
        // The photo upload below resolves each local request id to a server id and gets 0 when
        // none is known, so the edited request is synced first if it has no server id yet.
        if (id != null && (requestRepo.getServerIdByLocalId(id) ?: 0L) == 0L) {
            requestRepo.syncPendingById(id, api, app, clientRepo)
        }
        photoRepo.uploadPendingPhotos(api, app) { localRequestId ->
            requestRepo.getServerIdByLocalId(localRequestId) ?: 0L
        }
    }

    // Deletes work photos removed while editing and inserts the newly added ones (photoId == 0).
    private suspend fun persistWorkPhotos(requestId: Long, currentInDb: List<DamagePhoto>) {
        val targetWorkPhotos = _workPhotos.value.orEmpty()
        // Drafts have photoId 0, so only already-saved photos count as kept.
        val desiredWorkIds = targetWorkPhotos.map { it.photoId }.filter { it > 0 }.toSet()

        // Only non-general photos that were loaded for this edit and are no longer in the list get
        // deleted; general photos and photos not loaded here are never touched.
        currentInDb
            .filter {
                it.photoStage != "general" &&
                    loadedWorkPhotoIdsForEdit.contains(it.photoId) &&
                    it.photoId !in desiredWorkIds
            }
            .forEach { toRemove ->
                photoRepo.delete(toRemove)
                // The stored file is removed only after its database row has been deleted.
                PhotoFileHelper.deleteFile(toRemove.photoUri)
            }

        // Only drafts are inserted, bound to the saved request; photos that already have an id are
        // left as they are.
        targetWorkPhotos
            .filter { it.photoId == 0L }
            .forEach { draft ->
                photoRepo.insert(draft.copy(requestId = requestId))
            }
    }

    fun forceSave(
        scheduleAlarms: (RepairRequest) -> Unit,
        sendSmsReminder: (RepairRequest, Client) -> Unit
    ) {
        val client = _selectedClient.value ?: return
        val selectedVehicle = _selectedVehicle.value
        // The vehicle's display name wins; the typed make is used only when no vehicle is selected
        // or its name is blank.
        val carMake = selectedVehicle?.displayName?.trim().orEmpty().ifBlank { _carMake.value?.trim().orEmpty() }
        // Saving stops silently when the client, description, date or time slot is null; an empty
        // time slot still goes through.
        val damage = _damageDescription.value?.trim() ?: return
        val date = _selectedDate.value ?: return
        val timeSlot = _selectedTimeSlot.value ?: return
        // A missing duration becomes 5; anything below 5 is raised to 5.
        val plannedDurationMinutes = (_plannedDurationMinutes.value ?: 0).coerceAtLeast(5)
        // Any value other than "hourly", null included, is saved as "fixed".
        val pricingMode = when (_pricingMode.value) { "hourly" -> "hourly"; else -> "fixed" }
        val hourlyRateRub = _hourlyRateRub.value ?: 0.0
        val employee = _assignedEmployee.value ?: ""
        val serviceCode = _serviceTypeCode.value.orEmpty().trim()
        val serviceName = _serviceTypeName.value.orEmpty().trim()
        val estimate = _estimateMethod.value ?: ""
        val currentWorks = _workItems.value.orEmpty()

        // All inputs are read before the coroutine starts, so edits made while it runs do not
        // reach this save.
        viewModelScope.launch {
            forceSaveRequest(
                selectedVehicle = selectedVehicle,
                vm = this@NewRequestViewModel,
                client = client,
                carMake = carMake,
                pricingMode = pricingMode,
                damage = damage,
                date = date,
                timeSlot = timeSlot,
                plannedDurationMinutes = plannedDurationMinutes,
                hourlyRateRub = hourlyRateRub,
                serviceCode = serviceCode,
                serviceName = serviceName,
                estimate = estimate,
                employee = employee,
                currentWorks = currentWorks,
                scheduleAlarms = scheduleAlarms,
                sendSmsReminder = sendSmsReminder
            )
        }
    }

    // ── RequiredField ─────────────────────────────────────────────────────────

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
}
