/*
 * Deletes a client document on the server given only its remote id, not a ClientDocument entity.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SuccessResponse
import retrofit2.Response

internal class DeleteClientDocumentByIdCall(
    private val api: ApiService,
    private val remoteId: Long,
) {
    suspend operator fun invoke(): Response<SuccessResponse> =
        api.deleteClientDocument(remoteId)
}
