/*
 * Request body sending a plan id and extra employee count.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class MobileWebLoginLinkRequest(
  @SerializedName("plan_id") val planId: String = "",
  @SerializedName("extra_employees") val extraEmployees: Int = 0
)
