/*
 * Room access to the clients table: live and one-shot reads, a substring search, writes, and the
 * needsSync bookkeeping for sync. getPendingSync lists dirty rows, and markSynced or
 * markSyncedWithServerId clears them after upload.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.garrofen.data.entity.Client
import kotlinx.coroutines.flow.Flow

@Dao
interface ClientDao {

    @Query("SELECT * FROM clients ORDER BY fullName ASC")
    fun getAllClients(): Flow<List<Client>>

    @Query("SELECT * FROM clients WHERE id = :id")
    suspend fun getClientById(id: Long): Client?

    @Query(
        "SELECT * FROM clients " +
        "WHERE firstName LIKE '%' || :query || '%' OR lastName LIKE '%' || :query || '%' OR fullName LIKE '%' || :query || '%' OR phone LIKE '%' || :query || '%'"
    )
    /**
     * Matches the query as a substring of any of four columns using LIKE, so '%' or '_' in it act
     * as wildcards, and an empty query matches every row with a non-null column.
     */
    fun searchClients(query: String): Flow<List<Client>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertClient(client: Client): Long

    @Update
    suspend fun updateClient(client: Client)

    @Delete
    suspend fun deleteClient(client: Client)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(clients: List<Client>)

    @Query("SELECT * FROM clients WHERE needsSync = 1")
    suspend fun getPendingSync(): List<Client>

    @Query("UPDATE clients SET needsSync = 0 WHERE id = :id")
    suspend fun markSynced(id: Long)

    @Query("UPDATE clients SET needsSync = 0, serverId = :serverId WHERE id = :id")
    suspend fun markSyncedWithServerId(id: Long, serverId: Long)

    /**
     * Maps a server id to the local row id, or returns null when no client holds it.
     */
    @Query("SELECT id FROM clients WHERE serverId = :serverId LIMIT 1")
    suspend fun getLocalIdByServerId(serverId: Long): Long?
    
    @Query("SELECT * FROM clients ORDER BY fullName ASC")
    suspend fun getAllClientsOnce(): List<Client>
}
