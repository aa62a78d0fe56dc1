package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

/**
 * Сравнивает заявки по дате создания по убыванию.
 */
class CreatedAtDescendingCopyComparator : Comparator<RepairRequest> {
    override fun compare(a: RepairRequest, b: RepairRequest): Int {
        // The arguments are swapped for descending order, so a null createdAt sorts last.
        return compareValues(b.createdAt, a.createdAt)
    }
}
