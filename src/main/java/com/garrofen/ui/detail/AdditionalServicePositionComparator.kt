/*
 * Orders additional services by ascending position. It can serve as the base comparator that
 * AdditionalServiceIdComparator refines when positions are equal.
 */
package com.garrofen.ui.detail

import com.garrofen.data.entity.RequestAdditionalService

import java.util.Comparator

import kotlin.comparisons.compareValues

class AdditionalServicePositionComparator : Comparator<RequestAdditionalService> {
    override fun compare(o1: RequestAdditionalService, o2: RequestAdditionalService): Int {
        return compareValues(o1.position, o2.position)
    }
}
