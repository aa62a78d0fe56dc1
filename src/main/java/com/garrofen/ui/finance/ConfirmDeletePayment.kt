/*
 * Deletes a payment off the main thread, then refreshes the fragment's finance data.
 */
package com.garrofen.ui.finance

import com.garrofen.data.entity.PaymentWithAllocations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun confirmDeletePayment(fragment: FinanceDocumentsFragment, row: PaymentWithAllocations) {
    withContext(Dispatchers.IO) {
        deletePaymentInRepository(fragment, row)
    }
    // Skipped when the delete throws, since the exception reaches the caller.
    fragment.syncFinanceSilently()
}
