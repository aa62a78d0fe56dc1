/*
 * Describes one request in a workload: its number, status, client, car make, scheduled window and
 * minute counts.
 */
package com.garrofen.data.api

/**
 * Unless other values are given, an item is PLANNED, with zero planned and booked minutes and no
 * scheduled times.
 */
data class ApiWorkloadRequestItem(
    val requestId: Long = 0L,
    val requestNumber: Int = 0,
    val status: String = "PLANNED",
    val clientName: String = "",
    val carMake: String = "",
    val scheduledStartAt: String? = null,
    val scheduledEndAt: String? = null,
    val plannedDurationMinutes: Int = 0,
    val bookedMinutes: Int = 0,
    val usedDefaultDuration: Boolean = false
)
