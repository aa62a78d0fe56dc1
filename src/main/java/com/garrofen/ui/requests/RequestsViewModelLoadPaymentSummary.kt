/*
 * Loads a request's payment summary, optionally with an overridden total cost, and passes success
 * or any thrown error to the callback. It calls ensureLegacyPrepayment before reading the paid
 * sum.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RequestPaymentSummary
import com.garrofen.util.RequestCostDisplay

internal suspend fun RequestsViewModel.loadPaymentSummary(
    requestId: Long,
    totalOverride: Double?,
    onResult: (Result<RequestPaymentSummary>) -> Unit
) {
    onResult(runCatching {
        val request = requestRepo.getById(requestId)
            ?: throw IllegalStateException("Заявка не найдена")
        financeRepo.ensureLegacyPrepayment(request)
        val paid = financeRepo.paidForRequest(requestId)
        val effectiveRequest = totalOverride?.let { request.copy(actualCost = it) } ?: request
        val summary = RequestPaymentSummary.from(effectiveRequest, paid)
        // The 0.009 slack absorbs rounding: a total of 99.995 with 100.0 paid still passes.
        check(summary.totalAmount + 0.009 >= summary.paidAmount) {
            "Итоговая стоимость меньше уже полученной суммы ${RequestCostDisplay.money(summary.paidAmount)}"
        }
        summary
    })
}
