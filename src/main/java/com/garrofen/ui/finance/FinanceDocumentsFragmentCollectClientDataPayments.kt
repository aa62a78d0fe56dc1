/*
 * Applies a client's payment list to the fragment. It stores the list, submits it to the payment
 * adapter with null as the second argument, switches between the empty-state text and the list,
 * then recomputes the summary.
 */
package com.garrofen.ui.finance

import androidx.core.view.isVisible
import com.garrofen.data.entity.PaymentWithAllocations

internal class FinanceDocumentsFragmentCollectClientDataPayments(
    private val fragment: FinanceDocumentsFragment
) {
    operator fun invoke(list: List<PaymentWithAllocations>) {
        fragment.payments = list
        fragment.paymentAdapter.submit(list, null)
        fragment.binding.tvNoPayments.isVisible = list.isEmpty()
        fragment.binding.rvPayments.isVisible = list.isNotEmpty()
        fragment.updateSummary()
    }
}
