/*
 * Uploads pending photos for a request, resolves its server id (running a full sync if none is
 * stored), refreshes work data and downloads its photos.
 */
package com.garrofen.ui.detail

import android.app.Application
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient

internal suspend fun DetailViewModel.syncPhotos(application: Application, id: Long) {
    val api = ApiClient.get(application)
    ensureRequestServerId(id, api, application)

    // Maps each photo's local request id to a server id, or to 0 if it has none.
    photoRepo.uploadPendingPhotos(api, application) { reqId ->
        requestRepo.getServerIdByLocalId(reqId) ?: 0L
    }

    // No server id yet: run a full sync and look it up again
    val resolvedServerId = (requestRepo.getServerIdByLocalId(id) ?: 0L).takeIf { it != 0L }
        ?: run {
            requestRepo.syncWithServer(api, application, clientRepo, photoRepo)
            requestRepo.getServerIdByLocalId(id) ?: 0L
        }

    (app as? PDRApplication)?.requestWorkRepository?.syncPendingAndRefresh(api, application)

    // Skipped if even a full sync left no server id.
    if (resolvedServerId != 0L) {
        photoRepo.downloadPhotosForRequest(resolvedServerId, id, api, application)
    }
}
