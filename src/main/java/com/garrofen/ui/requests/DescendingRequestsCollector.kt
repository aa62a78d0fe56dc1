/*
 * Sorts each emitted list of requests with CreatedAtDescendingComparator, then hands the sorted
 * list to the wrapped collector.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

import kotlinx.coroutines.flow.FlowCollector

class DescendingRequestsCollector(
    private val collector: FlowCollector<List<RepairRequest>>
) : FlowCollector<List<RepairRequest>> {
    override suspend fun emit(value: List<RepairRequest>) {
        // sortedWith builds a new list, so the upstream list stays unchanged.
        val sorted = value.sortedWith(CreatedAtDescendingComparator())
        collector.emit(sorted)
    }
}
