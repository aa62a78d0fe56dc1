/*
 * Feeds the repository's period stats flow for one range-and-employee pair into the given
 * collector.
 */
package com.garrofen.ui.analytics

import kotlinx.coroutines.flow.emitAll

class PeriodStatsTransform(private val viewModel: AnalyticsViewModel) {
    suspend operator fun invoke(
        collector: kotlinx.coroutines.flow.FlowCollector<Any?>,
        pair: Pair<Pair<String, String>, String>
    ) {
        // The inner pair holds the range's two bounds, and the second element is the employee.
        val (range, employee) = pair
        collector.emitAll(viewModel.repo.getPeriodStats(range.first, range.second, employee))
    }
}
