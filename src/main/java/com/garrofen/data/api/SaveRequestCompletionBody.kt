/*
 * Reports finished work on a request: minutes spent, final amount and any extra services, each
 * under a snake_case key.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only duration and amount are required; source defaults to android.
 */
data class SaveRequestCompletionBody(
    @SerializedName("work_duration_minutes") val workDurationMinutes: Int,
    @SerializedName("final_amount") val finalAmount: Double,
    @SerializedName("additional_services") val additionalServices: List<SaveRequestAdditionalServiceBody> = emptyList(),
    @SerializedName("work_completed_at") val workCompletedAt: String? = null,
    val source: String = "android",
    @SerializedName("client_version") val clientVersion: String = ""
)
