package com.garrofen.data.repository

// Orders intervals by their start.
class MergePlanningIntervalsComparator<T> : Comparator<Pair<Int, Int>> {
        /**
         * Only starts are compared, so intervals with equal starts tie regardless of end.
         */
        override fun compare(a: Pair<Int, Int>?, b: Pair<Int, Int>?): Int =
            compareValues(a?.first, b?.first)
    }
