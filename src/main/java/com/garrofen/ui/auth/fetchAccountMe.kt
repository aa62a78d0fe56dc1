/*
 * Fetches the current account via getMe; callers must check the Response for HTTP success.
 */
package com.garrofen.ui.auth

import android.content.Context

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.MeResponse

import retrofit2.Response

internal suspend fun fetchAccountMe(ctx: Context): Response<MeResponse> = ApiClient.get(ctx).getMe()
