package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

// Add-on quote
data class AddonQuoteResponse(
    @SerializedName("pro_active") val proActive: Boolean = false,
    @SerializedName("team_active") val teamActive: Boolean = false,
    @SerializedName("access_active") val accessActive: Boolean = false,
    @SerializedName("days_left") val daysLeft: Int = 0,
    val extra: Int = 0,
    val total: Int = 0,
    @SerializedName("addon_per_month") val addonPerMonth: Int = 250,
    @SerializedName("current_max") val currentMax: Int = 0,
)
