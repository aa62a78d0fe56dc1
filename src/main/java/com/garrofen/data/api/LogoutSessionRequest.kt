/*
 * Carries an optional refresh token under the refresh_token JSON key.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class LogoutSessionRequest(
    @SerializedName("refresh_token") val refreshToken: String? = null,
)
