/*
 * Updates the profile's sync row after a migration. A full success with no expenses left marks the
 * row as done, dims it and drops its listener. Any other outcome makes the row clickable again,
 * shows its chevron and reports how many expenses still wait.
 */
package com.garrofen.ui.profile

import android.content.Context
import android.view.View
import android.widget.Toast

import com.garrofen.util.SyncMigrationHelper

internal fun showMigrationResult(
    fragment: ProfileFragment,
    result: SyncMigrationHelper.MigrationResult,
    remainingExpenses: Int,
    ctx: Context
) {
    // Returns early when the fragment is no longer added, so no view or toast is touched after it
    // has left its activity.
    if (!fragment.isAdded) return
    if (result.isSuccess && remainingExpenses == 0) {
        fragment.b.tvSyncStatus.text = "Синхронизировано с сервером"
        fragment.b.tvSyncChevron.visibility = View.GONE
        fragment.b.rowSync.isClickable = false
        fragment.b.rowSync.alpha = 0.55f
        fragment.b.rowSync.setOnClickListener(null)
        Toast.makeText(ctx, "✅ ${result.toMessage()}\nРасходы загружены", Toast.LENGTH_LONG).show()
    } else {
        // A positive remainder decides the status text even when isSuccess is true. For example, 3
        // pending expenses show the count message rather than the generic retry text.
        fragment.b.tvSyncStatus.text = if (remainingExpenses > 0) {
            "Не загружены расходы: $remainingExpenses"
        } else {
            "Не загружено — нажмите, чтобы повторить"
        }
        fragment.b.tvSyncChevron.visibility = View.VISIBLE
        fragment.b.rowSync.isClickable = true
        fragment.b.rowSync.alpha = 1f
        Toast.makeText(
            ctx,
            "Частично загружено. ${result.toMessage()}\nРасходов ожидает: $remainingExpenses",
            Toast.LENGTH_LONG
        ).show()
    }
}
