/*
 * Holds request, revenue, expense, profit and average-check totals plus three percentage-change
 * figures, read by Gson from snake_case keys.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so absent JSON keys keep zero values.
 */
data class ProAnalyticsSummary(
    @SerializedName("requests_count") val requestsCount: Int = 0,
    @SerializedName("closed_count") val closedCount: Int = 0,
    val revenue: Double = 0.0,
    val expenses: Double = 0.0,
    val profit: Double = 0.0,
    @SerializedName("avg_check") val avgCheck: Double = 0.0,
    @SerializedName("requests_change_pct") val requestsChangePct: Double = 0.0,
    @SerializedName("revenue_change_pct") val revenueChangePct: Double = 0.0,
    @SerializedName("profit_change_pct") val profitChangePct: Double = 0.0
)
