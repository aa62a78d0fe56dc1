/*
 * Sorts donut slices by where their label appears in statusOrder.
 */
package com.garrofen.ui.analytics

import com.garrofen.ui.analytics.charts.DonutSlice

/** Order slices: labels in statusOrder order first, unknown labels last. */
private class StatusOrderComparator<T>(
    private val statusOrder: List<String>
) : java.util.Comparator<T> {
    override fun compare(sliceA: T, sliceB: T): Int {
        val a = sliceA as DonutSlice
        val b = sliceB as DonutSlice
        // indexOf gives -1 for a missing label, and that becomes 99. With order [A, B], label C
        // ranks 99 and sorts after B at 1. Unknown labels tie with one another.
        val ia = statusOrder.indexOf(a.label).let { if (it < 0) 99 else it }
        val ib = statusOrder.indexOf(b.label).let { if (it < 0) 99 else it }
        return ia.compareTo(ib)
    }
}
