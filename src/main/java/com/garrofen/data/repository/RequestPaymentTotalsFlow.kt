/*
 * Turns a flow of per-request payment totals into maps from request id to rounded paid amount.
 */
package com.garrofen.data.repository

import com.garrofen.data.entity.RequestPaymentTotal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RequestPaymentTotalsFlow(
    private val upstream: Flow<List<RequestPaymentTotal>>,
) : Flow<Map<Long, Double>> {
    override suspend fun collect(collector: FlowCollector<Map<Long, Double>>) {
        // Each collect call collects upstream afresh; if a request id repeats in a list, the later
        // total wins.
        upstream.collect(RequestPaymentTotalsCollector(collector))
    }
}
