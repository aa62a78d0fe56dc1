/*
 * Keeps each client's vehicles in the local Room database and reconciles them with the server.
 * Local edits run inside transactions, clear the client's other primary flags before setting one,
 * and flag rows with needsSync. syncWithServer first pushes the flagged rows, then pulls every
 * client's vehicle list and rewrites local rows that have no pending changes. The two mapping
 * functions convert between the Room entity and the API shapes used in that exchange.
 */
package com.garrofen.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.garrofen.data.api.ApiClientVehicle
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SaveClientVehicleBody
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.dao.ClientVehicleDao
import com.garrofen.data.db.AppDatabase
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.util.UserSession
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.Flow

/**
 * Only the vehicle fields go into the request body; local ids, sync flags and timestamps are not
 * sent.
 */
fun ClientVehicle.toApiBody():SaveClientVehicleBody=SaveClientVehicleBody(catalogEntryId=catalogEntryId,makeName=makeName,modelName=modelName,year=vehicleYear,bodyType=bodyType,displayName=displayName,registrationPlate=registrationPlate,vin=vin,color=color,isPrimary=isPrimary,isManual=isManual)

// A blank display name is rebuilt from the non-blank make, model, year and body type.
fun ApiClientVehicle.toRoom(localClientId:Long,localVehicleId:Long=0L):ClientVehicle=ClientVehicle(vehicleId=localVehicleId,clientId=localClientId,serverId=vehicleId,catalogEntryId=catalogEntryId,makeName=makeName.orEmpty(),modelName=modelName.orEmpty(),vehicleYear=year,bodyType=bodyType.orEmpty(),displayName=displayName.orEmpty().ifBlank{listOf(makeName,modelName,year?.toString(),bodyType).filter{!it.isNullOrBlank()}.joinToString(", ")},registrationPlate=registrationPlate.orEmpty(),vin=vin.orEmpty(),color=color.orEmpty(),isPrimary=isPrimary,isManual=isManual,needsSync=false,isDeleted=false,createdAt=createdAt.orEmpty(),updatedAt=updatedAt.orEmpty())

class ClientVehicleRepository(
    private val database: AppDatabase,
    private val dao: ClientVehicleDao = database.clientVehicleDao()
) {
    fun observeByClient(clientId: Long): Flow<List<ClientVehicle>> = dao.observeByClient(clientId)

    suspend fun getByClient(clientId: Long): List<ClientVehicle> = dao.getByClient(clientId)

    /** Локально добавляет автомобиль или обновляет активный с тем же названием (upsert). */
    suspend fun add(clientId: Long, vehicle: ClientVehicle): Long = database.withTransaction {
        // The trimmed name is used both for the lookup and for the stored value, so " Sedan " and
        // "Sedan" reach the same row.
        val displayName = vehicle.displayName.trim()
        require(displayName.isNotBlank()) { "Укажите автомобиль" }
        val currentVehicles = dao.getByClient(clientId)
        val existing = dao.findActiveByDisplayName(clientId, displayName)
        // For a client with no vehicles, a new vehicle with isPrimary=false still becomes primary.
        // An existing primary row stays primary even when the incoming copy says false.
        val shouldStillBePrimary = vehicle.isPrimary || existing?.isPrimary == true || currentVehicles.isEmpty()

        if (shouldStillBePrimary) {
            dao.clearPrimary(clientId)
        }

        val now = OffsetDateTime.now().toString()
        // Whichever branch runs, its last expression is the transaction's result: the id returned
        // by insert, or the matched row's id.
        if (existing == null) {
            dao.insert(
                vehicle.copy(
                    clientId = clientId,
                    displayName = displayName,
                    isPrimary = shouldStillBePrimary,
                    needsSync = true,
                    createdAt = vehicle.createdAt.ifBlank { now },
                    updatedAt = now
                )
            )
        } else {
            // Keeps the matched row's local id, server id and original createdAt, so a later sync
            // updates the server record instead of creating a new one.
            dao.update(
                vehicle.copy(
                    vehicleId = existing.vehicleId,
                    clientId = clientId,
                    serverId = existing.serverId,
                    displayName = displayName,
                    isPrimary = shouldStillBePrimary,
                    needsSync = true,
                    isDeleted = false,
                    createdAt = existing.createdAt.ifBlank { vehicle.createdAt.ifBlank { now } },
                    updatedAt = now
                )
            )
            existing.vehicleId
        }
    }

    // Other primary flags are cleared only when this vehicle is primary; a non-primary edit leaves
    // the other rows as they are.
    suspend fun update(vehicle: ClientVehicle): Unit = database.withTransaction {
        if (vehicle.isPrimary) {
            dao.clearPrimary(vehicle.clientId)
        }
        dao.update(vehicle.copy(needsSync = true, updatedAt = OffsetDateTime.now().toString()))
    }

    suspend fun setPrimary(vehicle: ClientVehicle): Unit = database.withTransaction {
        // Clearing runs before setting, inside one transaction, so the chosen row ends up as the
        // client's only primary.
        dao.clearPrimary(vehicle.clientId)
        dao.setPrimary(vehicle.vehicleId)
    }

    /** Локально удаляет автомобиль; если основного не осталось, основным становится первый оставшийся. */
    suspend fun delete(vehicle: ClientVehicle) = database.withTransaction {
        // A row that was never uploaded (serverId 0) is removed outright. An uploaded row is only
        // marked, so the next sync can send the delete.
        if (vehicle.serverId == 0L) {
            dao.hardDelete(vehicle.vehicleId)
        } else {
            dao.markDeleted(vehicle.vehicleId)
        }

        val remaining = dao.getByClient(vehicle.clientId)
        // If the deleted row was the primary one, the first row that getByClient returns takes
        // over the flag.
        if (remaining.isNotEmpty() && remaining.none { it.isPrimary }) {
            dao.setPrimary(remaining.first().vehicleId)
        }
    }

    /** Отправляет локальные изменения на сервер, затем подтягивает автомобили клиентов с сервера. */
    suspend fun syncWithServer(api: ApiService, ctx: Context, clientRepo: ClientRepository) {
        // In local-only mode the method returns before any network call.
        if (!UserSession.isServerMode(ctx)) return

        val dirty = dao.getPendingSync()
        for (v in dirty) {
            // A client not yet on the server goes up first; if it still has no server id, the
            // row is skipped and stays pending for a later sync.
            clientRepo.syncIfNew(v.clientId, api, ctx)
            val client = clientRepo.getById(v.clientId) ?: continue
            if (client.serverId == 0L) continue

            if (v.isDeleted) {
                if (v.serverId != 0L) {
                    val res = safeApiCall { api.deleteClientVehicle(client.serverId, v.serverId) }
                    // A failed delete leaves the marked row in place, so it is retried on the next
                    // sync.
                    if (res is ApiResult.Success) dao.hardDelete(v.vehicleId)
                } else {
                    dao.hardDelete(v.vehicleId)
                }
                continue
            }

            val body = v.toApiBody()
            if (v.serverId == 0L) {
                val res = safeApiCall { api.createClientVehicle(client.serverId, body) }
                if (res is ApiResult.Success) {
                    // The new server id comes from the returned vehicle. Failing that, it is the
                    // highest id in the returned list, e.g. ids 4, 9, 7 bind to 9.
                    val created = res.data.vehicle ?: res.data.vehicles.orEmpty().maxByOrNull { it.vehicleId }
                    created?.let { dao.markSynced(v.vehicleId, it.vehicleId) }
                }
            } else {
                val res = safeApiCall { api.updateClientVehicle(client.serverId, v.serverId, body) }
                if (res is ApiResult.Success) {
                    if (v.isPrimary) {
                        // The result of the primary call is ignored; needsSync is cleared once the
                        // update itself succeeded.
                        safeApiCall { api.setPrimaryClientVehicle(client.serverId, v.serverId) }
                    }
                    dao.clearNeedsSync(v.vehicleId)
                }
            }
        }

        val res = safeApiCall { api.getClients() }
        // If the fetch fails, the pushes above stay done and no pull happens.
        if (res !is ApiResult.Success) return

        for (dto in res.data.clients) {
            // Server clients with no local counterpart are skipped.
            val clientId = clientRepo.getLocalIdByServerId(dto.clientId) ?: continue
            val remote = dto.vehicles.orEmpty()
            val remoteIds = remote.map { it.vehicleId }.filterTo(mutableSetOf()) { it > 0 }
            database.withTransaction {
                for (v in remote) {
                    // Matches by server id first; otherwise by display name against an unbound
                    // legacy row of the same client.
                    val localId = dao.getLocalIdByServerId(v.vehicleId)
                        ?: v.displayName?.takeIf { it.isNotBlank() }?.let { dao.findUnboundLegacyMatch(clientId, it) }
                    val local = localId?.let { dao.getById(it) }
                    // Local rows with pending edits or deletions win over the server copy.
                    // Otherwise the server copy is written under the matched local id, or as a new
                    // row when nothing matched.
                    if (local == null || (!local.needsSync && !local.isDeleted)) {
                        dao.insert(v.toRoom(clientId, localId ?: 0))
                    }
                }
                dao.getAllByClientIncludingDeleted(clientId).forEach { local ->
                    if (local.serverId > 0 && !local.needsSync && local.serverId !in remoteIds) {
                        dao.hardDelete(local.vehicleId)
                    }
                }
            }
        }
    }
}
