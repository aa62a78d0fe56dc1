/*
 * Orders repair requests so those with at least one work item come before those with none, because
 * false sorts before true. A request missing from the map counts as having no work.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestWorkItem

class EmptyWorkListComparator<T>(
    private val worksByRequest: Map<Long, List<RequestWorkItem>>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        worksByRequest[(a as RepairRequest).requestId].orEmpty().isEmpty(),
        worksByRequest[(b as RepairRequest).requestId].orEmpty().isEmpty(),
    )
}
