/*
 * Keeps the local client table in step with the remote API. Local writes set needsSync, and
 * serverId 0 marks a row the server has not got yet. syncWithServer first pulls the server list
 * into rows that have no pending local edits, then pushes each pending row by a create or an
 * update call. A placeholder client, with the fixed name and a blank phone, is hidden from lists
 * and migration, is never sent, and is dropped when pulling.
 */
package com.garrofen.data.repository

import android.content.Context
import com.garrofen.data.api.ApiClientModel
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.CreateClientBody
import com.garrofen.data.api.UpdateClientBody
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.dao.ClientDao
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientTypes
import com.garrofen.util.PhoneUtils
import com.garrofen.util.UserSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ClientRepository(private val dao: ClientDao) {

    /**
     * Every emission from the store is filtered, so the placeholder never shows in the client
     * list.
     */
    val allClients: Flow<List<Client>> = dao.getAllClients().map { list ->
        list.filter { !isDraftPlaceholderClient(it) }
    }

    /**
     * Matching uses the name plus a blank phone only, so a real client saved under that name with
     * no phone is also treated as the placeholder.
     */
    private fun isDraftPlaceholderClient(client: Client): Boolean =
        client.fullName == "Без клиента" &&
            client.phoneNumber.isBlank()

    /**
     * Server records also count as placeholders when their notes hold the marker value, even if
     * the name or phone differ.
     */
    private fun isDraftPlaceholderApi(client: ApiClientModel): Boolean =
        client.notes == "__PDR_DRAFT_PLACEHOLDER__" || (
            client.fullName == "Без клиента" &&
                client.phone.isBlank()
            )

    /**
     * A blank query returns all clients. Other queries are trimmed before the search, and the same
     * placeholder filter applies to both.
     */
    fun searchClients(query: String): Flow<List<Client>> =
        (if (query.isBlank()) dao.getAllClients() else dao.searchClients(query.trim()))
            .map { list -> list.filter { !isDraftPlaceholderClient(it) } }

    suspend fun getById(id: Long): Client? = dao.getClientById(id)

    /** Sends the clients first when this one is not on the server yet, so what refers to it can follow. */
    suspend fun syncIfNew(id: Long, api: ApiService, ctx: Context) {
        // A missing row yields null, which is not true, so no sync runs. When it does run, the
        // whole client list is synced, not just this one.
        if (getById(id)?.let { it.serverId == 0L && it.needsSync } == true) syncWithServer(api, ctx)
    }

    suspend fun getDraftPlaceholderClient(): Client? =
        dao.getAllClientsOnce().firstOrNull { isDraftPlaceholderClient(it) }

    suspend fun getOrCreateDraftPlaceholderClient(): Client {
        // Reuses an existing placeholder so repeated calls do not create duplicates.
        getDraftPlaceholderClient()?.let { return it }
        // Inserted with needsSync false so the push loop never sends it.
        val id = insertLocalOnly(
            Client(
                fullName = "Без клиента",
                phoneNumber = "",
                carMake = "",
                createdAt = java.time.LocalDate.now().toString(),
                needsSync = false
            )
        )
        // If the row cannot be read back, an equivalent object is built with the returned id.
        return dao.getClientById(id) ?: Client(
            clientId = id,
            fullName = "Без клиента",
            phoneNumber = "",
            carMake = "",
            createdAt = java.time.LocalDate.now().toString(),
            needsSync = false
        )
    }

    /** Поиск клиента с тем же номером телефона (нормализованным). */
    suspend fun findDuplicateByPhone(phone: String, excludeClientId: Long? = null): Client? {
        val key = PhoneUtils.normalizeForCompare(phone)
        // Without this check, every client with an empty or unusable phone would match every other
        // one.
        if (key.isBlank()) return null
        // Returns the first match only. Pass excludeClientId when editing, so the client being
        // edited does not count as its own duplicate.
        return dao.getAllClientsOnce().firstOrNull { c ->
            PhoneUtils.normalizeForCompare(c.phoneNumber) == key &&
                (excludeClientId == null || c.clientId != excludeClientId)
        }
    }

    suspend fun insert(client: Client): Long = dao.insertClient(client.copy(needsSync = true))

    suspend fun insertLocalOnly(client: Client): Long = dao.insertClient(client.copy(needsSync = false))

    /**
     * Marking the row pending makes the next sync push it and stops the pull from overwriting it
     * in the meantime.
     */
    suspend fun update(client: Client) {
        dao.updateClient(client.copy(needsSync = true))
    }

    /** Удаляет клиента локально; выгруженного в серверном режиме — и на сервере. */
    suspend fun delete(client: Client, api: ApiService? = null, ctx: Context? = null) {
        // serverId is read again from the store instead of taken from the passed object, which may
        // be stale.
        val serverId = dao.getClientById(client.clientId)?.serverId ?: 0L
        // A remote delete is tried only for a row that was uploaded while in server mode. Any
        // result other than success or 404 returns early and keeps the local row. A 404 counts as
        // already gone.
        if (api != null && ctx != null && serverId != 0L && UserSession.isServerMode(ctx) &&
            safeApiCall { api.deleteClient(serverId) }.let { it !is ApiResult.Success && (it as? ApiResult.Error)?.code != 404 }
        ) return
        dao.deleteClient(client)
    }

    /**
     * Полная двунаправленная синхронизация с сервером.
     * После успешного ответа обновляет локальные данные (serverId, needsSync).
     */
    suspend fun syncWithServer(api: ApiService, ctx: Context) {
        if (!UserSession.isServerMode(ctx)) return

        safeApiCall { api.getClients() }.let { result ->
            if (result is ApiResult.Success) {
                // Only uploaded rows are indexed, keyed by their server id.
                val localByServerId = dao.getAllClientsOnce()
                    .filter { it.serverId != 0L }
                    .associateBy { it.serverId }

                val toUpsert = result.data.clients
                    .filter { !isDraftPlaceholderApi(it) }
                    .mapNotNull { serverClient ->
                    val local = localByServerId[serverClient.clientId]
                    // For example, server client 7 linked to local row 3 with needsSync false
                    // becomes an entity with clientId 3 and serverId 7. A server client with no
                    // local link gets clientId 0, and a pending local row is skipped so local
                    // edits win.
                    when {
                        local == null -> serverClient.toRoomEntity()
                        local.needsSync -> null
                        else -> serverClient.toRoomEntity(localClientId = local.clientId)
                    }
                }
                if (toUpsert.isNotEmpty()) dao.upsertAll(toUpsert)
            }
        }

        // The push runs even when the pull failed. Failed calls leave needsSync set, so the row is
        // retried on the next sync.
        for (client in dao.getPendingSync()) {
            if (isDraftPlaceholderClient(client)) {
                // The placeholder is cleared locally without any API call.
                dao.markSynced(client.clientId)
            } else if (client.serverId == 0L) {
                safeApiCall { api.createClient(client.toCreateBody()) }.let { result ->
                    if (result is ApiResult.Success) {
                        // The id returned by the server links the local row, so later syncs take
                        // the update path.
                        dao.markSyncedWithServerId(client.clientId, result.data.client.clientId)
                    }
                }
            } else {
                safeApiCall {
                    api.updateClient(client.serverId, client.toUpdateBody())
                }.let { result ->
                    if (result is ApiResult.Success) dao.markSynced(client.clientId)
                }
            }
        }
    }

    suspend fun getOrCreateFromServerSnapshot(
        serverId: Long,
        fullName: String?,
        phone: String?,
        carMake: String?
    ): Long {
        // An existing link returns at once, and the stored fields are not refreshed from the
        // snapshot.
        val existing = getLocalIdByServerId(serverId)
        if (existing != null) return existing
        // For example, serverId 42 with a null or blank name gives "Клиент #42".
        val name = fullName?.trim().orEmpty().ifBlank { "Клиент #$serverId" }
        val phoneS = phone?.trim().orEmpty()
        val make = carMake?.trim().orEmpty()
        // Saved as already synced, because the data came from the server.
        val client = Client(
            fullName = name,
            phoneNumber = phoneS,
            carMake = make,
            createdAt = java.time.LocalDate.now().toString(),
            serverId = serverId,
            needsSync = false,
            clientType = "INDIVIDUAL",
        )
        return dao.insertClient(client)
    }

    /** Добавить клиента локально и сразу синхронизировать с сервером. */
    suspend fun insertAndSync(client: Client, api: ApiService, ctx: Context): Long {
        val localId = dao.insertClient(client.copy(needsSync = true))
        // Outside server mode the row stays pending for a later sync.
        if (!UserSession.isServerMode(ctx)) return localId
        // If the create fails, the row stays pending with serverId 0, and syncWithServer retries
        // it.
        safeApiCall { api.createClient(client.toCreateBody()) }.let { result ->
            if (result is ApiResult.Success) {
                dao.markSyncedWithServerId(localId, result.data.client.clientId)
            }
        }
        return localId
    }

    suspend fun getLocalIdByServerId(serverId: Long): Long? = dao.getLocalIdByServerId(serverId)

    // ── Для миграции ─────────────────────────────────────────────────────────

    suspend fun getAllForMigration(): List<Client> =
        dao.getAllClientsOnce().filter { !isDraftPlaceholderClient(it) }

    suspend fun markMigrated(localId: Long, serverId: Long) {
        dao.markSyncedWithServerId(localId, serverId)
    }
}

/**
 * The create and update bodies carry the same fields, with the client type passed through
 * ClientTypes.normalize.
 */
internal fun Client.toCreateBody():CreateClientBody=CreateClientBody(fullName,phoneNumber,carMake,clientType=ClientTypes.normalize(clientType),contactPerson=contactPerson,email=email,inn=inn,kpp=kpp,ogrn=ogrn,legalAddress=legalAddress,actualAddress=actualAddress,bankDetails=bankDetails)

internal fun Client.toUpdateBody():UpdateClientBody=UpdateClientBody(fullName,phoneNumber,carMake,clientType=ClientTypes.normalize(clientType),contactPerson=contactPerson,email=email,inn=inn,kpp=kpp,ogrn=ogrn,legalAddress=legalAddress,actualAddress=actualAddress,bankDetails=bankDetails)

// The primary vehicle's display name takes precedence over the plain car make when it is set.
fun ApiClientModel.toRoomEntity(localClientId:Long=0L):Client=Client(clientId=localClientId,fullName=fullName,phoneNumber=phone,carMake=primaryVehicle?.displayName?.takeIf{it.isNotBlank()}?:carMake,createdAt=createdAt,serverId=clientId,needsSync=false,clientType=ClientTypes.normalize(clientType),contactPerson=contactPerson,email=email,inn=inn,kpp=kpp,ogrn=ogrn,legalAddress=legalAddress,actualAddress=actualAddress,bankDetails=bankDetails)
