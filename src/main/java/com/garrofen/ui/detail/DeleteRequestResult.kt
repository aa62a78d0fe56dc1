/*
 * Sends a server-side delete for one repair request and returns the raw Retrofit response, leaving
 * status checks to the caller.
 */
package com.garrofen.ui.detail

import android.app.Application
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.SuccessResponse
import com.garrofen.data.entity.RepairRequest
import retrofit2.Response

internal suspend fun DetailViewModel.deleteRequestResult(
    application: Application,
    request: RepairRequest
): Response<SuccessResponse> {
    val api = ApiClient.get(application)
    return api.deleteRequest(request.serverId)
}
