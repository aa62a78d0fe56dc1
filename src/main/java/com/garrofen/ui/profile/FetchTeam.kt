/*
 * Thin suspend wrapper that returns the raw Retrofit response for the team request.
 */
package com.garrofen.ui.profile

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.TeamResponse
import retrofit2.Response

internal suspend fun fetchTeam(api: ApiService): Response<TeamResponse> =
    api.getTeam()
