/*
 * Asks the server to cancel one stored client document, identified by its serverId, and returns
 * the raw Retrofit response.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.FinanceDocumentResponse
import com.garrofen.data.entity.ClientDocument
import retrofit2.Response

internal class CancelClientDocumentCall(
    private val api: ApiService,
    private val document: ClientDocument,
) {
    suspend operator fun invoke(): Response<FinanceDocumentResponse> =
        api.cancelClientDocument(document.serverId)
}
