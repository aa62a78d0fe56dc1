/*
 * Deletes a stored client document on the server through its serverId, using the same endpoint as
 * the raw-id variant.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SuccessResponse
import com.garrofen.data.entity.ClientDocument
import retrofit2.Response

internal class DeleteClientDocumentCall(
    private val api: ApiService,
    private val document: ClientDocument,
) {
    suspend operator fun invoke(): Response<SuccessResponse> =
        api.deleteClientDocument(document.serverId)
}
