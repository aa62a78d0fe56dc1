/*
 * Fetches one request from the server by id and returns the raw response.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SingleRequestResponse
import retrofit2.Response

/**
 * Makes the same getRequest call as fetchServerSnapshotFirst.
 */
suspend fun fetchServerSnapshotSecond(api: ApiService, serverId: Long): Response<SingleRequestResponse> =
    api.getRequest(serverId)
