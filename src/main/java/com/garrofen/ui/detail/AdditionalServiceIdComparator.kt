/*
 * Orders additional services by a supplied comparator first, and by serviceId only when that
 * comparator reports a tie, so tied services still get a repeatable order.
 */
package com.garrofen.ui.detail

import com.garrofen.data.entity.RequestAdditionalService

import java.util.Comparator

import kotlin.comparisons.compareValues

class AdditionalServiceIdComparator(
    private val baseComparator: Comparator<RequestAdditionalService>,
) : Comparator<RequestAdditionalService> {
    override fun compare(o1: RequestAdditionalService, o2: RequestAdditionalService): Int {
        val compare = baseComparator.compare(o1, o2)
        return if (compare == 0) {
            // For example, with a base result of 0, service ids 3 and 7 sort as 3 before 7.
            compareValues(o1.serviceId, o2.serviceId)
        } else {
            compare
        }
    }
}
