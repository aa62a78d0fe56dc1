/*
 * Holds the work-time and pricing record of a finished request, read from JSON by Gson, along with
 * its list of additional services. Every annotated field accepts either its camelCase key or a
 * snake_case alternate, so payloads in either style fill the same properties. Timestamps stay as
 * raw strings or null, and nothing here parses or checks them. Amounts are kept as doubles exactly
 * as received, with no rounding or totalling done in this class.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * Gson uses. Any key missing from the JSON therefore keeps its default: zero for amounts and
 * minutes, false for flags, "hourly" for pricingMode and "unknown" for source. The persisted and
 * source fields have no annotation and match only their exact names. confirmedWorkDurationMinutes
 * is the one field with extra alternates, so workDurationMinutes or work_duration_minutes in the
 * payload also land there.
 */
data class ApiRequestCompletion(
    val persisted: Boolean = false,
    @SerializedName(value = "requestId", alternate = ["request_id"])
    val requestId: Long = 0,
    @SerializedName(value = "pricingMode", alternate = ["pricing_mode"])
    val pricingMode: String = "hourly",
    @SerializedName(value = "workStartedAt", alternate = ["work_started_at"])
    val workStartedAt: String? = null,
    @SerializedName(value = "workCompletedAt", alternate = ["work_completed_at"])
    val workCompletedAt: String? = null,
    @SerializedName(value = "trackedWorkDurationMinutes", alternate = ["tracked_work_duration_minutes"])
    val trackedWorkDurationMinutes: Int = 0,
    @SerializedName(value = "confirmedWorkDurationMinutes", alternate = ["confirmed_work_duration_minutes", "workDurationMinutes", "work_duration_minutes"])
    val confirmedWorkDurationMinutes: Int = 0,
    @SerializedName(value = "workDurationOverridden", alternate = ["work_duration_overridden"])
    val workDurationOverridden: Boolean = false,
    @SerializedName(value = "hourlyRateRub", alternate = ["hourly_rate_rub"])
    val hourlyRateRub: Double = 0.0,
    @SerializedName(value = "laborAmount", alternate = ["labor_amount"])
    val laborAmount: Double = 0.0,
    @SerializedName(value = "matrixAmount", alternate = ["matrix_amount"])
    val matrixAmount: Double = 0.0,
    @SerializedName(value = "additionalServicesAmount", alternate = ["additional_services_amount"])
    val additionalServicesAmount: Double = 0.0,
    @SerializedName(value = "calculatedTotalAmount", alternate = ["calculated_total_amount"])
    val calculatedTotalAmount: Double = 0.0,
    @SerializedName(value = "finalAmount", alternate = ["final_amount"])
    val finalAmount: Double = 0.0,
    @SerializedName(value = "finalAmountOverridden", alternate = ["final_amount_overridden"])
    val finalAmountOverridden: Boolean = false,
    @SerializedName(value = "completedByName", alternate = ["completed_by_name"])
    val completedByName: String = "",
    @SerializedName(value = "updatedByName", alternate = ["updated_by_name"])
    val updatedByName: String = "",
    val source: String = "unknown",
    @SerializedName(value = "clientVersion", alternate = ["client_version"])
    val clientVersion: String = "",
    @SerializedName(value = "createdAt", alternate = ["created_at"])
    val createdAt: String? = null,
    @SerializedName(value = "updatedAt", alternate = ["updated_at"])
    val updatedAt: String? = null,
    @SerializedName(value = "additionalServices", alternate = ["additional_services"])
    val additionalServices: List<ApiRequestAdditionalService> = emptyList()
)
