/*
 * Generic response carrying ok and success flags, optional message or error, and email fields.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class OkMessageResponse(
  val ok: Boolean = false,
  val success: Boolean = false,
  val message: String? = null,
  val error: String? = null,
  @SerializedName("masked_email") val maskedEmail: String? = null,
  val email: String? = null
)
