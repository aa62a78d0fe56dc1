/*
 * Performs the raw email status request with the ApiClient instance for the given context.
 */
package com.garrofen.ui.profile

import android.content.Context

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.EmailStatusResponse

import retrofit2.Response

internal suspend fun setupEmailAccountStatusResult(ctx: Context): Response<EmailStatusResponse> =
    ApiClient.get(ctx).getEmailStatus()
