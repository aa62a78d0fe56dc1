package com.garrofen.ui.requests

/**
 * Збирає фільтр типу робіт з ViewModel.
 */
suspend fun RequestsFragment.observeWorkTypeFilter() {
    // Each emission refreshes the work type label; suspends while collecting.
    viewModel.workTypeFilter.collect(WorkTypeFilterCollector(this))
}
