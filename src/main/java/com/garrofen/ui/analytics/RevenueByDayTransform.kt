/*
 * Feeds the repository's revenue-by-day flow for one range-and-employee pair into the given
 * collector.
 */
package com.garrofen.ui.analytics

import kotlinx.coroutines.flow.emitAll

class RevenueByDayTransform(private val viewModel: AnalyticsViewModel) {
    suspend operator fun invoke(
        collector: kotlinx.coroutines.flow.FlowCollector<Any?>,
        pair: Pair<Pair<String, String>, String>
    ) {
        // The range's first and second values become the query bounds, and the employee is passed
        // through unchanged.
        val (range, employee) = pair
        collector.emitAll(viewModel.repo.getRevenueByDay(range.first, range.second, employee))
    }
}
