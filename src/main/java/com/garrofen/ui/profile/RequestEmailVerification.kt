/*
 * Asks the server to send a verification code to the given email and returns the raw Retrofit
 * response.
 */
package com.garrofen.ui.profile

import android.content.Context
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.EmailCodeRequest
import com.garrofen.data.api.OkMessageResponse
import retrofit2.Response

internal suspend fun requestEmailVerification(ctx: Context, email: String): Response<OkMessageResponse> =
    ApiClient.get(ctx).requestEmailVerification(EmailCodeRequest(email))
