/*
 * Elements are cast to RepairRequest, so any other element type throws ClassCastException.
 */
package com.garrofen.ui.finance

import com.garrofen.data.entity.RepairRequest

// Orders requests by scheduled date, newest first.
class FilteredRequestsDateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Swapping o1 and o2 reverses compareValues, which gives the descending order.
        val left = (o2 as RepairRequest).scheduledDate
        val right = (o1 as RepairRequest).scheduledDate
        return compareValues(left, right)
    }
}
