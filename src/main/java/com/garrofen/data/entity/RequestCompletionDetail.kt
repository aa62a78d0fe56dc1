/*
 * Holds the completion record of one request: work timing, tracked and confirmed durations, the
 * amounts that make up the total, override flags for the duration and the final amount, and server
 * identifiers and timestamps next to a needsSync flag.
 */
package com.garrofen.data.entity

/**
 * Only requestId lacks a default, so a record can be built from it alone.
 */
data class RequestCompletionDetail(
    val requestId: Long,
    val serverRequestId: Long = 0L,
    val persistedOnServer: Boolean = false,
    val pricingMode: String = "hourly",
    val workStartedAt: String? = null,
    val workCompletedAt: String? = null,
    val trackedWorkDurationMinutes: Int = 0,
    val confirmedWorkDurationMinutes: Int = 0,
    val workDurationOverridden: Boolean = false,
    val hourlyRateRub: Double = 0.0,
    val laborAmount: Double = 0.0,
    val matrixAmount: Double = 0.0,
    val additionalServicesAmount: Double = 0.0,
    val calculatedTotalAmount: Double = 0.0,
    val finalAmount: Double = 0.0,
    val finalAmountOverridden: Boolean = false,
    val completedByName: String = "",
    val updatedByName: String = "",
    val source: String = "android",
    val clientVersion: String = "",
    val serverCreatedAt: String? = null,
    val serverUpdatedAt: String? = null,
    val needsSync: Boolean = false
)
