/*
 * Deletes a photo's file first, then its record (also on the server in server mode), and logs the
 * deletion under its request.
 */
package com.garrofen.ui.detail

import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.util.PhotoFileHelper
import com.garrofen.util.UserSession

internal suspend fun DetailViewModel.deletePhotoCoroutine(photo: DamagePhoto) {
    PhotoFileHelper.deleteFile(photo.photoUri)
    val ctx = app
    if (ctx != null && UserSession.isServerMode(ctx)) {
        photoRepo.delete(photo, ApiClient.get(ctx), ctx)
    } else {
        photoRepo.delete(photo)
    }
    historyRepo.logPhotoDeleted(photo.requestId)
}
