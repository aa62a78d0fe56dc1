/*
 * Orders work items by a supplied comparator and falls back to localWorkItemId only when that
 * comparator returns zero, so tied items get a repeatable order.
 */
package com.garrofen.ui.detail

import com.garrofen.data.entity.RequestWorkItem

import java.util.Comparator

import kotlin.comparisons.compareValues

class UniversalWorkLocalIdComparator(
    private val baseComparator: Comparator<RequestWorkItem>,
) : Comparator<RequestWorkItem> {
    override fun compare(o1: RequestWorkItem, o2: RequestWorkItem): Int {
        val compare = baseComparator.compare(o1, o2)
        return if (compare == 0) {
            // For example, equal positions with local ids 12 and 5 put 5 first.
            compareValues(o1.localWorkItemId, o2.localWorkItemId)
        } else {
            compare
        }
    }
}
