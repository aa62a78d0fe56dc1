/*
 * Carries one source's request count and revenue; Gson maps requests_count to requestsCount.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class ProAnalyticsSourceRow(
    val source: String = "",
    @SerializedName("requests_count") val requestsCount: Int = 0,
    val revenue: Double = 0.0
)
