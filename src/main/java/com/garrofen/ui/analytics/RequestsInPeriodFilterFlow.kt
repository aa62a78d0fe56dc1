/*
 * A cold flow that, on each collection, runs its upstream through RequestsInPeriodFilterCollector,
 * so downstream only sees the employee's requests.
 */
package com.garrofen.ui.analytics

import com.garrofen.data.entity.RepairRequest

class RequestsInPeriodFilterFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<List<RepairRequest>>,
    private val employee: String
) : kotlinx.coroutines.flow.Flow<List<RepairRequest>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<RepairRequest>>) {
        upstream.collect(RequestsInPeriodFilterCollector(collector, employee))
    }
}
