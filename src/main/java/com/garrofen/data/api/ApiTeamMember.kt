/*
 * Maps one team member record, binding snake_case JSON keys to camelCase properties through Gson's
 * SerializedName.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only the last three properties have constructor defaults: 0, an empty string and 30.0.
 */
data class ApiTeamMember(
    @SerializedName("user_id") val userId: String,
    val phone: String,
    @SerializedName("full_name") val fullName: String,
    val role: String,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("request_count") val requestCount: Int = 0,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("revenue_percent") val revenuePercent: Double = 30.0
)
