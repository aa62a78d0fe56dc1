/*
 * Gson model of the previous block's counts and money totals; any key absent from the JSON leaves
 * its field at zero.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class ProAnalyticsPrevious(
    @SerializedName("requests_count") val requestsCount: Int = 0,
    @SerializedName("closed_count") val closedCount: Int = 0,
    val revenue: Double = 0.0,
    val expenses: Double = 0.0,
    val profit: Double = 0.0,
    @SerializedName("avg_check") val avgCheck: Double = 0.0,
)
