/*
 * Joins the period range and the optional selected employee into one nested pair; both values are
 * returned unchanged, and a null employee stays null.
 */
package com.garrofen.ui.analytics

/** Combiner for allRequestsInPeriod */
internal class AllRequestsInPeriodCombiner : suspend (Pair<String, String>, String?) -> Pair<Pair<String, String>, String?> {
    override suspend fun invoke(periodRange: Pair<String, String>, selectedEmployee: String?): Pair<Pair<String, String>, String?> {
        return periodRange to selectedEmployee
    }
}
