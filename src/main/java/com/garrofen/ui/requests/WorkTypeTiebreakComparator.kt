/*
 * Uses the wrapped comparator first and breaks its ties by the value the view model's
 * firstWorkTypeName returns for each request's work list, in ascending order.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestWorkItem

class WorkTypeTiebreakComparator<T>(
    private val thenBy: Comparator<T>,
    private val model: RequestsViewModel,
    private val worksByRequest: Map<Long, List<RequestWorkItem>>,
) : Comparator<T> {
    /**
     * A nonzero base result is returned unchanged. On a tie, a's value is compared against b's,
     * and a request absent from the map passes an empty list.
     */
    override fun compare(a: T, b: T): Int =
        thenBy.compare(a, b).let { base ->
            if (base != 0) base else compareValues(
                model.firstWorkTypeName(worksByRequest[(a as RepairRequest).requestId].orEmpty()),
                model.firstWorkTypeName(worksByRequest[(b as RepairRequest).requestId].orEmpty()),
            )
        }
}
