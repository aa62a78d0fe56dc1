/*
 * Describes one weekday's working flag, work hours and break window, with unset times left null.
 */
package com.garrofen.data.api

data class ApiWorkloadDay(
    val weekday: Int = 1,
    val isWorking: Boolean = false,
    val startTime: String? = null,
    val endTime: String? = null,
    val breakStartTime: String? = null,
    val breakEndTime: String? = null
)
