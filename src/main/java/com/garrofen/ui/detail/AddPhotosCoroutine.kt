/*
 * Copies each picked photo to a local file, stores it under request id, logs one history entry for
 * the batch, then in server mode uploads pending photos.
 */
package com.garrofen.ui.detail

import android.net.Uri

import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.util.PhotoFileHelper
import com.garrofen.util.UserSession

internal suspend fun DetailViewModel.addPhotosCoroutine(uris: List<Uri>, id: Long) {
    for (u in uris) {
        // Each Uri is turned into a local one before its row is saved.
        val local = PhotoFileHelper.ensureLocalUri(app!!, u)
        photoRepo.insert(DamagePhoto(requestId = id, photoUri = local.toString()))
    }
    historyRepo.logPhotoAdded(id, uris.size)
    val ctx = app
    if (ctx != null && UserSession.isServerMode(ctx)) {
        val api = ApiClient.get(ctx)
        // This runs before the upload so the request has a server id for the lookup below.
        ensureRequestServerId(id, api, ctx)
        // Requests with no server id map to 0L.
        photoRepo.uploadPendingPhotos(api, ctx) { requestRepo.getServerIdByLocalId(it) ?: 0L }
    }
}
