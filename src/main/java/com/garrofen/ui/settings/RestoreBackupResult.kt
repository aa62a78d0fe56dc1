/*
 * Reads a backup from the Uri and applies it to app.database through
 * MobileBackupRestoreManager.restore; a throw in either the read or the restore comes back as a
 * failed Result.
 */
package com.garrofen.ui.settings

import android.content.Context
import android.net.Uri

import com.garrofen.PDRApplication
import com.garrofen.util.MobileBackupRestoreManager

private suspend fun SettingsFragment.restoreBackupResult(
    ctx: Context,
    uri: Uri,
    app: PDRApplication,
): Result<MobileBackupRestoreManager.RestoreResult> = runCatching {
    // The backup file is read before the database is touched.
    val backupJson = readBackupJson(ctx.applicationContext, uri)
    MobileBackupRestoreManager.restore(
        ctx.applicationContext,
        app.database,
        backupJson,
    )
}
