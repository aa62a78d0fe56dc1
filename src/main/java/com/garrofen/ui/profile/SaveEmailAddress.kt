/*
 * Wraps the email in a save request for the context's API client and returns the unprocessed
 * Retrofit response.
 */
package com.garrofen.ui.profile

import android.content.Context
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.EmailSaveRequest
import com.garrofen.data.api.OkMessageResponse
import retrofit2.Response

internal suspend fun saveEmailAddress(ctx: Context, email: String): Response<OkMessageResponse> =
    ApiClient.get(ctx).saveEmail(EmailSaveRequest(email))
