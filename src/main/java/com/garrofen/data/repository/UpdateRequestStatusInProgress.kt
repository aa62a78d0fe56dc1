/*
 * Asks the server to set one request's status to IN_PROGRESS by sending a single-key map, and
 * returns the raw response.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SingleRequestResponse
import retrofit2.Response

suspend fun updateRequestStatusInProgress(service: ApiService, serverId: Long): Response<SingleRequestResponse> =
    service.updateRequestStatus(serverId, mapOf("status" to "IN_PROGRESS"))
