/*
 * Carries the tokens issued for a session, mapping snake_case keys onto camelCase properties.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only token and refreshToken lack defaults; the other fields may be null.
 */
data class SessionTokensResponse(
    val token: String,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("refresh_expires_at")
    val refreshExpiresAt: String? = null,
    @SerializedName("session_id")
    val sessionId: String? = null,
    @SerializedName("session_mode")
    val sessionMode: String? = null,
)
