/*
 * Wraps a request flow lazily, so that on collection each emitted list is filtered through
 * RequestFilterCollector for the given employee.
 */
package com.garrofen.ui.analytics

import com.garrofen.data.entity.RepairRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RequestFilterFlow(
    private val source: Flow<List<RepairRequest>>,
    private val employee: String?
) : Flow<List<RepairRequest>> {
    override suspend fun collect(collector: FlowCollector<List<RepairRequest>>) {
        source.collect(RequestFilterCollector(collector, employee))
    }
}
