package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

import kotlinx.coroutines.flow.FlowCollector

/**
 * Like DescendingRequestsCollector, but sorts each list with CreatedAtDescendingCopyComparator before
 * forwarding it.
 */
class DescendingRequestsAltCollector(
    private val collector: FlowCollector<List<RepairRequest>>
) : FlowCollector<List<RepairRequest>> {
    override suspend fun emit(value: List<RepairRequest>) {
        val sorted = value.sortedWith(CreatedAtDescendingCopyComparator())
        collector.emit(sorted)
    }
}
