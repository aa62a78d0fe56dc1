/*
 * Wraps one revenue percentage, which Gson writes under the key revenue_percent.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class RevenuePercentBody(
    @SerializedName("revenue_percent") val revenuePercent: Double
)
