/*
 * Prepares a repair act PDF and its damage photos for sharing with other apps. preparePhotoUris
 * turns each DamagePhoto into a content URI: local files go through FileProvider, falling back to
 * a copy in a per-call cache directory, and remote URLs are downloaded into that directory.
 * buildShareIntent then packs the PDF and those URIs into one SEND or SEND_MULTIPLE intent with
 * read grants. Downloads use PhotoFileHelper.withAuthTokenIfNeeded, so uploads on the API host
 * carry the session token, and they do blocking network I/O, so preparePhotoUris must run off the
 * main thread when any photo is remote.
 */
package com.garrofen.util

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.garrofen.data.entity.DamagePhoto
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

object RepairActShareHelper {

    fun preparePhotoUris(
        context: Context,
        photos: List<DamagePhoto>
    ): List<Uri> {
        if (photos.isEmpty()) return emptyList()

        // A new timestamped subdirectory per call keeps the files of separate shares apart; it is
        // created even if no photo ends up in it.
        val targetDir = File(context.cacheDir, "act_attachments/${System.currentTimeMillis()}").apply {
            mkdirs()
        }

        val uris = mutableListOf<Uri>()
        photos.forEachIndexed { index, photo ->
            val source = when {
                photo.photoUri.isNotBlank() -> photo.photoUri.trim()
                photo.serverUrl.isNotBlank() -> photo.serverUrl.trim()
                else -> ""
            }
            // The index still advances for skipped or failed photos, so file names follow original
            // positions, e.g. the third photo gets suffix 3.
            if (source.isBlank()) return@forEachIndexed

            val uri = when {
                source.startsWith("http://", ignoreCase = true) ||
                    source.startsWith("https://", ignoreCase = true) -> {
                    downloadRemotePhoto(context, source, targetDir, index)
                }
                else -> {
                    localPhotoUri(context, source, targetDir, index)
                }
            }
            // Photos that resolve to null are dropped, so the result can be shorter than the
            // input.
            if (uri != null) uris += uri
        }

        return uris
    }

    fun buildShareIntent(
        context: Context,
        pdfUri: Uri,
        photoUris: List<Uri>
    ): Intent {
        // With no photos, a plain SEND with the exact PDF MIME type is used.
        if (photoUris.isEmpty()) {
            return Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, pdfUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Grant flags cover the intent's data and ClipData URIs, so setting clipData lets
                // the read grant reach the stream URI.
                clipData = ClipData.newUri(context.contentResolver, "Акт PDF", pdfUri)
            }
        }

        // The PDF goes first so it leads both EXTRA_STREAM and the clip.
        val allUris = ArrayList<Uri>().apply {
            add(pdfUri)
            addAll(photoUris)
        }

        return Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            // Mixed attachments use a wildcard type, with EXTRA_MIME_TYPES naming the actual
            // kinds.
            type = "*/*"
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/pdf", "image/*"))
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, allUris)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // The clip mirrors allUris item by item, so every attachment receives the read grant.
            val clip = ClipData.newUri(context.contentResolver, "Акт PDF", allUris.first())
            allUris.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
            clipData = clip
        }
    }

    /**
     * Bare paths and file URIs go through FileProvider; content and any other schemes are returned
     * as they are, without copying, and any error yields null.
     */
    private fun localPhotoUri(
        context: Context,
        source: String,
        targetDir: File,
        index: Int
    ): Uri? {
        return try {
            val parsed = Uri.parse(source)
            when (parsed.scheme?.lowercase()) {
                null, "" -> {
                    val file = File(source)
                    fileProviderUriOrCachedCopy(context, file, targetDir, index)
                }
                "file" -> {
                    val file = File(parsed.path ?: return null)
                    fileProviderUriOrCachedCopy(context, file, targetDir, index)
                }
                "content" -> parsed
                else -> parsed
            }
        } catch (_: Throwable) {
            null
        }
    }

    private fun fileProviderUriOrCachedCopy(
        context: Context,
        sourceFile: File,
        targetDir: File,
        index: Int
    ): Uri? {
        // A missing path or a directory yields null.
        if (!sourceFile.exists() || !sourceFile.isFile) return null
        return try {
            // getUriForFile throws for files outside the provider's configured paths; the catch
            // then copies the file into targetDir and retries, and a second failure propagates to
            // localPhotoUri's catch.
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                sourceFile
            )
        } catch (_: Throwable) {
            // Files without an extension are named as jpg.
            val ext = sourceFile.extension.ifBlank { "jpg" }
            val target = File(targetDir, "Фото_${index + 1}.$ext")
            FileInputStream(sourceFile).use { input ->
                FileOutputStream(target).use { output ->
                    input.copyTo(output)
                }
            }
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                target
            )
        }
    }

    private fun downloadRemotePhoto(
        context: Context,
        source: String,
        targetDir: File,
        index: Int
    ): Uri? {
        return try {
            val url = URL(com.garrofen.util.PhotoFileHelper.withAuthTokenIfNeeded(context, source))
            val conn = (url.openConnection() as HttpURLConnection).apply {
                // 15 s to connect and 30 s per read; redirects are followed.
                connectTimeout = 15000
                readTimeout = 30000
                instanceFollowRedirects = true
                requestMethod = "GET"
            }
            try {
                conn.connect()
                val status = conn.responseCode
                // A non-2xx status yields null; the finally block still disconnects.
                if (status !in 200..299) return null

                // Parameters are stripped from Content-Type, so image/png; charset=x maps to png.
                val contentType = conn.contentType?.substringBefore(';')?.trim()
                val extFromMime = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType)
                val ext = when {
                    !extFromMime.isNullOrBlank() -> extFromMime
                    source.substringBefore('?').substringAfterLast('.', "jpg").let { it.length in 2..5 } ->
                        source.substringBefore('?').substringAfterLast('.', "jpg")
                    else -> "jpg"
                }
                val target = File(targetDir, "Фото_${index + 1}.$ext")
                conn.inputStream.use { input ->
                    FileOutputStream(target).use { output ->
                        input.copyTo(output)
                    }
                }
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    target
                )
            } finally {
                conn.disconnect()
            }
        } catch (_: Throwable) {
            // Any failure, including a bad URL or an I/O error, drops this photo by returning
            // null.
            null
        }
    }
}
