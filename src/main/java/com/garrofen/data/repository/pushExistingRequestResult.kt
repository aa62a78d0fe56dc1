/*
 * Updates an existing server-side request with a body the repository builds.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SingleRequestResponse
import com.garrofen.data.entity.RepairRequest
import retrofit2.Response

/**
 * serverId addresses the server record, and a null serverClientId is passed to buildUpdateBody as
 * given.
 */
suspend fun pushExistingRequestResult(
    api: ApiService,
    serverId: Long,
    repository: RepairRequestRepository,
    request: RepairRequest,
    serverClientId: Long?
): Response<SingleRequestResponse> = api.updateRequest(
    serverId,
    repository.buildUpdateBody(request, serverClientId)
)
