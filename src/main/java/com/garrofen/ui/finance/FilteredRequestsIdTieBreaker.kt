package com.garrofen.ui.finance

import com.garrofen.data.entity.RepairRequest

// Falls back to descending request id when the wrapped comparator reports a tie.
class FilteredRequestsIdTieBreaker<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    /**
     * Only a zero from the wrapped comparator reaches the id check; swapped operands put higher
     * ids first.
     */
    override fun compare(o1: T, o2: T): Int {
        val compared = comparator.compare(o1, o2)
        if (compared != 0) return compared
        val left = (o2 as RepairRequest).requestId
        val right = (o1 as RepairRequest).requestId
        return compareValues(left, right)
    }
}
