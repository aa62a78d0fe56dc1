/*
 * Uses the wrapped comparator first and breaks its ties by service type name alphabetically.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

class ServiceTypeNameTiebreakComparator<T>(
    private val thenBy: Comparator<T>,
) : Comparator<T> {
    /**
     * Both names are lowercased before comparing, so case is ignored and "boiler" sorts before
     * "Pump" despite the uppercase letter.
     */
    override fun compare(a: T, b: T): Int =
        thenBy.compare(a, b).let { base ->
            if (base != 0) base
            else compareValues(
                (a as RepairRequest).serviceTypeName.lowercase(),
                (b as RepairRequest).serviceTypeName.lowercase(),
            )
        }
}
