/*
 * Backs a client profile screen. One client id, set by load, drives every observed stream through
 * switchMap, so nothing emits until load is called. The client, its vehicles, its repair requests
 * and their per-status counts all come from repository flows. The requests also include those of
 * other client records that share its normalized phone, or, when it has no phone, its trimmed
 * lowercase name among phoneless clients. Vehicle edits and profile saves run in viewModelScope
 * and then bring the client's carMake in line with the chosen vehicle, while save outcomes stay in
 * saveResult until clearSaveResult resets them.
 */
package com.garrofen.ui.clientprofile

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientInput
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.ClientVehicleRepository
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.util.PhoneUtils
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class ClientProfileViewModel(
    private val clientRepo: ClientRepository,
    private val requestRepo: RepairRequestRepository,
    private val vehicleRepo: ClientVehicleRepository,
) : ViewModel() {

    /**
     * Holds the loaded client id. Each switchMap below restarts its source when a new id arrives,
     * so calling load again swaps every stream at once.
     */
    private val _clientId = MutableLiveData<Long>()

    /**
     * Filters the full client list instead of fetching one row, so changes to this client made
     * elsewhere reach the screen. It emits null when the id is absent, for example after deletion.
     */
    val client: LiveData<Client?> = _clientId.switchMap { id ->
        clientRepo.allClients
            .asLiveData()
            .map { it.firstOrNull { c -> c.clientId == id } }
    }

    val vehicles: LiveData<List<ClientVehicle>> = _clientId.switchMap { id ->
        vehicleRepo.observeByClient(id).asLiveData()
    }

    /** Заявки клиента и его дублей (совпадение по телефону, а без телефона — по ФИО) */
    val requests: LiveData<List<RepairRequest>> = _clientId.switchMap { id ->
        combine(clientRepo.allClients, requestRepo.allRequests) { clients, requests ->
            val currentClient = clients.firstOrNull { it.clientId == id }
            // Starts with the requested id itself, so the client's own requests are kept even when
            // its row is missing or has neither phone nor name.
            val relatedClientIds = linkedSetOf(id)
            if (currentClient != null) {
                val currentPhone = PhoneUtils.normalizeForCompare(currentClient.phoneNumber)
                val currentName = currentClient.fullName.trim().lowercase()
                // If the current phone normalizes to a non-blank value, any client with the same
                // normalized phone is linked whatever its name. If the current phone is blank, a
                // name such as " Name Surname" matches "name surname" only on clients that also
                // lack a phone. The current client matches itself, which the set absorbs.
                clients.forEach { candidate ->
                    val samePhone = currentPhone.isNotBlank() && PhoneUtils.normalizeForCompare(candidate.phoneNumber) == currentPhone
                    val sameName = currentPhone.isBlank() && currentName.isNotBlank() && candidate.phoneNumber.isBlank() &&
                        candidate.fullName.trim().lowercase() == currentName
                    if (samePhone || sameName) {
                        relatedClientIds.add(candidate.clientId)
                    }
                }
            }
            // Recomputed whenever either the clients flow or the requests flow emits.
            requests.filter { it.clientId in relatedClientIds }
        }.asLiveData()
    }

    /** Статистика заявок клиента по статусам */
    val stats: LiveData<ClientStats> = requests.map { list ->
        ClientStats(
            total      = list.size,
            planned    = list.count { it.status == RequestStatus.PLANNED },
            inProgress = list.count { it.status == RequestStatus.IN_PROGRESS },
            done       = list.count { it.status == RequestStatus.DONE },
            cancelled  = list.count { it.status == RequestStatus.CANCELLED },
        )
    }

    // ── Редактирование ────────────────────────────────────────────────────

    private val _isEditing = MutableLiveData(false)
    val isEditing: LiveData<Boolean> = _isEditing

    /**
     * Nullable so the screen can reset the result after showing it. LiveData replays its last
     * value to new observers, so an uncleared result would be handled again.
     */
    private val _saveResult = MutableLiveData<SaveResult?>()
    val saveResult: LiveData<SaveResult?> = _saveResult

    fun addVehicle(vehicle: ClientVehicle, onCompleted: (() -> Unit)? = null) {
        // Does nothing before load is called; the vehicle is rebound to the loaded client before
        // it is stored.
        val clientId = _clientId.value ?: return
        viewModelScope.launch {
            vehicleRepo.add(clientId, vehicle.copy(clientId = clientId))
            syncLegacyCarField(clientId)
            onCompleted?.invoke()
        }
    }

    /**
     * Syncs carMake for the vehicle's own clientId, not the loaded id.
     */
    fun setPrimaryVehicle(vehicle: ClientVehicle, onCompleted: (() -> Unit)? = null) {
        viewModelScope.launch {
            vehicleRepo.setPrimary(vehicle)
            syncLegacyCarField(vehicle.clientId)
            onCompleted?.invoke()
        }
    }

    fun deleteVehicle(vehicle: ClientVehicle, onCompleted: (() -> Unit)? = null) {
        viewModelScope.launch {
            vehicleRepo.delete(vehicle)
            syncLegacyCarField(vehicle.clientId)
            onCompleted?.invoke()
        }
    }

    /** Записывает название основного (или первого) автомобиля в поле carMake клиента */
    private suspend fun syncLegacyCarField(clientId: Long) {
        // Exits without writing if the client row no longer exists.
        val client = clientRepo.getById(clientId) ?: return
        val allVehicles = vehicleRepo.getByClient(clientId)
        // Falls back to the first vehicle when none is primary; with no vehicles the value becomes
        // an empty string.
        val primary = allVehicles.firstOrNull { it.isPrimary } ?: allVehicles.firstOrNull()
        val legacyValue = primary?.displayName.orEmpty()
        // Skips the update when carMake already holds this value.
        if (client.carMake != legacyValue) {
            clientRepo.update(client.copy(carMake = legacyValue))
        }
    }

    fun load(clientId: Long) { _clientId.value = clientId }

    fun startEditing()  { _isEditing.value = true }

    fun cancelEditing() { _isEditing.value = false }

    fun saveChanges(
        input: ClientInput,
        newCarMake: String,
        selectedVehicle: ClientVehicle? = null,
    ) {
        // Trims every text field and lowercases the email before validating, so whitespace-only
        // input counts as blank.
        val normalizedInput = input.copy(
            fullName = input.normalizedName,
            phoneNumber = input.phoneNumber.trim(),
            email = input.email.trim().lowercase(),
            contactPerson = input.contactPerson.trim(),
            inn = input.inn.trim(),
            kpp = input.kpp.trim(),
            ogrn = input.ogrn.trim(),
            legalAddress = input.legalAddress.trim(),
            actualAddress = input.actualAddress.trim(),
            bankDetails = input.bankDetails.trim(),
        )
        // Validation errors are posted synchronously and stop the save; the missing-name message
        // depends on isLegalEntity.
        if (normalizedInput.fullName.isBlank()) {
            _saveResult.value = SaveResult.ValidationError(
                if (normalizedInput.isLegalEntity) "Укажите наименование организации"
                else "Укажите ФИО",
            )
            return
        }
        if (normalizedInput.phoneNumber.isBlank()) {
            _saveResult.value = SaveResult.ValidationError("Укажите телефон")
            return
        }
        // Returns silently if the client has not loaded yet; validation errors are still reported
        // before this check.
        val currentClient = client.value ?: return
        viewModelScope.launch {
            val vehicleDisplayName = selectedVehicle?.displayName?.trim().orEmpty()
            // A selected vehicle whose display name is blank is ignored, and newCarMake is used
            // instead.
            if (selectedVehicle != null && vehicleDisplayName.isNotBlank()) {
                val vehicleToSave = selectedVehicle.copy(
                    clientId = currentClient.clientId,
                    displayName = vehicleDisplayName,
                    isPrimary = true,
                )
                // A non-positive vehicleId marks an unsaved vehicle, so it is inserted; otherwise
                // the existing one is updated. Either way it is saved as primary.
                if (vehicleToSave.vehicleId <= 0L) {
                    vehicleRepo.add(currentClient.clientId, vehicleToSave)
                } else {
                    vehicleRepo.update(vehicleToSave)
                }
            }
            // A selected vehicle named " X " gives carMake "X"; with no usable vehicle, carMake is
            // newCarMake trimmed.
            clientRepo.update(
                currentClient.withInput(normalizedInput).copy(
                    carMake = if (vehicleDisplayName.isBlank()) newCarMake.trim() else vehicleDisplayName,
                ),
            )
            // Editing mode ends and Success is posted only after both repository writes have
            // returned.
            _isEditing.value = false
            _saveResult.value = SaveResult.Success
        }
    }

    /** Сохранение только имени, телефона и марки автомобиля */
    fun saveChanges(newName: String, newPhone: String, newCarMake: String) {
        // All other ClientInput fields keep their defaults and no vehicle is selected, so carMake
        // comes from newCarMake.
        saveChanges(ClientInput(fullName = newName, phoneNumber = newPhone), newCarMake)
    }

    fun deleteClient(ctx: Context, onDone: () -> Unit) {
        // Needs the loaded client; onDone runs only after the repository delete returns.
        val c = client.value ?: return
        viewModelScope.launch {
            clientRepo.delete(c, ApiClient.get(ctx), ctx)
            onDone()
        }
    }

    /**
     * Lets the screen reset the result once it has handled it.
     */
    fun clearSaveResult() { _saveResult.value = null }

    /* ── Вложенные типы ── */

    data class ClientStats(
        val total:      Int,
        val planned:    Int,
        val inProgress: Int,
        val done:       Int,
        val cancelled:  Int,
    )

    /**
     * Success carries nothing; ValidationError carries a message to show to the user.
     */
    sealed class SaveResult {
        object Success : SaveResult()
        data class ValidationError(val message: String) : SaveResult()
    }
}
