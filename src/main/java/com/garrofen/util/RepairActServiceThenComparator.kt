/*
 * Wraps another comparator, and when it reports a tie, orders the two services by ascending
 * serviceId so the result stays deterministic.
 */
package com.garrofen.util

import com.garrofen.data.entity.RequestAdditionalService

class RepairActServiceThenComparator(
    private val thenBy: Comparator<RequestAdditionalService>
) : Comparator<RequestAdditionalService> {
    override fun compare(
        x: RequestAdditionalService,
        y: RequestAdditionalService
    ): Int {
        return when (val result = thenBy.compare(x, y)) {
            0 -> compareValues(x.serviceId, y.serviceId)
            else -> result
        }
    }
}
