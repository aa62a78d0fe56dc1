/*
 * Turns a repair request and the amount paid on it into a summary of total, paid and remaining
 * sums, each clamped to zero or more and rounded through roundMoney, plus a payment state.
 */
package com.garrofen.data.entity

import com.garrofen.data.repository.FinanceDocumentsRepository

data class RequestPaymentSummary(
    val requestId: Long,
    val totalAmount: Double,
    val paidAmount: Double,
    val remainingAmount: Double,
    val state: RequestPaymentState,
) {
    companion object {
        fun from(
            request: RepairRequest,
            paidAmount: Double,
        ): RequestPaymentSummary {
            val total = FinanceDocumentsRepository.totalForRequest(request).coerceAtLeast(0.0).let(FinanceDocumentsRepository.Companion::roundMoney)
            val paid = paidAmount.coerceAtLeast(0.0).let(FinanceDocumentsRepository.Companion::roundMoney)
            // Overpayment clamps to zero, so a total of 100.0 with 120.0 paid leaves 0.0, not
            // -20.0.
            val remaining = (total - paid).coerceAtLeast(0.0).let(FinanceDocumentsRepository.Companion::roundMoney)
            val state = when {
                // Sums at or below 0.009 count as zero, and the balance is checked first, so 40.0
                // paid of 100.0 gives PARTIAL and nothing paid gives UNPAID.
                remaining <= 0.009 -> RequestPaymentState.PAID
                paid > 0.009 -> RequestPaymentState.PARTIAL
                else -> RequestPaymentState.UNPAID
            }
            return RequestPaymentSummary(
                requestId = request.requestId,
                totalAmount = total,
                paidAmount = paid,
                remainingAmount = remaining,
                state = state,
            )
        }
    }
}
