/*
 * Order record with numeric id, integer total and status string.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class OrderInfo(
  @SerializedName("order_id") val orderId: Long,
  @SerializedName("total_amount") val totalAmount: Int,
  val status: String
)
