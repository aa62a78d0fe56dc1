/*
 * Keeps the locally stored SMS template in step with the workspace template on the server. A
 * shared pending-sync flag in preferences marks an admin edit that still has to be pushed. While
 * that flag is set, sync pushes the edit instead of taking the server copy.
 */
package com.garrofen.data.repository

import android.content.Context
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.UpdateWorkspaceMessageTemplateRequest
import com.garrofen.data.api.safeApiCall
import com.garrofen.util.AppPreferences
import com.garrofen.util.UserSession

class WorkspaceMessageTemplateRepository(
    private val api: ApiService,
    private val prefs: AppPreferences,
    context: Context,
) {
    private val appContext = context.applicationContext

    /**
     * Always returns the local template after syncing. In local mode nothing is fetched, and a
     * network or API failure leaves the stored value unchanged.
     */
    suspend fun syncFromServer(role: UserSession.Role): String {
        if (!UserSession.isServerMode(appContext)) return prefs.getSmsTemplate()
        if (role == UserSession.Role.ADMIN && prefs.smsTemplatePendingSync) {
            savePendingAdminTemplate(role)
            return prefs.getSmsTemplate()
        }
        return when (val result = safeApiCall { api.getWorkspaceMessageTemplate() }) {
            is ApiResult.Success -> {
                // The flag is read again after the suspended fetch, so an admin edit flagged
                // meanwhile still wins over the server copy.
                if (role == UserSession.Role.ADMIN && prefs.smsTemplatePendingSync) {
                    savePendingAdminTemplate(role)
                } else if (result.data.configured) {
                    // A configured template that comes back null is stored as an empty string.
                    prefs.setSmsTemplate(result.data.template.orEmpty())
                    prefs.smsTemplatePendingSync = false
                } else if (role == UserSession.Role.ADMIN) {
                    // На сервере шаблон не настроен: отправим туда локальный.
                    prefs.smsTemplatePendingSync = true
                    savePendingAdminTemplate(role)
                }
                prefs.getSmsTemplate()
            }
            is ApiResult.Error, ApiResult.NoNetwork -> prefs.getSmsTemplate()
        }
    }

    /**
     * Returns true when nothing is pending or the push succeeded. It returns false for non-admins,
     * in local mode or when the request fails, and in that last case the flag stays set for a
     * later retry.
     */
    suspend fun savePendingAdminTemplate(role: UserSession.Role): Boolean {
        if (role != UserSession.Role.ADMIN || !UserSession.isServerMode(appContext)) return false
        if (!prefs.smsTemplatePendingSync) return true
        return when (
            val result = safeApiCall {
                api.updateWorkspaceMessageTemplate(
                    UpdateWorkspaceMessageTemplateRequest(prefs.getSmsTemplate()),
                )
            }
        ) {
            is ApiResult.Success -> {
                // The template the server returns is stored, so the local copy matches what the
                // server accepted.
                prefs.setSmsTemplate(result.data.template.orEmpty())
                prefs.smsTemplatePendingSync = false
                true
            }
            is ApiResult.Error, ApiResult.NoNetwork -> false
        }
    }
}
