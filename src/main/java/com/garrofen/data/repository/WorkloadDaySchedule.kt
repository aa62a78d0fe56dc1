/*
 * Holds one weekday's working flag and its optional start, end and break times.
 */
package com.garrofen.data.repository

data class WorkloadDaySchedule(
    val weekday: Int,
    val isWorking: Boolean,
    val startTime: String?,
    val endTime: String?,
    val breakStartTime: String?,
    val breakEndTime: String?
)
