/*
 * Runs the client and request migration while streaming progress text to the sync status label. It
 * then builds the expense report on the IO dispatcher and shows both results on the main thread.
 */
package com.garrofen.ui.profile

import android.content.Context

import com.garrofen.PDRApplication
import com.garrofen.util.SyncMigrationHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileFragment.runMigration(ctx: Context, app: PDRApplication) {
    val result = SyncMigrationHelper.migrate(
        ctx,
        app.clientRepository,
        app.requestRepository,
        { updateSyncStatus(it) }
    )
    val expenseReport = withContext(Dispatchers.IO) {
        expenseReport(ctx, app)
    }
    withContext(Dispatchers.Main) {
        showMigrationResult(this@runMigration, result, expenseReport.remaining, ctx)
    }
}
