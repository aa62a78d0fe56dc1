/*
 * Orders repair-act additional services by ascending position and returns zero for equal
 * positions, which leaves ties to another comparator.
 */
package com.garrofen.util

import com.garrofen.data.entity.RequestAdditionalService

class RepairActServiceComparator : Comparator<RequestAdditionalService> {
    override fun compare(
        x: RequestAdditionalService,
        y: RequestAdditionalService
    ): Int {
        return compareValues(
            x.position,
            y.position
        )
    }
}
