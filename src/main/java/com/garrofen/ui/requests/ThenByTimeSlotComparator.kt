package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

/**
 * Дополняет компаратор сравнением по временному слоту по возрастанию.
 */
class ThenByTimeSlotComparator(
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
            // This runs only on a primary tie; a null slot sorts before any other, and equal slots
            // return 0.
            compareValues(a.scheduledTimeSlot, b.scheduledTimeSlot)
        }
    }
}
