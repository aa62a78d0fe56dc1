/*
 * Immutable value holder for one request's workload data, with times kept as strings and durations
 * in minutes.
 */
package com.garrofen.data.repository

data class WorkloadRequestSnapshot(
    val requestId: Long,
    val requestNumber: Int,
    val status: String,
    val clientName: String,
    val carMake: String,
    val startTime: String,
    val endTime: String,
    val plannedDurationMinutes: Int,
    val bookedMinutes: Int,
    val usedDefaultDuration: Boolean
)
