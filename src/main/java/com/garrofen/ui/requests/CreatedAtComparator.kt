package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

/**
 * Сравнивает заявки по дате создания по возрастанию.
 */
class CreatedAtComparator : Comparator<RepairRequest> {
    override fun compare(a: RepairRequest, b: RepairRequest): Int {
        // compareValues sorts a null createdAt before every non-null value.
        return compareValues(a.createdAt, b.createdAt)
    }
}
