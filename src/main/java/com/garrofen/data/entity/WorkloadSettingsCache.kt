/*
 * Room entity caching workload settings: timezone, default request minutes, and configuration and
 * sync flags.
 */
package com.garrofen.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "workload_settings_cache")
data class WorkloadSettingsCache(
    @PrimaryKey val cacheId: Int = 1,
    val timezone: String,
    val defaultRequestDurationMinutes: Int,
    val ownerCountsAsWorker: Boolean,
    val configured: Boolean,
    val needsSync: Boolean,
    val updatedAt: String
)
