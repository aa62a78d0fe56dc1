package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps the source so every list that reaches the collector is sorted with
 * CreatedAtDescendingCopyComparator.
 */
class DescendingRequestsAltFlow(
    private val flow: Flow<List<RepairRequest>>
) : Flow<List<RepairRequest>> {
    override suspend fun collect(collector: FlowCollector<List<RepairRequest>>) {
        flow.collect(DescendingRequestsAltCollector(collector))
    }
}
