/*
 * Models a JSON reply on an account email's verification state; each field has a default, so a
 * bare instance reads as not ok and unverified.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class EmailStatusResponse(
    val ok: Boolean = false,
    val email: String? = null,
    @SerializedName("email_verified_at")
    val emailVerifiedAt: String? = null,
    @SerializedName("email_verified")
    val emailVerified: Boolean = false,
    val error: String? = null
)
