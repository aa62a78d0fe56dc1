/*
 * Passes a document upsert request straight to the API service and returns the Retrofit response
 * for the caller to inspect.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.FinanceDocumentResponse
import com.garrofen.data.api.FinanceDocumentUpsertRequest
import retrofit2.Response

internal suspend fun upsertClientDocument(
    api: ApiService,
    request: FinanceDocumentUpsertRequest,
): Response<FinanceDocumentResponse> = api.upsertClientDocument(request)
