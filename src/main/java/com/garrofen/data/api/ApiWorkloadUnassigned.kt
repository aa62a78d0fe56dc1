/*
 * Request count, booked minutes and conflict count beside a request list, all defaulting empty.
 */
package com.garrofen.data.api

data class ApiWorkloadUnassigned(
    val requestCount: Int = 0,
    val bookedMinutes: Int = 0,
    val conflictCount: Int = 0,
    val requests: List<ApiWorkloadRequestItem> = emptyList(),
)
