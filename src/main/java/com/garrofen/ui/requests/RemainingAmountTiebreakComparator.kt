/*
 * Wraps another comparator and uses remaining amount, smallest first, only as a tiebreak.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestPaymentSummary

class RemainingAmountTiebreakComparator<T>(
    private val thenBy: Comparator<T>,
    private val summaries: Map<Long, RequestPaymentSummary>,
) : Comparator<T> {
    /**
     * The wrapped comparator decides whenever it returns nonzero. Only on a zero result are
     * remaining amounts compared, with a missing summary counting as 0.0, so 0.0 precedes 30.0.
     */
    override fun compare(a: T, b: T): Int =
        thenBy.compare(a, b).let { base ->
            if (base != 0) base else compareValues(
                summaries[(a as RepairRequest).requestId]?.remainingAmount ?: 0.0,
                summaries[(b as RepairRequest).requestId]?.remainingAmount ?: 0.0,
            )
        }
}
