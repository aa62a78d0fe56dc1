/*
 * Applies a request's payment list to the fragment. It stores the list, submits it with the
 * fragment's requestId, switches between the empty-state text and the list, then recomputes the
 * summary.
 */
package com.garrofen.ui.finance

import androidx.core.view.isVisible
import com.garrofen.data.entity.PaymentWithAllocations

internal class FinanceDocumentsFragmentCollectRequestDataPayments(
    private val fragment: FinanceDocumentsFragment
) {
    operator fun invoke(list: List<PaymentWithAllocations>) {
        fragment.payments = list
        // Unlike the client-scoped variant, this passes requestId instead of null as the adapter's
        // second argument.
        fragment.paymentAdapter.submit(list, fragment.requestId)
        fragment.binding.tvNoPayments.isVisible = list.isEmpty()
        fragment.binding.rvPayments.isVisible = list.isNotEmpty()
        fragment.updateSummary()
    }
}
