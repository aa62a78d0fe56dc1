/*
 * Records a payment on a request and passes the new summary, or the first thrown error, to the
 * callback. The request must exist and pass canRecordPayment. The amount is rounded, then checked
 * to be positive and not above the remaining balance. After the payment is stored, the summary is
 * read again, and server sync runs only in server mode.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RequestPaymentSummary
import com.garrofen.data.repository.FinanceDocumentsRepository
import com.garrofen.util.RequestCostDisplay
import com.garrofen.util.UserSession
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal suspend fun RequestsViewModel.recordPayment(
    requestId: Long,
    amount: Double,
    onResult: (Result<RequestPaymentSummary>) -> Unit
) {
    onResult(runCatching {
        val request = requestRepo.getById(requestId)
            ?: throw IllegalStateException("Заявка не найдена")
        if (!canRecordPayment(request)) throw IllegalStateException("Оплата для этой заявки недоступна")
        val before = financeRepo.paymentSummary(request)
        val roundedAmount = FinanceDocumentsRepository.roundMoney(amount)
        require(roundedAmount > 0.0) { "Сумма должна быть больше нуля" }
        // Allows at most 0.009 over the remaining amount: with 50.00 remaining, 50.00 passes but
        // 50.01 fails.
        require(roundedAmount - before.remainingAmount <= 0.009) {
            "Сумма превышает остаток ${RequestCostDisplay.money(before.remainingAmount)}"
        }
        val paidAt = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        financeRepo.addPayment(request, roundedAmount, paidAt, "other", "Оплата готовой заявки")
        val after = financeRepo.paymentSummary(request)
        if (UserSession.isServerMode(app)) financeRepo.syncWithServer()
        after
    })
}
