/*
 * Gson payload for ordering a plan with extra employees; orderType defaults to plan.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class CreateOrderBody(
    val plan: String,
    @SerializedName("extra_employees") val extraEmployees: Int,
    @SerializedName("order_type")      val orderType: String = "plan",
)
