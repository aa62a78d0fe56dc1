package com.garrofen.ui.requests

/**
 * Збирає поточний порядок сортування з ViewModel.
 */
suspend fun RequestsFragment.observeSortOrder() {
    // Suspends until the flow completes or the calling coroutine is cancelled.
    viewModel.currentSort.collect(SortOrderCollector(this))
}
