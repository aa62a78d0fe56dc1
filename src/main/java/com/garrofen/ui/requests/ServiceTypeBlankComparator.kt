/*
 * Places requests with a non-blank service type name before blank ones. Whitespace-only names
 * count as blank.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

class ServiceTypeBlankComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as RepairRequest).serviceTypeName.isBlank(), (b as RepairRequest).serviceTypeName.isBlank())
}
