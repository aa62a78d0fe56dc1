/*
 * Wraps a source flow so each collect collects the source again through
 * DescendingRequestsCollector, and downstream sees every list already sorted.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DescendingRequestsFlow(
    private val flow: Flow<List<RepairRequest>>
) : Flow<List<RepairRequest>> {
    override suspend fun collect(collector: FlowCollector<List<RepairRequest>>) {
        flow.collect(DescendingRequestsCollector(collector))
    }
}
