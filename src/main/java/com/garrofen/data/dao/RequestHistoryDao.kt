/*
 * Records and reads the timeline events of each request, one row per event, with reads returned as
 * a Flow ordered by time.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.garrofen.data.entity.RequestHistoryEvent
import kotlinx.coroutines.flow.Flow

@Dao
interface RequestHistoryDao {
    /**
     * id breaks ties between events with the same occurredAt, so their order stays stable.
     */
    @Query("SELECT * FROM request_history_events WHERE requestId = :requestId ORDER BY occurredAt ASC, id ASC")
    fun getHistoryForRequest(requestId: Long): Flow<List<RequestHistoryEvent>>

    /**
     * REPLACE overwrites an event with the same key, and the call returns the row id.
     */
    @androidx.room.Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvent(event: RequestHistoryEvent): Long

    @Query("DELETE FROM request_history_events WHERE requestId = :requestId")
    suspend fun deleteHistoryForRequest(requestId: Long)

    @Query("SELECT * FROM request_history_events")
    suspend fun getAllHistoryOnce(): List<RequestHistoryEvent>
}
