/*
 * Reads a backup from the Uri and asks MobileBackupRestoreManager for a preview against
 * app.database; anything thrown by either step is returned as a failed Result instead of
 * propagating.
 */
package com.garrofen.ui.settings

import android.content.Context
import android.net.Uri

import com.garrofen.PDRApplication
import com.garrofen.util.MobileBackupRestoreManager

private suspend fun SettingsFragment.previewBackupResult(
    ctx: Context,
    uri: Uri,
    app: PDRApplication,
): Result<MobileBackupRestoreManager.BackupPreview> = runCatching {
    // The backup file is read before the database is touched.
    val backupJson = readBackupJson(ctx.applicationContext, uri)
    MobileBackupRestoreManager.preview(
        ctx.applicationContext,
        app.database,
        backupJson,
    )
}
