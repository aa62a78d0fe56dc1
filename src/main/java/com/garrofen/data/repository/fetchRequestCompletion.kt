/*
 * Fetches the server's completion data for a request, using its serverId.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.RequestCompletionResponse
import com.garrofen.data.entity.RepairRequest
import retrofit2.Response

/**
 * The Retrofit response is returned unchecked, so callers handle failures.
 */
suspend fun fetchRequestCompletion(
    api: ApiService,
    request: RepairRequest
): Response<RequestCompletionResponse> = api.getRequestCompletion(request.serverId)
