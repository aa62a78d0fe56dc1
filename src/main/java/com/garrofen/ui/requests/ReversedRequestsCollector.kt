/*
 * Wraps a downstream collector and passes each emitted request list on in reverse order.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector для разворота списка заявок.
 */
class ReversedRequestsCollector(
    private val collector: FlowCollector<List<RepairRequest>>
) : FlowCollector<List<RepairRequest>> {
    override suspend fun emit(value: List<RepairRequest>) {
        // reversed() builds a new list, so the upstream list stays unchanged.
        collector.emit(value.reversed())
    }
}
