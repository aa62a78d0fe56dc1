/*
 * Pushes each new payment summary map to the adapter together with the view model's current
 * filtered requests and clients.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RequestPaymentSummary
import kotlinx.coroutines.flow.FlowCollector

/**
 * Оновлює дані адаптера при зміні підсумків оплат.
 */
class PaymentSummaryCollector(private val fragment: RequestsFragment) : FlowCollector<Map<Long, RequestPaymentSummary>> {
    override suspend fun emit(map: Map<Long, RequestPaymentSummary>) {
        // Missing request or client values become empty lists.
        fragment.adapter.updateData(
            fragment.viewModel.filteredRequests.value ?: emptyList(),
            fragment.viewModel.allClients.value ?: emptyList(), map
        )
    }
}
