/*
 * Keeps photo files in the app's private pdr_photos directory and turns stored photo references
 * into sources the UI can load. createCameraOutputUri hands out a FileProvider URI for a new
 * capture file, ensureLocalUri copies picked content into a local file URI, and deleteFile later
 * removes only such file-scheme URIs. withAuthTokenIfNeeded resolves relative upload paths against
 * ApiClient.BASE_URL and adds the session token for URLs on the API's own scheme and host, and
 * displaySourceForGlide builds on it. Failures are logged and turned into fallback values (the
 * input, null or false) rather than thrown.
 */
package com.garrofen.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import com.garrofen.data.api.ApiClient
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

object PhotoFileHelper {

    private const val TAG = "PhotoFileHelper"
    private const val DIR_NAME = "pdr_photos"

    /**
     * Only URIs with another scheme, such as content URIs, are copied; file and http(s) URIs and
     * scheme-less input come back unchanged, and a failed copy also returns the original URI.
     */
    fun ensureLocalUri(context: Context, sourceUri: Uri): Uri {
        val scheme = sourceUri.scheme ?: return sourceUri
        return when (scheme) {
            "file" -> sourceUri
            "http", "https" -> sourceUri // keep remote URLs as is
            else -> try {
                copyToPrivateStorage(context.applicationContext, sourceUri)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to copy from $sourceUri", e)
                sourceUri
            }
        }
    }

    /**
     * The file itself is not created here, only its directory; the capturing app writes into it
     * through the returned URI.
     */
    fun createCameraOutputUri(context: Context): Uri? {
        return try {
            val dir = File(context.applicationContext.filesDir, DIR_NAME)
            if (!dir.exists() && !dir.mkdirs()) {
                throw IOException("Cannot create photo directory: ${dir.absolutePath}")
            }
            // The name carries the time down to milliseconds, so two calls within the same
            // millisecond get the same file name.
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(System.currentTimeMillis())
            val file = File(dir, "PDR_$stamp.jpg")
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create camera output uri", e)
            null
        }
    }

    /**
     * Returns false both when no activity resolves the capture intent and when building or
     * resolving it throws.
     */
    fun canHandleCameraIntent(context: Context, outputUri: Uri): Boolean {
        return try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            intent.resolveActivity(context.packageManager) != null
        } catch (e: Exception) {
            Log.e(TAG, "Camera intent check failed", e)
            false
        }
    }

    /**
     * Both streams are closed by use even if the copy fails; a null stream from the resolver
     * becomes an IOException, which ensureLocalUri catches.
     */
    private fun copyToPrivateStorage(context: Context, sourceUri: Uri): Uri {
        val dir = File(context.filesDir, DIR_NAME).apply { mkdirs() }
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(System.currentTimeMillis())
        val target = File(dir, "PDR_gallery_$stamp.jpg")

        val input = context.contentResolver.openInputStream(sourceUri)
            ?: throw IOException("Cannot open input stream for $sourceUri")
        input.use { ins ->
            FileOutputStream(target).use { out ->
                val copied = ins.copyTo(out)
                Log.d(TAG, "Copied $copied bytes → ${target.absolutePath}")
            }
        }

        // A file-scheme URI is returned, which is the only kind deleteFile will remove.
        return Uri.fromFile(target)
    }

    /**
     * Null or blank input gives back the trimmed, possibly empty, value.
     */
    fun withAuthTokenIfNeeded(context: Context, value: String?): String {
        val normalized = value?.trim().orEmpty()
        if (normalized.isBlank()) return normalized

        // With a BASE_URL ending in api/, both /uploads/a.jpg and uploads/a.jpg become the base
        // without api/ and its trailing slash, followed by /uploads/a.jpg.
        val resolvedAbsolute = when {
            normalized.startsWith("http://") || normalized.startsWith("https://") -> normalized
            normalized.startsWith("/uploads/") -> "${ApiClient.BASE_URL.removeSuffix("api/").removeSuffix("/")}$normalized"
            normalized.startsWith("uploads/") -> "${ApiClient.BASE_URL.removeSuffix("api/").removeSuffix("/")}/$normalized"
            else -> normalized
        }
        // A token is added only for absolute http(s) URLs that contain /uploads/ and share the
        // API's origin; every other value is returned as resolved.
        if (!resolvedAbsolute.startsWith("http://") && !resolvedAbsolute.startsWith("https://")) return resolvedAbsolute
        if (!resolvedAbsolute.contains("/uploads/")) return resolvedAbsolute
        if (!isApiOrigin(resolvedAbsolute)) return resolvedAbsolute

        val token = UserSession.getApiToken(context.applicationContext).orEmpty()
        if (token.isBlank()) return resolvedAbsolute

        return try {
            val uri = Uri.parse(resolvedAbsolute)
            // An existing non-blank token parameter is kept so it is not appended twice.
            val hasToken = !uri.getQueryParameter("token").isNullOrBlank()
            if (hasToken) resolvedAbsolute
            else uri.buildUpon().appendQueryParameter("token", token).build().toString()
        } catch (_: Exception) {
            resolvedAbsolute
        }
    }

    /**
     * Only scheme and host are compared, ignoring case; port and path play no part.
     */
    private fun isApiOrigin(url: String): Boolean {
        val base = Uri.parse(ApiClient.BASE_URL)
        val target = Uri.parse(url)
        return target.scheme.equals(base.scheme, ignoreCase = true) &&
            target.host.equals(base.host, ignoreCase = true)
    }

    /**
     * http(s) results go out as a String and everything else as a parsed Uri.
     */
    fun displaySourceForGlide(context: Context, value: String?): Any {
        val normalized = withAuthTokenIfNeeded(context, value)
        return if (normalized.startsWith("http://") || normalized.startsWith("https://")) {
            normalized
        } else {
            Uri.parse(normalized)
        }
    }

    /**
     * Content, remote and blank values return false, as do missing files and any exception;
     * otherwise the result of File.delete is returned.
     */
    fun deleteFile(uriString: String?): Boolean {
        if (uriString.isNullOrBlank()) return false
        return try {
            val uri = Uri.parse(uriString)
            if (uri.scheme != "file") return false
            val path = uri.path ?: return false
            val file = File(path)
            if (file.exists()) {
                val result = file.delete()
                Log.d(TAG, "File deleted: $path ($result)")
                result
            } else false
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting file: $uriString", e)
            false
        }
    }
}
