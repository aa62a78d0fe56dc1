/*
 * Sends the entered code to the email verify endpoint and returns the raw Retrofit response,
 * leaving status checks to the caller.
 */
package com.garrofen.ui.profile

import android.content.Context

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.EmailVerifyRequest
import com.garrofen.data.api.OkMessageResponse

import retrofit2.Response

internal suspend fun verifyAccountEmail(
    ctx: Context,
    code: String
): Response<OkMessageResponse> {
    val api = ApiClient.get(ctx)
    return api.verifyEmail(EmailVerifyRequest(code))
}
