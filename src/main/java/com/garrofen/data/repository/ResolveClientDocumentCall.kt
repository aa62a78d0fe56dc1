/*
 * Resolves a client document by sending a prepared upsert request to the server's upsert endpoint,
 * returning the raw Retrofit response unchanged.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.FinanceDocumentResponse
import com.garrofen.data.api.FinanceDocumentUpsertRequest
import retrofit2.Response

internal class ResolveClientDocumentCall(
    private val api: ApiService,
    private val resolveRequest: FinanceDocumentUpsertRequest,
) {
    suspend operator fun invoke(): Response<FinanceDocumentResponse> =
        api.upsertClientDocument(resolveRequest)
}
