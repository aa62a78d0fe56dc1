package com.garrofen.ui.newrequest

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrofen.App
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.data.repository.ClientRepository
import kotlinx.coroutines.launch

class NewRequestViewModel : ViewModel() {

    private val clientRepo = ClientRepository(App.db.clientDao())

    // если редактирование — id существующей заявки
    var editRequestId: Long? = null

    private val _selectedDate = MutableLiveData<String>()
    private val _selectedTimeSlot = MutableLiveData<String>()
    private val _plannedDurationMinutes = MutableLiveData(60)
    private val _source = MutableLiveData(REQUEST_SOURCE_MANUAL)
    private val _serviceTypeCode = MutableLiveData<String?>(null)
    private val _serviceTypeName = MutableLiveData<String?>(null)
    private val _estimateMethod = MutableLiveData(ESTIMATE_METHOD_MANUAL)
    private val _estimatedCost = MutableLiveData(0.0)
    private val _prepaymentAmount = MutableLiveData(0.0)
    private val _prepaymentDate = MutableLiveData<String?>(null)
    private val _prepaymentMethod = MutableLiveData("")
    private val _prepaymentNote = MutableLiveData("")
    private val _pricingMode = MutableLiveData(PRICING_MODE_FIXED)
    private val _hourlyRateRub = MutableLiveData(0.0)
    private val _workItems = MutableLiveData<List<RequestWorkItem>>(emptyList())
    private val _workPhotos = MutableLiveData<List<DamagePhoto>>(emptyList())
    private val _assignedEmployee = MutableLiveData("")

    fun setAssignedEmployee(phone: String) {
        _assignedEmployee.value = phone
    }
    private val _selectedClient = MutableLiveData<Client?>(null)
    private val _selectedVehicle = MutableLiveData<ClientVehicle?>(null)
    private val _saveVehicleToGarage = MutableLiveData(true)
    private val _carMake = MutableLiveData("")
    // Список всех клиентов
    val allClients = App.db.clientDao().getAll()

    val selectedClient: LiveData<Client?> = _selectedClient
    val selectedVehicle: LiveData<ClientVehicle?> = _selectedVehicle
    val saveVehicleToGarage: LiveData<Boolean> = _saveVehicleToGarage
    val carMake: LiveData<String> = _carMake
    private val _damageDescription = MutableLiveData("")
    val damageDescription: LiveData<String> = _damageDescription

    val selectedDate: LiveData<String> = _selectedDate
    val selectedTimeSlot: LiveData<String> = _selectedTimeSlot
    val plannedDurationMinutes: LiveData<Int> = _plannedDurationMinutes
    val estimatedCost: LiveData<Double> = _estimatedCost
    val prepaymentAmount: LiveData<Double> = _prepaymentAmount
    val prepaymentDate: LiveData<String?> = _prepaymentDate
    val prepaymentMethod: LiveData<String> = _prepaymentMethod
    val prepaymentNote: LiveData<String> = _prepaymentNote
    val pricingMode: LiveData<String> = _pricingMode
    val hourlyRateRub: LiveData<Double> = _hourlyRateRub
    val source: LiveData<String> = _source
    val serviceTypeCode: LiveData<String?> = _serviceTypeCode
    val serviceTypeName: LiveData<String?> = _serviceTypeName
    val estimateMethod: LiveData<String> = _estimateMethod
    val workItems: LiveData<List<RequestWorkItem>> = _workItems
    val workPhotos: LiveData<List<DamagePhoto>> = _workPhotos

    private val _requestNumber = MutableLiveData<Int>()
    val requestNumber: LiveData<Int> = _requestNumber

    private val _photos       = MutableLiveData<List<Uri>>(emptyList())
    val photos: LiveData<List<Uri>> = _photos

    private val _selectedZoneIds = MutableLiveData<String>()
    val selectedZoneIds: LiveData<String> = _selectedZoneIds

    private val _bodyType = MutableLiveData<String>()
    val bodyType: LiveData<String> = _bodyType

    private val _saveResult = MutableLiveData<SaveResult>()
    val saveResult: LiveData<SaveResult> = _saveResult

    // Загружает клиента только если он ещё не выбран
    fun loadClient(clientId: Long) {
        if (_selectedClient.value != null) return
        viewModelScope.launch {
            val client = clientRepo.getById(clientId)
            // A client that is not found leaves the selection unchanged.
            if (client != null) _selectedClient.value = client
        }
    }

    fun selectClient(client: Client) {
        // Selecting the same client again keeps the chosen vehicle.
        val isSameClient = _selectedClient.value?.clientId == client.clientId
        _selectedClient.value = client
        if (!isSameClient) {
            // Clear previous car selection on client change.
            _selectedVehicle.value = null
            _carMake.value = ""
        }
    }
    fun selectVehicle(vehicle: ClientVehicle) {
        val clientId = _selectedClient.value?.clientId
        // The vehicle is rebound to the currently selected client; with no client selected it
        // keeps its own clientId.
        _selectedVehicle.value = vehicle.copy(clientId = clientId ?: vehicle.clientId)
        _carMake.value = vehicle.displayName.ifBlank {
            // When displayName is blank, the label is built from the non-blank parts, and a
            // missing year is skipped.
            listOf(vehicle.makeName, vehicle.modelName, vehicle.vehicleYear?.toString().orEmpty(), vehicle.bodyType)
                .filter { it.isNotBlank() }
                .joinToString(", ")
        }
    }
    fun setSaveVehicleToGarage(enabled: Boolean) { _saveVehicleToGarage.value = enabled }
    fun setCarMake(v: String) {
        _carMake.value = v
        // Text that differs from the selected vehicle's displayName drops the vehicle selection,
        // so a typed make never stays tied to another car.
        if (_selectedVehicle.value?.displayName != v) _selectedVehicle.value = null
    }
    fun setDamageDescription(v: String) { _damageDescription.value = v }
    fun setEstimatedCost(v: Double) { _estimatedCost.value = v }
    /**
     * Negative amounts are stored as 0.
     */
    fun setPrepaymentAmount(v: Double) { _prepaymentAmount.value = v.coerceAtLeast(0.0) }
    /**
     * A blank date is stored as null.
     */
    fun setPrepaymentDate(v: String?) { _prepaymentDate.value = v.takeIf { !it.isNullOrBlank() } }
    fun setPrepaymentMethod(v: String) { _prepaymentMethod.value = v.trim() }
    fun setPrepaymentNote(v: String) { _prepaymentNote.value = v.trim() }
    /**
     * Any value other than "hourly" falls back to "fixed".
     */
    fun setPricingMode(v: String) { _pricingMode.value = if (v == "hourly") "hourly" else "fixed" }
    fun setHourlyRateRub(v: Double) { _hourlyRateRub.value = v.coerceAtLeast(0.0) }
    fun setSource(v: String) { _source.value = v }
    fun setServiceType(code: String, name: String) {
        _serviceTypeCode.value = code.trim()
        _serviceTypeName.value = name.trim()
    }
    fun setEstimateMethod(value: String) { _estimateMethod.value = if (value == "pdr_constructor") "pdr_constructor" else "manual" }
    fun setWorkItems(items: List<RequestWorkItem>) {
        // sortOrder is rewritten to match the list position, so reordering or removing items keeps
        // the order contiguous from 0.
        _workItems.value = items.mapIndexed { index, item -> item.copy(sortOrder = index) }
        if (_estimateMethod.value != "pdr_constructor" && _pricingMode.value != "hourly") {
            // The cost is recomputed only in manual, fixed-price mode, and negative item totals
            // count as zero. For example, totals 1500, -200 and 300 give 1800.
            _estimatedCost.value = items.sumOf { it.totalPrice.coerceAtLeast(0.0) }
        }
    }
    fun removeWorkItem(clientUid: String) {
        val currentItems = _workItems.value.orEmpty()
        // Removal goes through setWorkItems so the remaining items are renumbered and the cost is
        // recalculated.
        setWorkItems(currentItems.filterNot { it.clientUid == clientUid })
        // Photos bound to the removed item are dropped with it.
        _workPhotos.value = _workPhotos.value.orEmpty().filterNot { it.workItemClientUid == clientUid }
    }
    fun addWorkPhoto(uri: Uri, workItemClientUid: String, stage: String) {
        // Any stage other than "before" or "after" is stored as "before".
        val safeStage = if (stage == "before" || stage == "after") stage else "before"
        // A request that has not been saved yet has no id, so photos get requestId 0.
        _workPhotos.value = _workPhotos.value.orEmpty() + DamagePhoto(
            requestId = editRequestId ?: 0L,
            uri = uri.toString(),
            workItemClientUid = workItemClientUid,
            stage = safeStage
        )
    }
    fun removeWorkPhoto(photo: DamagePhoto) {
        _workPhotos.value = _workPhotos.value.orEmpty().filterNot {
            // Saved photos (photoId > 0) are matched by id; unsaved ones are matched by reference
            // identity, so only this exact instance is removed even when others share its id.
            if (photo.photoId > 0L) it.photoId == photo.photoId else it === photo
        }
    }

    fun setTimeSlot(slot: String) { _selectedTimeSlot.value = slot }
    fun setDate(date: String) { _selectedDate.value = date }
    fun setPlannedDurationMinutes(value: Int) {
        // The duration is clamped to the range from 5 minutes to one week (7 * 24 * 60 = 10080).
        // For example, 0 becomes 5.
        _plannedDurationMinutes.value = value.coerceIn(5, 7 * 24 * 60)
    }

}
