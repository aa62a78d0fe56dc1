/*
 * Sign-up payload for Gson, with multiword properties sent under snake_case keys through
 * SerializedName.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * The three consent flags default to false, so callers must set them explicitly; email may be
 * null, and legalSource and sessionMode have fixed defaults.
 */
data class RegisterRequest(
    val phone: String,
    val password: String,
    @SerializedName("full_name")
    val fullName: String,
    val email: String? = null,
    @SerializedName("terms_accepted")
    val termsAccepted: Boolean = false,
    @SerializedName("privacy_acknowledged")
    val privacyAcknowledged: Boolean = false,
    @SerializedName("personal_data_consent")
    val personalDataConsent: Boolean = false,
    @SerializedName("legal_source")
    val legalSource: String = "android",
    @SerializedName("client_version")
    val clientVersion: String = "",
    @SerializedName("session_mode")
    val sessionMode: String = "refresh_v1",
    @SerializedName("device_id")
    val deviceId: String = ""
)
