/*
 * Analytics row per direction with money totals, request count and average check.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class ProAnalyticsDirectionRow(
  @SerializedName("direction_code") val directionCode: String = "",
  @SerializedName("direction_name") val directionName: String = "",
  @SerializedName("work_amount") val workAmount: Double = 0.0,
  @SerializedName("received_payments") val receivedPayments: Double = 0.0,
  val debt: Double = 0.0,
  @SerializedName("requests_count") val requestsCount: Int = 0,
  @SerializedName("avg_check") val avgCheck: Double = 0.0
)
