package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

/**
 * Сравнивает заявки по стоимости по возрастанию:
 * берётся фактическая стоимость, а при её отсутствии — оценочная.
 */
class CostComparator : Comparator<RepairRequest> {
    override fun compare(a: RepairRequest, b: RepairRequest): Int {
        // Example: actual null with estimated 500 sorts after actual 300; having neither cost
        // sorts first.
        return compareValues(a.actualCost ?: a.estimatedCost, b.actualCost ?: b.estimatedCost)
    }
}
