/*
 * Sends a prepared payment upsert request to the server; it makes the same call as
 * UpsertFinancePaymentCall under another name.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.FinancePaymentResponse
import com.garrofen.data.api.FinancePaymentUpsertRequest
import retrofit2.Response

internal class ResolveFinancePaymentCall(
    private val api: ApiService,
    private val resolveRequest: FinancePaymentUpsertRequest,
) {
    suspend operator fun invoke(): Response<FinancePaymentResponse> =
        api.upsertFinancePayment(resolveRequest)
}
