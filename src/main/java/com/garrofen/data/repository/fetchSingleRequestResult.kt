/*
 * Fetches one request from the server by its server id.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SingleRequestResponse
import retrofit2.Response

/**
 * Makes the same getRequest call as both snapshot fetchers, and the response is unchecked.
 */
suspend fun fetchSingleRequestResult(
    api: ApiService,
    serverId: Long
): Response<SingleRequestResponse> = api.getRequest(serverId)
