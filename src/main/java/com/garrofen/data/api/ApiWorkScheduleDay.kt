/*
 * Carries the schedule entry for one date: its day type, a note and an optional update time.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the JSON keys day_type and updated_at onto these properties.
 */
data class ApiWorkScheduleDay(
    val date: String = "",
    @SerializedName("day_type")
    val dayType: String = "",
    val note: String = "",
    @SerializedName("updated_at")
    val updatedAt: String? = null
)
