/*
 * Syncs one pending request by local id through the API client and client repository.
 */
package com.garrofen.ui.detail

import android.app.Application

import com.garrofen.data.api.ApiClient

internal suspend fun DetailViewModel.autoSyncCoroutine(ctx: Application, id: Long) {
    requestRepo.syncPendingById(id, ApiClient.get(ctx), ctx, clientRepo)
}
