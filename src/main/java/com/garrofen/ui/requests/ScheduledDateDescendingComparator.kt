package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

/**
 * Сравнивает заявки по запланированной дате по убыванию.
 */
class ScheduledDateDescendingComparator : Comparator<RepairRequest> {
    override fun compare(a: RepairRequest, b: RepairRequest): Int {
        // The arguments are swapped for descending order, so a null scheduledDate sorts last.
        return compareValues(b.scheduledDate, a.scheduledDate)
    }
}
