/*
 * Produces an expense sync report. In server mode it pushes pending expenses to the server, then
 * pulls expenses back, and returns the report from the push.
 */
package com.garrofen.ui.profile

import android.content.Context

import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.util.ServerDataSyncHelper
import com.garrofen.util.UserSession

internal suspend fun expenseReport(
    ctx: Context,
    app: PDRApplication
): ServerDataSyncHelper.ExpenseSyncReport {
    // Local mode: nothing is pushed, only the pending count is reported
    if (!UserSession.isServerMode(ctx)) {
        val pending = app.database.analyticsDao().getPendingExpensesCount()
        // Only the token's length goes into the report, never the token itself; a null token
        // counts as 0.
        val tokenLen = UserSession.getApiToken(ctx).orEmpty().length
        return ServerDataSyncHelper.ExpenseSyncReport(
            false,
            tokenLen,
            pending,
            remaining = pending,
            error = "Нет API-токена"
        )
    }
    val api = ApiClient.get(ctx.applicationContext)
    val report = ServerDataSyncHelper.pushPendingExpensesWithReport(ctx.applicationContext, app, api)
    // The pull runs after the push, and its result is not part of the returned report.
    ServerDataSyncHelper.syncExpensesFromServer(api, app, null, null, null, true)
    return report
}
