package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow-обёртка для сортировки заявок по убыванию.
 */
class SortedRequestsFlow(
    private val upstream: Flow<List<RepairRequest>>
) : Flow<List<RepairRequest>> {
    /**
     * Every collect restarts the upstream collection and sorts each list before it reaches the
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<List<RepairRequest>>) {
        upstream.collect(SortedRequestsCollector(collector))
    }
}
