/*
 * Orders repair requests by request number, highest first, by comparing b against a.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

class RequestNumberDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((b as RepairRequest).requestNumber, (a as RepairRequest).requestNumber)
}
