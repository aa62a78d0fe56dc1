/*
 * Performs the raw team request through the ApiClient instance for the given context.
 */
package com.garrofen.ui.profile

import android.content.Context

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.TeamResponse

import retrofit2.Response

internal suspend fun setupSubscriptionResult(ctx: Context): Response<TeamResponse> =
    ApiClient.get(ctx).getTeam()
