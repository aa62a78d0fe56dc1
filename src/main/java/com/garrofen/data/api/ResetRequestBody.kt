/*
 * Reset request details, with full name, phone and email all required and non-null.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class ResetRequestBody(
    @SerializedName("full_name")
    val fullName: String,
    val phone: String,
    val email: String
)
