/*
 * Keeps damage photos in the local database and syncs them with the server. Upload passes run
 * under one shared mutex: pending deletions are replayed first, then each unsent photo is either
 * linked to a matching server copy or sent as a downscaled base64 JPEG, and its row is marked
 * uploaded with the server id and absolute URL. Deleting a photo that exists on the server only
 * marks the row, and the row is removed once the server confirms. Downloading fetches a request's
 * server photos and inserts those whose server id is not yet stored locally.
 */
package com.garrofen.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log

import com.garrofen.data.api.ApiPhoto
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.UploadPhotoRequest
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.dao.DamagePhotoDao
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.util.UserSession

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DamagePhotoRepository(private val dao: DamagePhotoDao) {

    companion object {
        // Shared across instances so only one upload pass runs at a time.
        private val photoUploadMutex = Mutex()
    }

    fun getPhotosForRequest(requestId: Long): Flow<List<DamagePhoto>> =
        dao.getPhotosByRequest(requestId)

    suspend fun insert(photo: DamagePhoto): Long = dao.insertPhoto(photo)

    suspend fun delete(
        photo: DamagePhoto,
        api: ApiService? = null,
        ctx: Context? = null
    ) {
        // A server id of zero means the photo was never uploaded, so there is nothing to delete
        // remotely and the row is removed at once.
        if (photo.serverPhotoId == 0L) {
            dao.deletePhoto(photo)
            return
        }

        // Keep the row until the server confirms the deletion.
        val id = photo.photoId
        dao.markPendingDelete(id)

        // Without an API, a context or server mode, the row stays marked and is retried by
        // syncPendingDeletes during the next upload pass.
        if (api == null || ctx == null || !UserSession.isServerMode(ctx)) return

        // Any non-success result leaves the row pending for a later retry.
        when (safeApiCall { api.deletePhoto(photo.serverPhotoId) }) {
            is ApiResult.Success -> dao.hardDeleteById(id)
            else -> Unit
        }
    }

    suspend fun deleteAllForRequest(requestId: Long) {
        dao.deleteAllPhotosForRequest(requestId)
    }

    /**
     * Runs only from uploadPendingPhotos, inside the upload lock, so deletions reach the server
     * before new uploads.
     */
    private suspend fun syncPendingDeletes(api: ApiService) {
        dao.getPendingDeletes().forEach { photo ->
            when (safeApiCall { api.deletePhoto(photo.serverPhotoId) }) {
                is ApiResult.Success -> dao.hardDeleteById(photo.photoId)
                else -> Unit
            }
        }
    }

    suspend fun uploadPendingPhotos(
        api: ApiService,
        ctx: Context,
        resolveServerId: (suspend (Long) -> Long)? = null
    ) {
        if (!UserSession.isServerMode(ctx)) return
        photoUploadMutex.withLock {
            syncPendingDeletes(api)

        // Lists photos per request, filled lazily by findServerPhotoByFileName and extended after
        // each upload, so each request's server list is fetched at most once per pass.
        val pending = dao.getPendingUpload()
        val serverPhotosByRequest = mutableMapOf<Long, List<ApiPhoto>>()

        for (photo in pending) {
            // Without a resolver, the local request id is sent as is. A result of zero means the
            // request has no server id yet, so the photo stays pending for a later pass.
            val serverReqId = resolveServerId?.invoke(photo.requestId) ?: photo.requestId
            if (serverReqId == 0L) continue

            // A photo already on the server (e.g. from an interrupted upload) is linked instead of re-sent.
            val fileName = photo.photoUri.substringAfterLast("/")
            val existing = findServerPhotoByFileName(api, serverReqId, fileName, photo, serverPhotosByRequest)
            if (existing != null) {
                dao.markUploaded(
                    photo.photoId,
                    existing.photoId,
                    normalizeServerPhotoUrl(existing.fileUrl)
                )
                continue
            }

            // Null for http URIs and unreadable or undecodable files, which are skipped and stay
            // pending.
            val base64 = uriToBase64(ctx, photo.photoUri) ?: continue
            val result = safeApiCall {
                api.uploadPhoto(
                    UploadPhotoRequest(
                        requestId = serverReqId,
                        photoData = "data:image/jpeg;base64,$base64",
                        fileName = fileName,
                        workItemClientUid = photo.workItemClientUid.takeIf { !it.isNullOrBlank() },
                        photoStage = photo.photoStage.takeIf { it in setOf("general", "before", "after") } ?: "general"
                    )
                )
            }
            // On failure the photo is left unmarked, so the next pass retries it.
            if (result is ApiResult.Success) {
                dao.markUploaded(
                    photo.photoId,
                    result.data.photo.photoId,
                    normalizeServerPhotoUrl(result.data.photo.fileUrl)
                )
                // Adding the new server photo lets a later local photo with the same name, stage
                // and work item in this request be linked to it instead of uploaded again.
                serverPhotosByRequest[serverReqId] =
                    (serverPhotosByRequest[serverReqId] ?: emptyList()) + result.data.photo
            }
        }
        }
    }

    private suspend fun findServerPhotoByFileName(
        api: ApiService,
        serverRequestId: Long,
        fileName: String,
        localPhoto: DamagePhoto,
        cache: MutableMap<Long, List<ApiPhoto>>
    ): ApiPhoto? {
        // A blank name cannot be matched, so the photo is always uploaded.
        if (fileName.isBlank()) return null
        val serverPhotos = cache.getOrPut(serverRequestId) {
            // A failed listing is cached as empty, so every photo of that request is uploaded
            // during this pass.
            when (val r = safeApiCall { api.getPhotos(serverRequestId) }) {
                is ApiResult.Success -> r.data.photos
                else -> emptyList()
            }
        }
        // A match needs the same file name, the same stage and the same work item uid, with a null
        // server uid compared as an empty string.
        return serverPhotos.firstOrNull { server ->
            server.fileName == fileName &&
                server.photoStage == localPhoto.photoStage &&
                (server.workItemClientUid ?: "") == localPhoto.workItemClientUid
        }
    }

    suspend fun downloadPhotosForRequest(
        serverRequestId: Long,
        localRequestId: Long,
        api: ApiService,
        ctx: Context
    ) {
        if (!UserSession.isServerMode(ctx)) return

        Log.d("PhotoSync", "download: serverReqId=$serverRequestId localReqId=$localRequestId")

        // Zero means the request is not yet known to the server, so nothing is fetched.
        if (serverRequestId == 0L) {
            Log.w("PhotoSync", "serverRequestId=0 — фото не качаются (serverId заявки не синхронизирован)")
            return
        }

        when (val result = safeApiCall { api.getPhotos(serverRequestId) }) {
            is ApiResult.Success -> {
                Log.d("PhotoSync", "сервер отдал ${result.data.photos.size} фото для заявки $serverRequestId")

                val fetched = result.data.photos.map { p ->
                    DamagePhoto(
                        photoId = 0L,
                        requestId = localRequestId,
                        photoUri = normalizeServerPhotoUrl(p.fileUrl),
                        serverPhotoId = p.photoId,
                        serverUrl = normalizeServerPhotoUrl(p.fileUrl),
                        workItemClientUid = p.workItemClientUid ?: "",
                        photoStage = p.photoStage.takeIf { it in setOf("general", "before", "after") } ?: "general"
                    )
                }

                val existingIds = dao.getServerPhotosForRequest(localRequestId)
                    .map { it.serverPhotoId }.toSet()

                // Server photos already stored locally by server id are dropped, so repeated
                // downloads add no duplicates.
                val newPhotos = fetched.filter { p ->
                    p.serverPhotoId != 0L && !existingIds.contains(p.serverPhotoId)
                }

                Log.d("PhotoSync", "новых фото к вставке: ${newPhotos.size} (уже было ${existingIds.size})")
                if (newPhotos.isNotEmpty()) {
                    dao.upsertAll(newPhotos)
                }
            }
            else -> Log.w("PhotoSync", "запрос фото не удался: $result")
        }
    }

    private fun uriToBase64(ctx: Context, uriString: String): String? {
        // URIs starting with http are server copies, not local files, so they are not encoded.
        if (uriString.startsWith("http")) return null
        return try {
            val uri = Uri.parse(uriString)
            // First pass reads only the image bounds to pick a sample size.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels. The
            // stream is opened again below because a decoded stream cannot be rewound.
            openPhotoInputStream(ctx, uri, uriString)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, opts)
            }

            val decodeOpts = BitmapFactory.Options().apply {
                inSampleSize = calculateInSampleSize(opts, 800, 800)
            }
            val bitmap = openPhotoInputStream(ctx, uri, uriString)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, decodeOpts)
            } ?: return null
            val scaled = scaleBitmap(bitmap, 800)
            val out = ByteArrayOutputStream()
            // Quality 75 JPEG matches the image/jpeg data URI built by uploadPendingPhotos.
            scaled.compress(Bitmap.CompressFormat.JPEG, 75, out)
            // NO_WRAP keeps line breaks out of the string so it can sit inside the data URI.
            Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        } catch (_: Exception) { null }
    }

    private fun openPhotoInputStream(ctx: Context, uri: Uri, uriString: String): InputStream? {
        // The content resolver is tried first. A null stream or an exception falls through to a
        // direct file read.
        runCatching { ctx.contentResolver.openInputStream(uri) }.getOrNull()?.let { return it }
        // Fall back to reading the path directly from the file system.
        val path = if (uri.scheme == "file") uri.path else uriString
        if (path.isNullOrBlank()) return null
        return runCatching { FileInputStream(File(path)) }.getOrNull()
    }

    private fun normalizeServerPhotoUrl(value: String): String {
        val trimmed = value.trim()
        // Absolute URLs are kept. A relative path is joined to the API base with its api/ suffix
        // and trailing slash removed, using exactly one slash between them.
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) return trimmed
        val host = com.garrofen.data.api.ApiClient.BASE_URL.removeSuffix("api/").removeSuffix("/")
        return "$host/${trimmed.removePrefix("/")}"
    }

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val h = options.outHeight; val w = options.outWidth
        var s = 1
        if (h > reqHeight || w > reqWidth) {
            // Doubles the sample size while half the scaled size still meets both limits. For a
            // 3200x2400 image with an 800 limit, s becomes 2 because 1200 and 1600 are both at
            // least 800, then stops because 600 is below 800.
            while (h / 2 / s >= reqHeight && w / 2 / s >= reqWidth) s *= 2
        }
        return s.coerceAtLeast(1)
    }

    private fun scaleBitmap(bitmap: Bitmap, maxSize: Int): Bitmap {
        val w = bitmap.width; val h = bitmap.height
        // Images that already fit are returned unchanged.
        if (w <= maxSize && h <= maxSize) return bitmap
        // For a 1600x1200 bitmap, the ratio is 800/1600 = 0.5, giving 800x600 with the aspect
        // ratio kept.
        val ratio = maxSize.toFloat() / maxOf(w, h)
        return Bitmap.createScaledBitmap(bitmap, (w * ratio).toInt(), (h * ratio).toInt(), true)
    }
}
