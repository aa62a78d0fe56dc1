/*
 * Orders repair requests by remaining payment amount, largest first, because b is compared against
 * a. A request with no summary counts as 0.0, so it sorts after one owing 12.5.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestPaymentSummary

class RemainingAmountDescendingComparator<T>(
    private val summaries: Map<Long, RequestPaymentSummary>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        summaries[(b as RepairRequest).requestId]?.remainingAmount ?: 0.0,
        summaries[(a as RepairRequest).requestId]?.remainingAmount ?: 0.0,
    )
}
