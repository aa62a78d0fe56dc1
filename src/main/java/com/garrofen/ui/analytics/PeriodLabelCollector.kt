/*
 * Passes each from/to date pair to AnalyticsViewModel.formatPeriodLabel and emits the resulting
 * label to the wrapped downstream collector.
 */
package com.garrofen.ui.analytics

import kotlinx.coroutines.flow.FlowCollector

internal class PeriodLabelCollector(
    private val collector: FlowCollector<String>,
    private val model: AnalyticsViewModel
) : FlowCollector<Pair<String, String>> {
    override suspend fun emit(value: Pair<String, String>) {
        val (from, to) = value
        collector.emit(model.formatPeriodLabel(from, to))
    }
}
