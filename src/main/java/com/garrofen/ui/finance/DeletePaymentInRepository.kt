/*
 * Removes a payment from the repository by its payment id.
 */
package com.garrofen.ui.finance

import com.garrofen.data.entity.PaymentWithAllocations

internal suspend fun deletePaymentInRepository(fragment: FinanceDocumentsFragment, row: PaymentWithAllocations) {
    fragment.repository.deletePayment(row.payment.paymentId)
}
