/*
 * Orders work items by ascending position. It can serve as the base comparator for
 * UniversalWorkLocalIdComparator, which settles equal positions.
 */
package com.garrofen.ui.detail

import com.garrofen.data.entity.RequestWorkItem

import java.util.Comparator

import kotlin.comparisons.compareValues

class UniversalWorkPositionComparator : Comparator<RequestWorkItem> {
    override fun compare(o1: RequestWorkItem, o2: RequestWorkItem): Int {
        return compareValues(o1.position, o2.position)
    }
}
