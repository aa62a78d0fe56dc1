package com.garrofen.ui.requests

/**
 * Збирає підсумки оплат з ViewModel.
 */
suspend fun RequestsFragment.observePaymentSummaries() {
    // Suspends until the flow completes or the calling coroutine is cancelled.
    viewModel.paymentSummaries.collect(PaymentSummaryCollector(this))
}
