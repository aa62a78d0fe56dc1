package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector для сортировки заявок по убыванию.
 * Передаёт дальше отсортированную копию каждого полученного списка.
 */
class SortedRequestsCollector(
    private val collector: FlowCollector<List<RepairRequest>>
) : FlowCollector<List<RepairRequest>> {
    override suspend fun emit(value: List<RepairRequest>) {
        // sortedWith builds a new list with a stable sort, so the input is untouched and ties keep
        // their order.
        collector.emit(value.sortedWith(DescendingSortComparator()))
    }
}
