/*
 * Builds the login request body that Gson serializes.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * invite_code has no annotation, so its Kotlin name is also its JSON key, and Gson's default
 * settings drop it when null.
 */
data class LoginRequest(
    val phone: String,
    val password: String,
    val invite_code: String? = null,
    @SerializedName("session_mode") val sessionMode: String = "refresh_v1",
    @SerializedName("device_id") val deviceId: String = "",
    @SerializedName("client_version") val clientVersion: String = "",
)
