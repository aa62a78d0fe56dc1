/*
 * Sends the given payment upsert request to the server and returns the raw Retrofit response,
 * whose HTTP status the caller must check.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.FinancePaymentResponse
import com.garrofen.data.api.FinancePaymentUpsertRequest
import retrofit2.Response

internal class UpsertFinancePaymentCall(
    private val api: ApiService,
    private val request: FinancePaymentUpsertRequest,
) {
    suspend operator fun invoke(): Response<FinancePaymentResponse> =
        api.upsertFinancePayment(request)
}
