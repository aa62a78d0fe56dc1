/*
 * Uses the wrapped comparator first and breaks its ties by service type name in reverse
 * alphabetical order.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

class ServiceTypeNameDescendingTiebreakComparator<T>(
    private val thenByDescending: Comparator<T>,
) : Comparator<T> {
    /**
     * Both names are lowercased before comparing, so case is ignored. For example, "pump" sorts
     * before "Boiler", and "Pump" ties with "pump".
     */
    override fun compare(a: T, b: T): Int =
        thenByDescending.compare(a, b).let { base ->
            if (base != 0) base
            else compareValues(
                (b as RepairRequest).serviceTypeName.lowercase(),
                (a as RepairRequest).serviceTypeName.lowercase(),
            )
        }
}
