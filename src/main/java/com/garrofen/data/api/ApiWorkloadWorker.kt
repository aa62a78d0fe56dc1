/*
 * Per-person workload entry that pairs identity fields with one day schedule, capacity metrics and
 * a list of requests.
 */
package com.garrofen.data.api

/**
 * Both schedule flags default to true; metrics start at zero and the day-off and overload flags at
 * false.
 */
data class ApiWorkloadWorker(
    val userId: String = "",
    val name: String = "",
    val phone: String = "",
    val role: String = "",
    val inheritWorkspaceSchedule: Boolean = true,
    val countsInCapacity: Boolean = true,
    val schedule: ApiWorkloadDay = ApiWorkloadDay(),
    val availableMinutes: Int = 0,
    val bookedMinutes: Int = 0,
    val requestCount: Int = 0,
    val conflictCount: Int = 0,
    val percent: Double = 0.0,
    val isDayOff: Boolean = false,
    val isOverloaded: Boolean = false,
    val requests: List<ApiWorkloadRequestItem> = emptyList(),
)
