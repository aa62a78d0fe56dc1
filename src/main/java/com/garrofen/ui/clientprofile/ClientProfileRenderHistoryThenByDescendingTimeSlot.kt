package com.garrofen.ui.clientprofile

import com.garrofen.data.entity.RepairRequest

import kotlin.comparisons.compareValues

/**
 * A simple comparator wrapper that applies a secondary sort by time.
 */
class ClientProfileRenderHistoryThenByDescendingTimeSlot(
    private val baseComparator: Comparator<Any>
) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val result = baseComparator.compare(a, b)
        // The time slot only breaks ties; b is compared first so later slots come before earlier
        // ones.
        if (result != 0) return result

        // If the base order is equal, sort by descending time slot (b first)
        return compareValues((b as RepairRequest).scheduledTimeSlot, (a as RepairRequest).scheduledTimeSlot)
    }
}
