/*
 * Pushes pending workshop-direction changes through WorkshopProfileSyncManager, then reports the
 * outcome. The fragment is checked only after the sync returns, and each SyncResult case then
 * picks its own feedback.
 */
package com.garrofen.ui.settings

import android.content.Context
import android.widget.Toast

import com.garrofen.PDRApplication
import com.garrofen.util.WorkshopProfileSyncManager

internal suspend fun SettingsFragment.saveWorkshopDirections(context: Context?) {
    // Throws before any sync if context is null or the activity's application is not a
    // PDRApplication.
    val result = WorkshopProfileSyncManager.pushPending(
        context!!,
        (requireActivity().application as PDRApplication).apiService,
    )
    // The fragment may have been detached while the sync was running.
    if (!isAdded) return
    // Synced gives a short toast, while Pending and Failed give long toasts that include
    // result.message.
    when (result) {
        is WorkshopProfileSyncManager.SyncResult.Synced -> {
            updateWorkshopDirectionsButton()
            Toast.makeText(requireContext(), "Направления мастерской сохранены", Toast.LENGTH_SHORT).show()
        }
        // LocalMode shows no feedback at all.
        WorkshopProfileSyncManager.SyncResult.LocalMode -> Unit
        is WorkshopProfileSyncManager.SyncResult.Pending ->
            Toast.makeText(requireContext(), "Направления сохранены на устройстве. Синхронизация выполнится позже: ${result.message}", Toast.LENGTH_LONG).show()
        is WorkshopProfileSyncManager.SyncResult.Failed ->
            Toast.makeText(requireContext(), "Не удалось синхронизировать направления: ${result.message}", Toast.LENGTH_LONG).show()
    }
}
