/*
 * Hands back the period range and optional selected employee as one nested pair, with neither
 * value changed.
 */
package com.garrofen.ui.analytics

/** Combiner for expenses */
internal class ExpensesCombiner : suspend (Pair<String, String>, String?) -> Pair<Pair<String, String>, String?> {
    override suspend fun invoke(periodRange: Pair<String, String>, selectedEmployee: String?): Pair<Pair<String, String>, String?> {
        return periodRange to selectedEmployee
    }
}
