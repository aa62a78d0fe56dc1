package com.garrofen

import com.garrofen.util.ServerDataSyncHelper
import com.garrofen.util.UserSession

/**
 * Syncs message templates and essential server data on app open. Failures of
 * either step are swallowed; startup sync is best-effort.
 */
class AppOpenSync(private val application: PDRApplication, private val activity: MainActivity) {
    suspend operator fun invoke() {
        runCatching {
            // The role is read at call time.
            application.messageTemplateRepository.syncFromServer(UserSession.getRole(activity))
        }
        // Runs even when template sync failed, since each step has its own runCatching.
        runCatching {
            ServerDataSyncHelper.syncEssentialData(activity.applicationContext, application)
        }
    }
}
