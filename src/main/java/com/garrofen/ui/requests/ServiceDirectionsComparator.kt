/*
 * Orders pairs by their text label, ignoring case through root-locale lowercasing; the first
 * element plays no part.
 */
package com.garrofen.ui.requests

import java.util.Locale

internal class ServiceDirectionsComparator<T> : Comparator<Pair<T, String>> {
    override fun compare(left: Pair<T, String>, right: Pair<T, String>): Int {
        return compareValues(
            left.second.lowercase(Locale.ROOT),
            right.second.lowercase(Locale.ROOT)
        )
    }
}
