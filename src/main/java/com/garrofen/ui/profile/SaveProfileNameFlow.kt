/*
 * Sends the new profile name to the server via safeApiCall and handles each ApiResult case. On
 * success the name is saved locally, an admin also reloads the team roster, and the profile and
 * account views are redrawn with a toast; failures only show a long toast.
 */
package com.garrofen.ui.profile

import android.content.Context
import android.widget.Toast
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.safeApiCall
import com.garrofen.util.UserSession

/** Чтение участников и смена имени на сервере — вне Fragment. */
internal suspend fun ProfileFragment.saveProfileNameFlow(appCtx: Context, newName: String) {
    val api = ApiClient.get(appCtx)
    when (val result = safeApiCall { updateProfileName(api, newName) }) {
        is ApiResult.Success -> {
            // The local save and UI refresh happen only once the server has accepted the name and
            // the fragment is still attached.
            if (!isAdded) return
            saveProfileNameLocally(appCtx, newName)
            if (UserSession.getRole(appCtx) == UserSession.Role.ADMIN) {
                // Администратор после смены имени перечитывает состав команды
                val teamResult = safeApiCall { api.getTeam() }
                if (teamResult is ApiResult.Success) {
                    // The stored list is replaced only when the team call succeeded, so a failed
                    // reload keeps the previous members; inactive members are skipped.
                    UserSession.clearTeamMembers(appCtx)
                    teamResult.data.members
                        .filter { it.isActive }
                        .forEach { UserSession.addTeamMember(appCtx, it.phone, it.fullName) }
                }
                // Checked again because the team request suspended and the fragment may have
                // detached meanwhile.
                if (!isAdded) return
                setupProfile()
                setupAccount()
                Toast.makeText(
                    requireContext(),
                    "Имя обновлено на сервере",
                    Toast.LENGTH_SHORT,
                ).show()
            } else {
                setupProfile()
                setupAccount()
                Toast.makeText(
                    requireContext(),
                    "Имя обновлено на сервере",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
        is ApiResult.Error -> {
            if (!isAdded) return
            Toast.makeText(
                requireContext(),
                "Не удалось обновить имя: ${result.message}",
                Toast.LENGTH_LONG,
            ).show()
        }
        is ApiResult.NoNetwork -> {
            if (!isAdded) return
            Toast.makeText(requireContext(), "Нет сети. Имя на сервере не обновлено", Toast.LENGTH_LONG).show()
        }
    }
}
