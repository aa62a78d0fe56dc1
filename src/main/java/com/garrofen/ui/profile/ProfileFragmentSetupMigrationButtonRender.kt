/*
 * Draws the sync button, skipping it when the fragment is detached.
 */
package com.garrofen.ui.profile

internal fun ProfileFragment.setupMigrationButtonRender(
    migrationNeeded: Boolean,
    pendingExpenses: Int
) {
    if (!isAdded) return
    renderSyncButton(migrationNeeded, pendingExpenses)
}
