/*
 * Carries the body for joining with an invite code, mapping snake_case JSON keys to the Kotlin
 * properties through Gson annotations.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * The three consent flags default to false, so a caller must set them explicitly; legal_source
 * defaults to android and session_mode to refresh_v1.
 */
data class InviteJoinRequest(
    val phone: String,
    val password: String,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("invite_code") val inviteCode: String,
    @SerializedName("terms_accepted") val termsAccepted: Boolean = false,
    @SerializedName("privacy_acknowledged") val privacyAcknowledged: Boolean = false,
    @SerializedName("personal_data_consent") val personalDataConsent: Boolean = false,
    @SerializedName("legal_source") val legalSource: String = "android",
    @SerializedName("client_version") val clientVersion: String = "",
    @SerializedName("session_mode") val sessionMode: String = "refresh_v1",
    @SerializedName("device_id") val deviceId: String = "",
)
