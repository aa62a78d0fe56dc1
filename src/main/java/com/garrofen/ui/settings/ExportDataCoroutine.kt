/*
 * Builds either a clients export or a repair-requests export on the IO dispatcher. On success it
 * shares the file through a chooser with its MIME type and a read-granted content URI. On failure
 * it shows a long toast.
 */
package com.garrofen.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.garrofen.PDRApplication
import com.garrofen.util.MobileExportGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SettingsFragment.exportDataCoroutine(ctx: Context, app: PDRApplication, clients: Boolean) {
    // clients set to true exports the client list, and false exports repair requests.
    return withContext(Dispatchers.IO) { exportDataResultCoroutine(app, clients, ctx) }.fold(
        onSuccess = { file ->
            val uri: Uri = MobileExportGenerator.uriFor(ctx, file)
            val share = Intent(Intent.ACTION_SEND).apply {
                type = file.mimeType
                putExtra(Intent.EXTRA_STREAM, uri)
                // Without this flag, the receiving app could not read the URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(share, "Сохранить или отправить экспорт"))
        },
        onFailure = { error ->
            Toast.makeText(ctx, "Не удалось подготовить файл: ${error.message}", Toast.LENGTH_LONG).show()
        }
    )
}
