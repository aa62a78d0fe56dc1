package com.garrofen.ui.requests

/**
 * Збирає фільтр типу послуги з ViewModel.
 */
suspend fun RequestsFragment.observeServiceTypeFilter() {
    // Each emission refreshes the service filter label; suspends while collecting.
    viewModel.serviceTypeFilter.collect(ServiceTypeFilterCollector(this))
}
