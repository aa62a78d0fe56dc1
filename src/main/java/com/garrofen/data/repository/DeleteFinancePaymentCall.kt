/*
 * Deletes a stored payment record on the server through its serverId, using the same endpoint as
 * the raw-id variant.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SuccessResponse
import com.garrofen.data.entity.PaymentRecord
import retrofit2.Response

internal class DeleteFinancePaymentCall(
    private val api: ApiService,
    private val payment: PaymentRecord,
) {
    suspend operator fun invoke(): Response<SuccessResponse> =
        api.deleteFinancePayment(payment.serverId)
}
