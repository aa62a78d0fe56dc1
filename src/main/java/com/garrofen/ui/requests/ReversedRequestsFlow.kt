/*
 * Makes each collector of an upstream request-list flow receive every list reversed, via
 * ReversedRequestsCollector.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow-обёртка для разворота списка заявок.
 */
class ReversedRequestsFlow(
    private val upstream: Flow<List<RepairRequest>>
) : Flow<List<RepairRequest>> {
    override suspend fun collect(collector: FlowCollector<List<RepairRequest>>) {
        // Each collect call collects upstream anew; nothing is cached between collectors.
        upstream.collect(ReversedRequestsCollector(collector))
    }
}
