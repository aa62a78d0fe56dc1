/*
 * Orders repair requests in descending order of paymentRank for each request's payment state,
 * because b is compared against a. A request with no summary passes a null state.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestPaymentSummary

class PaymentRankDescendingComparator<T>(
    private val model: RequestsViewModel,
    private val summaries: Map<Long, RequestPaymentSummary>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        model.paymentRank(summaries[(b as RepairRequest).requestId]?.state),
        model.paymentRank(summaries[(a as RepairRequest).requestId]?.state),
    )
}
