/*
 * Room access to client_vehicles, where rows are soft-deleted with isDeleted and flagged with
 * needsSync for upload. Reads list a client's vehicles with the primary one first, then by brand
 * and model. Two lookups rebuild a display label from brand, model and plate. One matches a typed
 * label to an existing vehicle; the other matches it to a repair request that stores vehicle text
 * but has no vehicleId.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.garrofen.data.entity.ClientVehicle
import kotlinx.coroutines.flow.Flow

@Dao
interface ClientVehicleDao {

    @Query("SELECT * FROM client_vehicles WHERE isDeleted = 0 AND clientId = :clientId ORDER BY isPrimary DESC, brand ASC, model ASC")
    fun observeByClient(clientId: Long): Flow<List<ClientVehicle>>

    @Query("SELECT * FROM client_vehicles WHERE clientId = :clientId AND isDeleted = 0 ORDER BY isPrimary DESC, brand ASC, model ASC")
    suspend fun getByClient(clientId: Long): List<ClientVehicle>

    @Query("SELECT * FROM client_vehicles WHERE clientId = :clientId ORDER BY isPrimary DESC, brand ASC, model ASC")
    suspend fun getAllByClientIncludingDeleted(clientId: Long): List<ClientVehicle>

    @Query("SELECT * FROM client_vehicles WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): ClientVehicle?

    @Query(
        "SELECT * FROM client_vehicles " +
            "WHERE clientId = :clientId AND CASE WHEN plateNumber IS NOT NULL AND TRIM(plateNumber) <> '' " +
            "THEN UPPER((TRIM(brand) || ' ' || TRIM(model) || ' | ' || TRIM(plateNumber))) " +
            "ELSE UPPER(TRIM(brand) || ' ' || TRIM(model)) END = UPPER(:displayName) " +
            "AND isDeleted = 0 ORDER BY id ASC LIMIT 1"
    )
    /**
     * The label is "BRAND MODEL | PLATE", or "BRAND MODEL" when the plate is blank, with each part
     * trimmed and compared case-insensitively; e.g. brand " Ford", model "Focus", plate "ab 1"
     * matches "ford focus | AB 1". The lowest matching id wins. A NULL brand or model makes the
     * label NULL, so such rows never match.
     */
    suspend fun findActiveByDisplayName(clientId: Long, displayName: String): ClientVehicle?

    @Query(
        "SELECT rr.localId FROM repair_requests rr " +
            "WHERE rr.clientId = :clientId AND (rr.vehicleId IS NULL OR rr.vehicleId = 0) " +
            "AND CASE WHEN rr.plateNumber IS NOT NULL AND TRIM(rr.plateNumber) <> '' " +
            "THEN UPPER((TRIM(rr.vehicleBrand) || ' ' || TRIM(rr.vehicleModel) || ' | ' || TRIM(rr.plateNumber))) " +
            "ELSE UPPER(TRIM(rr.vehicleBrand) || ' ' || TRIM(rr.vehicleModel)) END = UPPER(:displayName) " +
            "ORDER BY rr.localId ASC LIMIT 1"
    )
    /**
     * Applies the same label rule to a repair request's vehicle columns, limited to requests whose
     * vehicleId is NULL or 0, and returns the lowest matching localId.
     */
    suspend fun findUnboundLegacyMatch(clientId: Long, displayName: String): Long?

    @Query("UPDATE client_vehicles SET isPrimary = 0 WHERE clientId = :clientId")
    suspend fun clearPrimary(clientId: Long)

    /**
     * Sets the flag on this one row only; call clearPrimary for the same client first, or the
     * client keeps its previous primary as well.
     */
    @Query("UPDATE client_vehicles SET isPrimary = 1 WHERE id = :vehicleId")
    suspend fun setPrimary(vehicleId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vehicle: ClientVehicle): Long

    @Update
    suspend fun update(vehicle: ClientVehicle)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<ClientVehicle>)

    @Query("SELECT id FROM client_vehicles WHERE serverId = :serverId LIMIT 1")
    suspend fun getLocalIdByServerId(serverId: Long): Long?

    @Query("SELECT * FROM client_vehicles WHERE needsSync = 1 ORDER BY id ASC")
    suspend fun getPendingSync(): List<ClientVehicle>

    /**
     * Soft delete: the row stays, with needsSync set, so the removal can be sent.
     */
    @Query("UPDATE client_vehicles SET isDeleted = 1, needsSync = 1 WHERE id = :localId")
    suspend fun markDeleted(localId: Long)

    @Query("DELETE FROM client_vehicles WHERE id = :localId")
    suspend fun hardDelete(localId: Long)

    @Query("UPDATE client_vehicles SET needsSync = 0, serverId = :serverId WHERE id = :localId")
    suspend fun markSynced(localId: Long, serverId: Long)

    /**
     * Clears the dirty flag without changing serverId, unlike markSynced.
     */
    @Query("UPDATE client_vehicles SET needsSync = 0 WHERE id = :localId")
    suspend fun clearNeedsSync(localId: Long)

    /**
     * Deletes every vehicle of every client, including rows with pending changes.
     */
    @Query("DELETE FROM client_vehicles")
    suspend fun clearAll()
}
