/*
 * Downloads one auto-backup file from the API into the "exports" folder under the app cache and
 * returns the saved File. Any failure, such as a bad status, an empty body or a bad name, comes
 * back as a failed Result instead of being thrown.
 */
package com.garrofen.ui.settings

import android.content.Context
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.AutoBackupFile
import java.io.File
import java.io.FileOutputStream

suspend fun downloadAutoBackupResult(context: Context, file: AutoBackupFile): Result<File> = runCatching {
    val api = ApiClient.get(context.applicationContext)
    val response = api.downloadAutoBackup(file.filename)
    // A non-2xx status fails with its HTTP code, and nothing is written to disk.
    if (!response.isSuccessful) {
        throw IllegalStateException("HTTP ${response.code()}")
    }
    val body = response.body() ?: throw IllegalStateException("Пустой файл")
    val dir = File(context.cacheDir, "exports").apply { mkdirs() }
    // A blank server filename falls back to a fixed local name.
    val outputName = file.filename.ifBlank { "auto-backup.json" }
    val output = File(dir, outputName)
    // Comparing canonical paths rejects names like "../x" that resolve outside the folder, and the
    // added separator stops a sibling such as "exports2" from passing the prefix check.
    if (!output.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
        throw IllegalStateException("Недопустимое имя файла")
    }
    // An existing file of the same name is overwritten, and use closes both streams even if
    // copying throws.
    body.byteStream().use { input ->
        FileOutputStream(output).use { outputStream ->
            input.copyTo(outputStream)
        }
    }
    output
}
