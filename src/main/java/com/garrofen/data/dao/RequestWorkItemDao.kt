/*
 * Keeps the work items of each request, a per-request state row with a server version and a sync
 * flag, and a cached service catalog. replaceLocal swaps a request's whole item list and its state
 * together in one transaction. The catalog is handled on its own through clearCatalog,
 * upsertCatalog and observeCustomCatalog.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.data.entity.RequestWorkSetState
import com.garrofen.data.entity.ServiceCatalogCache
import kotlinx.coroutines.flow.Flow

@Dao
abstract class RequestWorkItemDao {

    @Query("SELECT * FROM request_work_items WHERE requestId = :requestId ORDER BY sortOrder ASC")
    abstract fun observeByRequest(requestId: Long): Flow<List<RequestWorkItem>>

    @Query("SELECT * FROM request_work_items WHERE requestId = :requestId ORDER BY sortOrder ASC")
    abstract suspend fun getByRequest(requestId: Long): List<RequestWorkItem>

    /**
     * Items of all requests, grouped by requestId in ascending order and then by sortOrder within
     * each request.
     */
    @Query("SELECT * FROM request_work_items ORDER BY requestId, sortOrder ASC")
    abstract fun observeAll(): Flow<List<RequestWorkItem>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertItems(items: List<RequestWorkItem>)

    @Query("DELETE FROM request_work_items WHERE requestId = :requestId")
    abstract suspend fun deleteItems(requestId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertState(state: RequestWorkSetState)

    @Query("SELECT * FROM request_work_set_states WHERE requestId = :requestId")
    abstract suspend fun getState(requestId: Long): RequestWorkSetState?

    @Query("SELECT requestId FROM request_work_set_states WHERE hasPendingSync = 1")
    abstract suspend fun getPendingRequestIds(): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertCatalog(items: List<ServiceCatalogCache>)

    @Query("DELETE FROM service_catalog_cache")
    abstract suspend fun clearCatalog()

    /**
     * Only entries that are both custom and active are emitted, sorted by title.
     */
    @Query("SELECT * FROM service_catalog_cache WHERE isCustom = 1 AND isActive = 1 ORDER BY title ASC")
    abstract fun observeCustomCatalog(): Flow<List<ServiceCatalogCache>>

    @Transaction
    open suspend fun replaceLocal(
        requestId: Long,
        items: List<RequestWorkItem>,
        serverVersion: Long,
        needsSync: Boolean
    ) {
        // Deleting first removes items missing from the new list. With an empty list the request
        // keeps no items but still gets its state row written below.
        deleteItems(requestId)
        if (items.isNotEmpty()) {
            // ids are zeroed and position is rewritten from list position: three items get
            // position 0, 1 and 2 whatever they held before.
            upsertItems(items.mapIndexed { index, item ->
                item.copy(
                    localWorkItemId = 0,
                    requestId = requestId,
                    position = index
                )
            })
        }
        // The state row is replaced whole, so any field not passed here takes whatever default
        // RequestWorkSetState gives it.
        upsertState(
            RequestWorkSetState(
                requestId = requestId,
                serverVersion = serverVersion,
                needsSync = needsSync
            )
        )
    }
}
