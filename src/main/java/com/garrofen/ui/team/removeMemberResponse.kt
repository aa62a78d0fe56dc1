/*
 * Sends a removal request keyed by the server member's userId and returns the raw Retrofit
 * response unchecked.
 */
package com.garrofen.ui.team

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.ApiTeamMember
import com.garrofen.data.api.SuccessResponse

import retrofit2.Response

private suspend fun removeMemberResponse(
    service: ApiService,
    serverMember: ApiTeamMember,
): Response<SuccessResponse> = service.removeMember(serverMember.userId)
