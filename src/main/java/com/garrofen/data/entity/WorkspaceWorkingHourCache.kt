/*
 * Room entity caching each weekday's working flag, hours and optional break window.
 */
package com.garrofen.data.entity

import androidx.room.Entity

@Entity(
    tableName = "workspace_working_hours_cache",
    primaryKeys = ["weekday"]
)
data class WorkspaceWorkingHourCache(
    val weekday: Int,
    val isWorking: Boolean,
    val startTime: String?,
    val endTime: String?,
    val breakStartTime: String?,
    val breakEndTime: String?
)
