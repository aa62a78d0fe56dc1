package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

/**
 * Дополняет компаратор сравнением по временному слоту по убыванию.
 */
class ThenByTimeSlotDescendingComparator(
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
            // The arguments are swapped, so on a primary tie the later slot comes first and a null
            // slot sorts last.
            compareValues(b.scheduledTimeSlot, a.scheduledTimeSlot)
        }
    }
}
