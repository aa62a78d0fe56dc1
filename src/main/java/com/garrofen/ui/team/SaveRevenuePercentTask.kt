/*
 * Saves a member's revenue percentage: it fetches the server team, matches the member by phone,
 * and sends cleanPercent under that record's userId. Back on the main dispatcher, success
 * refreshes the local session entry and rebuilds the list, and failure shows a toast.
 */
package com.garrofen.ui.team

import android.content.Context
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.RevenuePercentBody
import com.garrofen.data.api.safeApiCall
import com.garrofen.util.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TeamFragment.saveRevenuePercentTask(
    ctx: Context,
    member: UserSession.TeamMember,
    cleanPercent: Double,
) {
    val api = ApiClient.get(ctx)
    val teamResult = safeApiCall { api.getTeam() }
    // Match the local member to the server record by phone number
    val serverMember = (teamResult as? ApiResult.Success)?.data?.members?.firstOrNull { it.phone == member.phone }
    if (serverMember == null) {
        withContext(Dispatchers.Main) {
            // The fragment may have detached during the network call, so the toast is skipped
            // then.
            if (!isAdded) return@withContext
            android.widget.Toast.makeText(
                ctx,
                "Сотрудник не найден на сервере",
                android.widget.Toast.LENGTH_LONG,
            ).show()
        }
        // Stop so no update is sent; a failed team fetch also lands here because the safe cast
        // yields null.
        return
    }
    val result = safeApiCall {
        api.updateMemberRevenuePercent(
            serverMember.userId,
            RevenuePercentBody(cleanPercent),
        )
    }
    withContext(Dispatchers.Main) {
        if (!isAdded) return@withContext
        when (result) {
            is ApiResult.Success -> {
                // When the response carries the member, its values replace the local session entry
                // before the list is rebuilt.
                result.data.member?.let {
                    com.garrofen.util.UserSession.addTeamMember(
                        ctx,
                        it.phone,
                        it.fullName,
                        it.revenuePercent,
                    )
                }
                setupTeamList()
                android.widget.Toast.makeText(
                    ctx,
                    "Процент сохранён: ${formatPercent(cleanPercent)}%",
                    android.widget.Toast.LENGTH_SHORT,
                ).show()
            }
            else -> {
                android.widget.Toast.makeText(
                    ctx,
                    (result as? ApiResult.Error)?.message ?: "Не удалось сохранить процент",
                    android.widget.Toast.LENGTH_LONG,
                ).show()
            }
        }
    }
}
