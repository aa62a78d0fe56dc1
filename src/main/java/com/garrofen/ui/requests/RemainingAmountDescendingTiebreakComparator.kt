/*
 * Wraps another comparator and uses remaining amount, largest first, only as a tiebreak.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestPaymentSummary

class RemainingAmountDescendingTiebreakComparator<T>(
    private val thenByDescending: Comparator<T>,
    private val summaries: Map<Long, RequestPaymentSummary>,
) : Comparator<T> {
    /**
     * The wrapped comparator's nonzero result always wins. On a tie, remaining amounts are
     * compared b-first, and a missing summary counts as 0.0, so 30.0 sorts before 0.0.
     */
    override fun compare(a: T, b: T): Int =
        thenByDescending.compare(a, b).let { base ->
            if (base != 0) base else compareValues(
                summaries[(b as RepairRequest).requestId]?.remainingAmount ?: 0.0,
                summaries[(a as RepairRequest).requestId]?.remainingAmount ?: 0.0,
            )
        }
}
