/*
 * Deletes a finance payment on the server given only its remote id, returning the raw Retrofit
 * response.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SuccessResponse
import retrofit2.Response

internal class DeleteFinancePaymentByIdCall(
    private val api: ApiService,
    private val remoteId: Long,
) {
    suspend operator fun invoke(): Response<SuccessResponse> =
        api.deleteFinancePayment(remoteId)
}
