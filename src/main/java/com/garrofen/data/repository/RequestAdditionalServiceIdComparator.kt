package com.garrofen.data.repository

import com.garrofen.data.entity.RequestAdditionalService

/** Uses [thisThenBy] first and falls back to comparing service ids on a tie. */
class RequestAdditionalServiceIdComparator<T>(private val thisThenBy: Comparator<RequestAdditionalService>) : Comparator<RequestAdditionalService> {
    /**
     * Zero only when both keys tie; with the position comparator, this orders by position, then
     * serviceId.
     */
    override fun compare(a: RequestAdditionalService, b: RequestAdditionalService): Int = thisThenBy.compare(a, b).takeIf { it != 0 } ?: compareValues(a.serviceId, b.serviceId)
}
