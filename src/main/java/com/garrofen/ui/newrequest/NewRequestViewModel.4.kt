package com.garrofen.ui.newrequest

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientInput
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.ClientVehicleRepository
import com.garrofen.data.repository.PlanningAvailabilityInfo
import com.garrofen.data.repository.PlanningCapacityPlan
import com.garrofen.data.repository.PlanningDayLoad
import com.garrofen.data.repository.WorkloadPlanningRepository
import com.garrofen.util.PhotoFileHelper
import java.time.LocalDate
import kotlinx.coroutines.launch

// This file shows part 4 of 7 of the NewRequestViewModel class. This part holds the
// planning capacity, day load and availability lookups, the photo add and remove
// actions, the zone and body type setters, and the creation and selection of clients
// and their vehicles. It uses these members declared in other parts:
//   fun selectClient(client: Client)
//   fun selectVehicle(vehicle: ClientVehicle)
class NewRequestViewModel(
    private val app: Application,
    private val clientRepo: ClientRepository,
    private val vehicleRepo: ClientVehicleRepository,
    private var editRequestId: Long?
) : ViewModel() {
    private val workloadPlanningRepo = WorkloadPlanningRepository(app)

    // ── Mutable step fields ───────────────────────────────────────────────────
    private val _selectedDate        = MutableLiveData("")
    private val _selectedTimeSlot    = MutableLiveData("")
    private val _plannedDurationMinutes = MutableLiveData(0)
    private val _assignedEmployee    = MutableLiveData("")
    private val _photos              = MutableLiveData<List<Uri>>(emptyList())
    private val _selectedZoneIds     = MutableLiveData("")
    private val _bodyType            = MutableLiveData("")

    /**
     * Passing editRequestId keeps the request being edited from counting against its own capacity.
     */
    suspend fun calculateCurrentCapacityPlan(): PlanningCapacityPlan {
        return workloadPlanningRepo.calculateCapacityPlan(
            date = _selectedDate.value.orEmpty(),
            timeSlot = _selectedTimeSlot.value.orEmpty(),
            timeSlotDurationMinutes = _plannedDurationMinutes.value ?: 0,
            assignedEmployee = _assignedEmployee.value.orEmpty(),
            excludingRequestId = editRequestId
        )
    }

    suspend fun planningDayLoad(date: String): PlanningDayLoad {
        return workloadPlanningRepo.planningDayLoad(
            date = date,
            assignedEmployee = _assignedEmployee.value.orEmpty(),
            excludingRequestId = editRequestId
        )
    }

    suspend fun planningCurrentAvailability(): PlanningAvailabilityInfo {
        return workloadPlanningRepo.planningAvailability(
            date = _selectedDate.value.orEmpty(),
            slot = _selectedTimeSlot.value,
            assignedEmployee = _assignedEmployee.value.orEmpty(),
            excludingRequestId = editRequestId
        )
    }

    fun addPhoto(uri: Uri) {
        viewModelScope.launch {
            val localUri = PhotoFileHelper.ensureLocalUri(app, uri)
            val list = _photos.value.orEmpty()
            // Duplicates are checked on the URI returned by ensureLocalUri, so removePhoto must
            // receive that URI, not the one originally picked.
            if (localUri !in list) {
                _photos.value = list + localUri
            }
        }
    }

    fun removePhoto(uri: Uri) {
        viewModelScope.launch {
            _photos.value = _photos.value.orEmpty() - uri
        }
    }

    fun setSelectedZoneIds(ids: String) { _selectedZoneIds.value = ids }
    fun setBodyType(type: String) { _bodyType.value = type }

    /** Create new client, assign to form, optionally add primary vehicle. */
    fun createAndSelectClient(fullName: String, phone: String,
                              vehicle: ClientVehicle? = null,
                              onDone: (Client?) -> Unit) =
        createAndSelectClient(ClientInput(fullName = fullName, phoneNumber = phone), vehicle, onDone)

    fun createAndSelectClient(
        input: ClientInput,
        vehicle: ClientVehicle? = null,
        onDone: (Client?) -> Unit
    ) {
        viewModelScope.launch {
            // A client with the same phone is reused rather than inserted again, so the given name
            // and vehicle are ignored on this path.
            val existing = clientRepo.findDuplicateByPhone(input.phoneNumber)
            if (existing != null) {
                selectClient(existing)
                val vehicles = vehicleRepo.getByClient(existing.clientId)
                // Prefers the primary vehicle, falls back to the first one, and selects no vehicle
                // when the client has none.
                vehicles.firstOrNull { it.isPrimary }?.let { selectVehicle(it) }
                    ?: vehicles.firstOrNull()?.let { selectVehicle(it) }
                onDone(existing)
                return@launch
            }

            val carModel = vehicle?.displayName?.trim().orEmpty()
            val newClient = Client(
                fullName = input.normalizedName,
                phoneNumber = input.phoneNumber.trim(),
                carModel = carModel,
                createdAt = LocalDate.now().toString()
            ).withInput(input)
            val newId = clientRepo.insert(newClient)
            // Re-reads the inserted row so the selected client carries the stored id; if it cannot
            // be read back, onDone gets null and nothing is selected.
            val created = clientRepo.getById(newId)
            if (created == null) { onDone(null); return@launch }
            selectClient(created)
            // The vehicle is stored only when its display name is non-blank, always as primary and
            // bound to the new client's id.
            if (vehicle != null && carModel.isNotBlank()) {
                val vId = vehicleRepo.add(created.clientId,
                    vehicle.copy(clientId = created.clientId, isPrimary = true))
                // Select the new vehicle
                val vehicles = vehicleRepo.getByClient(created.clientId)
                // Selects the stored row whose id matches the one returned by add, not the
                // passed-in object.
                vehicles.firstOrNull { it.vehicleId == vId }?.let { selectVehicle(it) }
            }
            onDone(created)
        }
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private fun isDraftPlaceholderClient(client: Client?): Boolean =
        client != null && client.fullName == "Без клиента" &&
            client.phoneNumber.isBlank()

    private suspend fun getOrCreateDraftPlaceholderClient(): Client =
        clientRepo.getOrCreateDraftPlaceholderClient()

}
