/*
 * Packs name, phone and email, in that order, into a ResetRequestBody, sends it as a
 * password-reset request and returns Retrofit's raw Response.
 */
package com.garrofen.ui.auth

import android.content.Context

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ResetRequestBody
import com.garrofen.data.api.SuccessResponse

import retrofit2.Response

internal suspend fun resetPasswordRequest(ctx: Context, name: String, phone: String, email: String): Response<SuccessResponse> =
    ApiClient.get(ctx).resetRequest(ResetRequestBody(name, phone, email))
