package com.garrofen.data.repository

import com.garrofen.data.entity.RequestPaymentTotal
import kotlinx.coroutines.flow.FlowCollector

// Maps each request id to its rounded paid amount before passing it downstream.
internal class RequestPaymentTotalsCollector(
    private val collector: FlowCollector<Map<Long, Double>>,
) : FlowCollector<List<RequestPaymentTotal>> {
    /**
     * If two totals share a request id, the later one wins; an empty list emits an empty map.
     */
    override suspend fun emit(value: List<RequestPaymentTotal>) {
        collector.emit(
            value.associate { total ->
                total.requestId to FinanceDocumentsRepository.roundMoney(total.paidAmount)
            },
        )
    }
}
