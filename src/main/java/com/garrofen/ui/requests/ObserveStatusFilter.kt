package com.garrofen.ui.requests

/**
 * Збирає фільтр статусу з ViewModel.
 */
suspend fun RequestsFragment.observeStatusFilter() {
    // Suspends the caller while collecting; every status emission reconfigures the filter views.
    viewModel.statusFilter.collect(StatusFilterCollector(this))
}
