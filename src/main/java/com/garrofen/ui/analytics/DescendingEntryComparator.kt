/*
 * Orders map entries by Int value from largest to smallest.
 */
package com.garrofen.ui.analytics

private class DescendingEntryComparator<T> : java.util.Comparator<T> {
    override fun compare(entryA: T, entryB: T): Int {
        val a = entryA as Map.Entry<String, Int>
        val b = entryB as Map.Entry<String, Int>
        // Swapping the operands reverses the order. Equal values return 0.
        return b.value.compareTo(a.value)
    }
}
