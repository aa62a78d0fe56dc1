/*
 * Carries a sign-in reply: the access token and the user, plus optional refresh-token and session
 * details.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the snake_case JSON keys onto camelCase properties.
 */
data class AuthResponse(
    val token: String,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("refresh_expires_at") val refreshExpiresAt: String? = null,
    @SerializedName("session_id") val sessionId: String? = null,
    @SerializedName("session_mode") val sessionMode: String? = null,
    val user: ApiUser
)
