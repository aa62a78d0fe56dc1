package com.garrofen.ui.clientprofile

import com.garrofen.data.entity.RepairRequest

import kotlin.comparisons.compareValues

/**
 * A simple comparator wrapper that applies a secondary sort by descending request ID.
 */
class ClientProfileRenderHistoryThenByDescendingRequestId(
    private val baseComparator: Comparator<Any>
) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val result = baseComparator.compare(a, b)
        return if (result != 0) {
            result
        } else {
            // Reached only when the base comparator ties; comparing b first puts higher request
            // IDs ahead.
            compareValues((b as RepairRequest).requestId, (a as RepairRequest).requestId)
        }
    }
}
