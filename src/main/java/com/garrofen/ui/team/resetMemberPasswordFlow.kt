/*
 * Resets a team member's password on the server in three steps: it fetches the team list, matches
 * the local member to a server record by phone, then calls the reset endpoint with that record's
 * userId. Each toast or dialog is shown on Dispatchers.Main.
 */
package com.garrofen.ui.team

import android.content.Context
import android.widget.Toast

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ResetPasswordBody
import com.garrofen.data.api.safeApiCall
import com.garrofen.util.UserSession

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resetMemberPasswordFlow(
    ctx: Context,
    member: UserSession.TeamMember,
    fragment: TeamFragment,
    newPassword: String
) {
    val api = ApiClient.get(ctx)
    val teamRes = safeApiCall { api.getTeam() }
    if (teamRes !is ApiResult.Success) {
        withContext(Dispatchers.Main) {
            if (fragment.isAdded) {
                Toast.makeText(ctx, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
            }
        }
        return
    }
    // Phone is the only join key, so the first server record with a matching phone wins.
    val serverMember = teamRes.data.members.firstOrNull { it.phone == member.phone }
    if (serverMember == null) {
        withContext(Dispatchers.Main) {
            showMemberNotFound(fragment, ctx)
        }
        return
    }
    val res = safeApiCall {
        api.resetMemberPassword(serverMember.userId, ResetPasswordBody(newPassword))
    }
    withContext(Dispatchers.Main) {
        // The network calls may outlast the fragment, so UI is skipped once it is detached.
        if (!fragment.isAdded) return@withContext
        if (res is ApiResult.Success) {
            fragment.showPasswordDeliveryDialog(member, newPassword)
        } else {
            // Non-Error results, or an Error with a null message, fall back to the generic text.
            val msg = (res as? ApiResult.Error)?.message ?: "Не удалось сбросить пароль"
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
        }
    }
}
