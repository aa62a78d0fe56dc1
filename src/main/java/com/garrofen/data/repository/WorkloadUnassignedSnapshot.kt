/*
 * Request, booked-minute and conflict counts kept beside the request snapshots themselves.
 */
package com.garrofen.data.repository

data class WorkloadUnassignedSnapshot(
    val requestCount: Int,
    val bookedMinutes: Int,
    val conflictCount: Int,
    val requests: List<WorkloadRequestSnapshot>
)
