/*
 * Creates a request on the server, using a body the repository builds.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SingleRequestResponse
import com.garrofen.data.entity.RepairRequest
import retrofit2.Response

/**
 * serverClientId is required here, unlike the nullable one used for updates, and callers check the
 * raw response.
 */
suspend fun createServerRequestResult(
    api: ApiService,
    repository: RepairRequestRepository,
    request: RepairRequest,
    serverClientId: Long
): Response<SingleRequestResponse> = api.createRequest(
    repository.buildCreateBody(request, serverClientId)
)
