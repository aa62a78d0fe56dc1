package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

/**
 * Сравнивает заявки по номеру черновика по убыванию.
 */
class DraftNumberDescendingComparator : Comparator<RepairRequest> {
    override fun compare(a: RepairRequest, b: RepairRequest): Int {
        // The arguments are swapped for descending order, so null values sort last.
        return compareValues(b.draftNumber, a.draftNumber)
    }
}
