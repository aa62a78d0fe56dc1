/*
 * Asks the server to delete a repair request, addressing it by its serverId, and returns the raw
 * Retrofit response.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SuccessResponse
import com.garrofen.data.entity.RepairRequest
import retrofit2.Response

suspend fun deleteRequestForSync(service: ApiService, request: RepairRequest): Response<SuccessResponse> =
    service.deleteRequest(request.serverId)
