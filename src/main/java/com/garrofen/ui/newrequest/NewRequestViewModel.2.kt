package com.garrofen.ui.newrequest

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.DamagePhotoRepository
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.data.repository.RequestWorkRepository
import com.garrofen.util.WorkshopProfilePrefs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class NewRequestViewModel(
    private val requestRepo: RepairRequestRepository,
    private val clientRepo: ClientRepository,
    private val photoRepo: DamagePhotoRepository,
    private val requestWorkRepo: RequestWorkRepository,
) : ViewModel() {

    // ── Edit mode ──
    private var editRequestId: Long? = null
    val isEditMode: Boolean get() = editRequestId != null

    /** Original data loaded from DB */
    private var originalEditRequest: RepairRequest? = null
    private var originalEditClient: Client? = null
    var loadedPhotoUrisForEdit: Set<String>? = null
        private set
    /** Work item photo IDs that existed before editing */
    private var loadedWorkPhotoIdsForEdit: Set<Long>? = null
    /** Request work items as loaded from the DB */
    private var originalEditWorkItems: List<RequestWorkItem> = emptyList()

    /** Hail matrix applied total loaded from DB in edit mode */
    var loadedHailMatrixAppliedTotal: Double = 0.0
        private set

    /** Guard: the edit data is loaded only once */
    private var isDataLoaded = false

    private val _editDataReady = androidx.lifecycle.MutableLiveData<Boolean>(false)

    fun loadForEdit(requestId: Long) {
        // The flag is set before the coroutine starts, so a repeated call never reloads and
        // overwrites values the user has already changed. It stays set even if the request turns
        // out to be missing.
        if (isDataLoaded) return
        isDataLoaded = true
        editRequestId = requestId

        viewModelScope.launch {
            val r = requestRepo.getById(requestId)
            val c = r?.let { clientRepo.getById(it.clientId) }
            // A missing request leaves edit mode on but never sets _editDataReady, so observers
            // keep waiting.
            if (r == null) {
                return@launch
            }
            originalEditRequest = r
            originalEditClient = c

        // Each field is filled from the database only while it is still empty or at its default,
        // so user input made before loading finishes wins.
        if (_selectedClient.value == null) {
            _selectedClient.value = c
        }
        if (_carMake.value.isNullOrBlank()) {
            _carMake.value = r.vehicleDisplayName.ifBlank { r.carMake }
        }
        if (_selectedVehicle.value == null && r.vehicleDisplayName.isNotBlank()) {
            // With no clientVehicleId the vehicle gets id 0, and it counts as freeform when the
            // request has no catalog entry.
            _selectedVehicle.value = com.garrofen.data.entity.ClientVehicle(
                id = r.clientVehicleId ?: 0,
                clientId = r.clientId,
                catalogEntryId = r.vehicleCatalogEntryId,
                brand = r.vehicleMake,
                model = r.vehicleModel,
                year = r.vehicleYear,
                bodyType = r.vehicleBodyType,
                displayName = r.vehicleDisplayName.ifBlank { r.carMake },
                isFreeform = r.vehicleCatalogEntryId == null
            )
        }
        if (_damageDescription.value.isNullOrBlank()) {
            _damageDescription.value = r.damageDescription
        }
        if (_source.value.isNullOrBlank()) {
            _source.value = r.source
        }
        if (_serviceTypeCode.value.isNullOrBlank()) {
            _serviceTypeCode.value = WorkshopProfilePrefs.normalizeDirectionCode(r.serviceTypeCode)
        }
        if (_serviceTypeName.value.isNullOrBlank()) {
            _serviceTypeName.value = WorkshopProfilePrefs.directionDisplayName(
                r.serviceTypeCode,
                r.serviceTypeName
            )
        }
        // The estimate method, work items, duration, pricing mode, hourly rate and assignee are
        // always replaced, unlike the guarded fields.
        _estimateMethod.value = r.estimateMethod.ifBlank { "manual" }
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
        _plannedDurationMinutes.value = r.plannedDurationMinutes
        // Keep the hail matrix applied total, never negative
        loadedHailMatrixAppliedTotal = r.hailMatrixAppliedTotal.coerceAtLeast(0.0)
        // For example, a stored cost of 12000 with a 3000 matrix total shows 9000. A 15000 matrix
        // total shows 0.
        if (_estimatedCost.value == 0.0) {
            // Hourly requests keep the cost at zero; fixed ones get the cost
            // without the hail matrix total.
            _estimatedCost.value = if (r.pricingMode == "hourly") 0.0
                else (r.estimatedCost - loadedHailMatrixAppliedTotal).coerceAtLeast(0.0)
        }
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
        _pricingMode.value = r.pricingMode.ifBlank { "fixed" }
        _hourlyRateRub.value = r.hourlyRateRub
        if (_selectedZoneIds.value.isNullOrBlank()) {
            _selectedZoneIds.value = r.selectedZoneIds
        }
        // "SEDAN" is treated as the untouched default, so only that value is replaced.
        if (_bodyType.value == "SEDAN") {
            _bodyType.value = r.bodyType
        }
            _assignedEmployee.value = r.assignedTo
            if (_requestNumber.value == 0) {
                _requestNumber.value = r.requestNumber
            }

            // Load photos only if none are set yet
            if (_photos.value.isNullOrEmpty()) {
            // first() takes a single snapshot of the photo flow instead of collecting later
            // updates.
            val photos = photoRepo.getPhotosForRequest(requestId).first()
            // Split general photos from work photos
            val generalPhotos = photos.filter { it.photoStage == "general" }
            val workPhotos = photos.filter { it.photoStage != "general" }
            // This keeps the general photo URIs as loaded, so they can later be compared with the
            // edited set.
            loadedPhotoUrisForEdit = generalPhotos.map { it.photoUri }.toSet()
            // Work photo IDs as loaded, positive ones only
            loadedWorkPhotoIdsForEdit = workPhotos.map { it.photoId }.filter { it > 0 }.toSet()
            _photos.value = generalPhotos.map { Uri.parse(it.photoUri) }
            _workPhotos.value = workPhotos
        }

        // This is set last, so observers see every field already filled.
        _editDataReady.value = true
        }
    }
}
