package com.garrofen.ui.clients

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientInput
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.ClientVehicleRepository
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.util.UserSession
import java.time.LocalDate
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

class ClientsViewModel(
    private val repo: ClientRepository,
    private val requestRepo: RepairRequestRepository? = null,
    private val vehicleRepo: ClientVehicleRepository,
    private val app: Application
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")

    @OptIn(ExperimentalCoroutinesApi::class)
    val clients: LiveData<List<Client>> = _searchQuery
        .flatMapLatest { query -> repo.searchClients(query) }
        .asLiveData()

    fun setSearchQuery(query: String) {
        viewModelScope.launch {
            // StateFlow drops a value equal to the current one, so repeating the same query does
            // not restart the search.
            _searchQuery.emit(query)
        }
    }

    /**
     * Agrega un cliente verificando duplicados por teléfono.
     * Si encuentra un cliente existente con el mismo teléfono, lo retorna
     * como duplicado sin insertar nada.
     * Si se provee un nombre de vehículo, lo registra en el historial de vehículos.
     */
    fun addClient(
        input: ClientInput,
        vehicle: ClientVehicle? = null,
        onResult: (AddClientResult) -> Unit
    ) {
        viewModelScope.launch {
            // Verificar duplicado por teléfono
            val existing = repo.findDuplicateByPhone(input.phoneNumber)
            // On a duplicate phone nothing is inserted and no sync runs.
            if (existing != null) {
                onResult(AddClientResult.Duplicate(existing))
                return@launch
            }

            // No duplicado → insertar
            val vehicleName = vehicle?.displayName?.trim().orEmpty()
            val client = Client(
                fullName = input.normalizedName,
                phoneNumber = input.phoneNumber.trim(),
                carMake = vehicleName,
                createdAt = LocalDate.now().toString()
            ).withInput(input)
            val id = repo.insert(client)
            // Registrar el vehículo en el historial como principal
            if (vehicle != null && vehicleName.isNotBlank()) {
                // The vehicle gets the new client id and is stored as primary only when its
                // trimmed name is non-blank.
                vehicleRepo.add(id, vehicle.copy(clientId = id, isPrimary = true))
            }
            // En MODO SERVIDOR, re-sincronizar clientes y vehículos
            if (UserSession.isServerMode(app)) {
                val api = ApiClient.get(app)
                // Sync failures are swallowed, so the local insert still reports Success offline.
                // Clients sync before vehicles because vehicle sync takes the client repo.
                runCatching { repo.syncWithServer(api, app) }
                runCatching { vehicleRepo.syncWithServer(api, app, repo) }
            }
            onResult(AddClientResult.Success(id))
        }
    }

    /** Variante con nombre, teléfono y vehículo. */
    fun addClient(fullName: String, phone: String, vehicle: ClientVehicle? = null, onResult: (AddClientResult) -> Unit) {
        addClient(
            ClientInput(fullName = fullName, phoneNumber = phone),
            vehicle,
            onResult
        )
    }

    fun deleteClient(client: Client) {
        viewModelScope.launch {
            repo.delete(client, ApiClient.get(app), app)
        }
    }

    /**
     * En MODO SERVIDOR vuelve a bajar las listas desde la API.
     * En MODO LOCAL solo invoca onComplete.
     */
    fun syncData(onComplete: (() -> Unit)? = null) {
        // In local mode onComplete runs at once on the caller's thread, not in a coroutine.
        if (!UserSession.isServerMode(app)) {
            onComplete?.invoke()
            return
        }
        viewModelScope.launch {
            // The finally block runs onComplete even if ApiClient.get throws; each sync step is
            // isolated so one failure does not skip the rest.
            try {
                val api = ApiClient.get(app)
                runCatching { repo.syncWithServer(api, app) }
                runCatching { vehicleRepo.syncWithServer(api, app, repo) }
                // requestRepo is optional; when null, repair requests are not synced.
                runCatching { requestRepo?.syncWithServer(api, app, repo) }
            } finally {
                onComplete?.invoke()
            }
        }
    }
}
