package com.garrofen.ui.auth

import android.content.Context

import com.garrofen.PDRApplication
import com.garrofen.util.ServerDataSyncHelper
import com.garrofen.util.UserSession

internal suspend fun syncAfterSave(app: PDRApplication, ctx: Context, appCtx: Context?): Result<Unit> {
    // Template sync failures are ignored; only the essential data sync result is returned
    runCatching {
        val role = UserSession.getRole(ctx)
        app.messageTemplateRepository.syncFromServer(role)
    }
    return runCatching {
        // A null appCtx throws inside runCatching, so it returns as a failed Result rather than
        // crashing.
        ServerDataSyncHelper.syncEssentialData(appCtx!!, app)
    }
}
