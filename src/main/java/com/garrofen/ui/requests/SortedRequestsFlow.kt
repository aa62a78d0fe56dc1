package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect collects the source again and sorts every list it emits by order (descending
 * without one).
 */
class SortedRequestsFlow(
    private val flow: Flow<List<RepairRequest>>,
    private val order: SortOrder? = null
) : Flow<List<RepairRequest>> {
    override suspend fun collect(collector: FlowCollector<List<RepairRequest>>) {
        flow.collect(SortedRequestsCollector(collector, order))
    }
}
