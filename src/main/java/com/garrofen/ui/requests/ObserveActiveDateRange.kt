package com.garrofen.ui.requests

/**
 * Збирає активний діапазон дат з ViewModel.
 */
suspend fun RequestsFragment.observeActiveDateRange() {
    // Each range emission refreshes the sort display; suspends while collecting.
    viewModel.activeDateRange.collect(DateRangeCollector(this))
}
