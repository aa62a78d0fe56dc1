/*
 * Uses the wrapped comparator first and breaks its ties by the value the view model's
 * firstWorkTypeName returns for each request's work list, in reverse order.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestWorkItem

class WorkTypeDescendingTiebreakComparator<T>(
    private val thenByDescending: Comparator<T>,
    private val model: RequestsViewModel,
    private val worksByRequest: Map<Long, List<RequestWorkItem>>,
) : Comparator<T> {
    /**
     * A nonzero base result is returned unchanged. On a tie, b's value is compared against a's,
     * and a request absent from the map passes an empty list to firstWorkTypeName.
     */
    override fun compare(a: T, b: T): Int =
        thenByDescending.compare(a, b).let { base ->
            if (base != 0) base else compareValues(
                model.firstWorkTypeName(worksByRequest[(b as RepairRequest).requestId].orEmpty()),
                model.firstWorkTypeName(worksByRequest[(a as RepairRequest).requestId].orEmpty()),
            )
        }
}
