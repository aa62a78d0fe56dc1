/*
 * Returns the period range together with the optional selected employee as one nested pair, with
 * both left unchanged.
 */
package com.garrofen.ui.analytics

/** Combiner for requestsInPeriod */
internal class RequestsInPeriodCombiner : suspend (Pair<String, String>, String?) -> Pair<Pair<String, String>, String?> {
    override suspend fun invoke(periodRange: Pair<String, String>, selectedEmployee: String?): Pair<Pair<String, String>, String?> {
        return periodRange to selectedEmployee
    }
}
