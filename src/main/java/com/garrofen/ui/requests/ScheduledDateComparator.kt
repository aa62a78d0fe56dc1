package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

/**
 * Сравнивает заявки по запланированной дате по возрастанию.
 */
class ScheduledDateComparator : Comparator<RepairRequest> {
    override fun compare(a: RepairRequest, b: RepairRequest): Int {
        // compareValues places a null scheduledDate before every non-null date.
        return compareValues(a.scheduledDate, b.scheduledDate)
    }
}
