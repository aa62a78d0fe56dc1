/*
 * Creates a backup file on the IO dispatcher, then offers it through the system share chooser, or
 * shows a long toast with the error message on failure. The fold runs after withContext returns,
 * so startActivity and Toast run on the caller's dispatcher, not on IO.
 */
package com.garrofen.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.garrofen.PDRApplication
import com.garrofen.util.MobileBackupGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SettingsFragment.exportBackupCoroutine(ctx: Context, app: PDRApplication) {
    // exportBackupResult must return a Result, since fold picks the branch.
    return withContext(Dispatchers.IO) { exportBackupResult(app, ctx) }.fold(
        onSuccess = { file ->
            val uri: Uri = MobileBackupGenerator.uriFor(ctx, file)
            val share = Intent(Intent.ACTION_SEND).apply {
                type = file.mimeType
                putExtra(Intent.EXTRA_STREAM, uri)
                // The read grant lets the chosen app open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(share, "Сохранить резервную копию"))
        },
        onFailure = { error ->
            Toast.makeText(ctx, "Не удалось создать резервную копию: ${error.message}", Toast.LENGTH_LONG)
                .show()
        }
    )
}
