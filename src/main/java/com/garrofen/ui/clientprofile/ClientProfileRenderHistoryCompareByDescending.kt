package com.garrofen.ui.clientprofile

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus

import kotlin.comparisons.compareValues

/**
 * A [Comparator] that sorts repair requests by date, latest first.
 * Drafts are compared by their creation date, other requests by their scheduled date.
 * @param T the element type that this `Comparator` compares.
 */
public class ClientProfileRenderHistoryCompareByDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Reading b first reverses the natural order so later dates come first; compareValues
        // treats null as smallest, so undated requests end up last.
        val req = b as RepairRequest
        val other = a as RepairRequest
        return compareValues(
            (if (req.status == RequestStatus.DRAFT) req.createdAt else req.scheduledDate) as Comparable<*>?,
            (if (other.status == RequestStatus.DRAFT) other.createdAt else other.scheduledDate) as Comparable<*>?
        )
    }
}
