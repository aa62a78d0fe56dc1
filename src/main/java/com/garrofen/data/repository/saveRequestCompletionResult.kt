/*
 * Saves completion data for a request on the server, keyed by its serverId.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SaveRequestCompletionBody
import com.garrofen.data.api.SaveRequestCompletionResponse
import com.garrofen.data.entity.RepairRequest
import retrofit2.Response

/**
 * The caller supplies the body ready-made, and the response is returned without checks.
 */
suspend fun saveRequestCompletionResult(
    api: ApiService,
    request: RepairRequest,
    body: SaveRequestCompletionBody
): Response<SaveRequestCompletionResponse> =
    api.saveRequestCompletion(request.serverId, body)
