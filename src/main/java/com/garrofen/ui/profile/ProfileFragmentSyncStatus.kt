/*
 * Shows a sync progress message on the main thread, unless the fragment is no longer added.
 */
package com.garrofen.ui.profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileFragment.updateSyncStatus(msg: String) {
    withContext(Dispatchers.Main) {
        if (!isAdded) return@withContext
        b.tvSyncStatus.text = msg
    }
}
