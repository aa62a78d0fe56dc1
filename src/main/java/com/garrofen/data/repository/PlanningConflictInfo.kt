/*
 * Carries one request's id, number, car make, start and end times, and planned duration.
 */
package com.garrofen.data.repository

data class PlanningConflictInfo(
    val requestId: Long,
    val requestNumber: Int,
    val carMake: String,
    val startTime: String,
    val endTime: String,
    val plannedDurationMinutes: Int,
)
