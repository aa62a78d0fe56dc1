/*
 * Response giving a success flag, URL and expiry in seconds.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class MobileWebLoginLinkResponse(
  val ok: Boolean = false,
  val url: String = "",
  @SerializedName("expires_in_seconds") val expiresInSeconds: Int = 0
)
