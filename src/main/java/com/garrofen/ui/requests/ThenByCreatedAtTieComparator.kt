package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

/**
 * Дополняет компаратор сравнением по дате создания по возрастанию.
 */
class ThenByCreatedAtTieComparator(
    private val previousComparator: Comparator<RepairRequest>
) : Comparator<RepairRequest> {
    /**
     * Применяет второй компаратор если первый вернул 0.
     */
    override fun compare(a: RepairRequest, b: RepairRequest): Int {
        val result = previousComparator.compare(a, b)
        return if (result != 0) {
            result
        } else {
            // This runs only on a primary tie; equal createdAt still gives 0, and a stable sort
            // keeps input order.
            compareValues(a.createdAt, b.createdAt)
        }
    }
}
