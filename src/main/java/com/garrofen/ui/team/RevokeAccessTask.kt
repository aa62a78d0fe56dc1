/*
 * Removes a team member on the server: it fetches the server's team, finds the record whose phone
 * matches the local member, and calls removeMember with that record's userId. The result is passed
 * to showRevokeAccessResult on the main dispatcher.
 */
package com.garrofen.ui.team

import android.content.Context
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.safeApiCall
import com.garrofen.util.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TeamFragment.revokeAccessTask(
    ctx: Context,
    member: UserSession.TeamMember,
) {
    val api = ApiClient.get(ctx)
    val teamResult = safeApiCall { api.getTeam() }
    if (teamResult is ApiResult.Success) {
        // Match the local member to the server record by phone number
        val serverMember = teamResult.data.members.firstOrNull { it.phone == member.phone }
        if (serverMember != null) {
            // The server record's userId, not the local entry, identifies whom to remove.
            val result = safeApiCall { api.removeMember(serverMember.userId) }
            withContext(Dispatchers.Main) {
                showRevokeAccessResult(this@revokeAccessTask, result, ctx)
            }
        }
    }
}
