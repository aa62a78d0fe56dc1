/*
 * Forecast row giving, per scheduled date string, the request count and planned revenue.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class ProAnalyticsLoadForecastRow(
  @SerializedName("scheduled_date") val scheduledDate: String = "",
  @SerializedName("requests_count") val requestsCount: Int = 0,
  @SerializedName("planned_revenue") val plannedRevenue: Double = 0.0
)
