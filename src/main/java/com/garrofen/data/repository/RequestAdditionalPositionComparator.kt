/*
 * Orders request additional services by ascending position, and equal positions compare as zero.
 */
package com.garrofen.data.repository

import com.garrofen.data.entity.RequestAdditionalService

class RequestAdditionalPositionComparator<T> : Comparator<RequestAdditionalService> {
    override fun compare(a: RequestAdditionalService, b: RequestAdditionalService): Int = compareValues(a.position, b.position)
}
