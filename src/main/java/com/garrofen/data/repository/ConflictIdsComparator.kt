package com.garrofen.data.repository

// Orders conflict triples by their second component.
class ConflictIdsComparator<T> : Comparator<Triple<String, Int, Int>> {
        /**
         * A null triple sorts before any non-null one; equal second components compare as 0.
         */
        override fun compare(a: Triple<String, Int, Int>?, b: Triple<String, Int, Int>?): Int =
            compareValues(a?.second, b?.second)
    }
