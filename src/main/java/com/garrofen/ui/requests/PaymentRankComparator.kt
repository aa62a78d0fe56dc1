/*
 * Orders repair requests in ascending order of the rank that the view model's paymentRank gives
 * each request's payment state. The summary is looked up by request id, and a request with no
 * summary passes a null state.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestPaymentSummary

class PaymentRankComparator<T>(
    private val model: RequestsViewModel,
    private val summaries: Map<Long, RequestPaymentSummary>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        model.paymentRank(summaries[(a as RepairRequest).requestId]?.state),
        model.paymentRank(summaries[(b as RepairRequest).requestId]?.state),
    )
}
