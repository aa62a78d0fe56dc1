/*
 * Request body for a profile update holding name, pricing mode and hourly rate in rubles, each
 * nullable and null by default.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequest(
    @SerializedName("full_name") val fullName: String? = null,
    @SerializedName("pricing_mode") val pricingMode: String? = null,
    @SerializedName("hourly_rate_rub") val hourlyRateRub: Double? = null
)
