/*
 * Caches workload settings as one row with cacheId 1, plus one row per weekday of working hours.
 * replaceSnapshot swaps both in a single transaction. Readers therefore never see new settings
 * paired with old or missing days.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.garrofen.data.entity.WorkloadSettingsCache
import com.garrofen.data.entity.WorkspaceWorkingHourCache

@Dao
interface WorkloadSettingsDao {
    /**
     * The settings cache holds a single row with cacheId 1.
     */
    @Query("SELECT * FROM workload_settings_cache WHERE cacheId = 1 LIMIT 1")
    suspend fun getSettings(): WorkloadSettingsCache?

    @Query("SELECT * FROM workspace_working_hours_cache ORDER BY weekday")
    suspend fun getDays(): List<WorkspaceWorkingHourCache>

    /**
     * REPLACE overwrites the existing single row when cacheId matches.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSettings(settings: WorkloadSettingsCache)

    @Query("DELETE FROM workspace_working_hours_cache")
    suspend fun clearDays()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDays(days: List<WorkspaceWorkingHourCache>)

    @Transaction
    suspend fun replaceSnapshot(
        settings: WorkloadSettingsCache,
        days: List<WorkspaceWorkingHourCache>,
    ) {
        upsertSettings(settings)
        // Clearing first drops weekdays missing from the new list, which REPLACE alone would keep.
        // An empty list leaves no days.
        clearDays()
        upsertDays(days)
    }
}
