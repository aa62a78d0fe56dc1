/*
 * Orders repair requests by remaining payment amount, smallest first. A request with no summary in
 * the map counts as 0.0, so it sorts before one owing 12.5.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestPaymentSummary

class RemainingAmountComparator<T>(
    private val summaries: Map<Long, RequestPaymentSummary>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        summaries[(a as RepairRequest).requestId]?.remainingAmount ?: 0.0,
        summaries[(b as RepairRequest).requestId]?.remainingAmount ?: 0.0,
    )
}
