/*
 * Counts pending expenses on the IO dispatcher and checks whether sync migration is needed. It
 * then renders the sync button on the main thread with both values.
 */
package com.garrofen.ui.profile

import android.content.Context

import com.garrofen.PDRApplication
import com.garrofen.util.SyncMigrationHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileFragment.setupMigrationButton(ctx: Context, app: PDRApplication) {
    val pendingExpenses = withContext(Dispatchers.IO) {
        setupMigrationButtonPendingExpenses(app)
    }

    val migrationNeeded = SyncMigrationHelper.isMigrationNeeded(ctx)
    withContext(Dispatchers.Main) {
        setupMigrationButtonRender(migrationNeeded, pendingExpenses)
    }
}
