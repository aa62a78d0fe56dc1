/*
 * Maps a flow of from/to pairs to label strings; collecting it collects upstream through a
 * PeriodLabelCollector, so no work happens until then.
 */
package com.garrofen.ui.analytics

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PeriodLabelFlow(
    private val upstream: Flow<Pair<String, String>>,
    private val model: AnalyticsViewModel
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(PeriodLabelCollector(collector, model))
    }
}
