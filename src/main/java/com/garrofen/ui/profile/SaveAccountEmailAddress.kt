/*
 * Posts the email to the save-email endpoint through the context's API client, returning the raw
 * Retrofit response.
 */
package com.garrofen.ui.profile

import android.content.Context
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.EmailSaveRequest
import com.garrofen.data.api.OkMessageResponse
import retrofit2.Response

internal suspend fun saveAccountEmailAddress(ctx: Context, email: String): Response<OkMessageResponse> =
    ApiClient.get(ctx).saveEmail(EmailSaveRequest(email))
