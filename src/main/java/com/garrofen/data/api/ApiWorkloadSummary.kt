/*
 * Workload totals (minutes, percent, request and conflict counts, overload flag), all defaulting
 * to zero or false.
 */
package com.garrofen.data.api

data class ApiWorkloadSummary(
    val availableMinutes: Int = 0,
    val bookedMinutes: Int = 0,
    val freeMinutes: Int = 0,
    val percent: Double = 0.0,
    val requestCount: Int = 0,
    val conflictCount: Int = 0,
    val isOverloaded: Boolean = false,
)
