/*
 * Fetches account email status; Retrofit returns non-2xx replies in the Response instead of
 * throwing.
 */
package com.garrofen.ui.auth

import android.content.Context

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.EmailStatusResponse

import retrofit2.Response

internal suspend fun fetchAccountEmailStatus(ctx: Context): Response<EmailStatusResponse> = ApiClient.get(ctx).getEmailStatus()
