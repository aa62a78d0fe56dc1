/*
 * Holds a summary of a finished request for Gson; each field except status reads either a
 * camelCase or a snake_case key and is written back under the camelCase one.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor, letting Gson keep these
 * defaults (DONE, zeros, nulls) for missing keys.
 */
data class SavedCompletionRequestSummary(
    @SerializedName(value = "requestId", alternate = ["request_id"])
    val requestId: Long = 0,
    @SerializedName(value = "requestNumber", alternate = ["request_number"])
    val requestNumber: Int = 0,
    val status: String = "DONE",
    @SerializedName(value = "actualCost", alternate = ["actual_cost"])
    val actualCost: Double = 0.0,
    @SerializedName(value = "workStartedAt", alternate = ["work_started_at"])
    val workStartedAt: String? = null,
    @SerializedName(value = "workCompletedAt", alternate = ["work_completed_at"])
    val workCompletedAt: String? = null,
    @SerializedName(value = "workDurationMinutes", alternate = ["work_duration_minutes"])
    val workDurationMinutes: Int = 0,
    @SerializedName(value = "hourlyAmount", alternate = ["hourly_amount"])
    val hourlyAmount: Double = 0.0,
)
