/*
 * Orders repair requests by actual cost, falling back to estimated cost when actual is null, with
 * the highest cost first.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

class ActualOrEstimatedCostDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (b as RepairRequest).actualCost ?: b.estimatedCost,
        (a as RepairRequest).actualCost ?: a.estimatedCost,
    )
}
