package com.garrofen.ui.team

import android.content.Context
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.safeApiCall
import com.garrofen.util.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Загружает состав команды с сервера и сохраняет всех участников в локальный
 * UserSession (телефон, имя, процент). Участников, которых нет среди активных
 * на сервере, убирает из локального списка, затем обновляет экран в главном потоке.
 */
suspend fun syncTeamMembers(context: Context, fragment: TeamFragment) {
    val api = ApiClient.get(context)
    val res = safeApiCall { api.getTeam() }
    // On any other result the local list and the screen stay unchanged.
    if (res is ApiResult.Success) {
        val serverMembers = res.data.members
        // Inactive members are added here too; the pruning below removes them again, along with
        // local members the server no longer lists.
        serverMembers.forEach { m ->
            UserSession.addTeamMember(context, m.phone, m.fullName, m.revenuePercent)
        }

        val activePhones = serverMembers.filter { it.isActive }.map { it.phone }.toSet()
        UserSession.getTeamMembers(context).forEach { local ->
            if (local.phone !in activePhones) {
                UserSession.removeTeamMember(context, local.phone)
            }
        }

        // The list is redrawn on the main thread.
        withContext(Dispatchers.Main) {
            fragment.syncTeamListUi()
        }
    }
}
