package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

/**
 * Сравнивает заявки по стоимости по убыванию:
 * берётся фактическая стоимость, а при её отсутствии — оценочная.
 */
class CostDescendingComparator : Comparator<RepairRequest> {
    override fun compare(a: RepairRequest, b: RepairRequest): Int {
        // Example: actual null with estimated 500 comes before actual 300; having neither cost
        // sorts last.
        return compareValues(b.actualCost ?: b.estimatedCost, a.actualCost ?: a.estimatedCost)
    }
}
