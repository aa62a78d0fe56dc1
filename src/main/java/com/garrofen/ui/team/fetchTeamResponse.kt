/*
 * Returns the raw Retrofit response for the team request, leaving status checks to the caller.
 */
package com.garrofen.ui.team

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.TeamResponse

import retrofit2.Response

private suspend fun fetchTeamResponse(service: ApiService): Response<TeamResponse> = service.getTeam()
