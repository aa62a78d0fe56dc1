/*
 * Packs the period range and the nullable selected employee into a nested pair, returning both
 * arguments exactly as given.
 */
package com.garrofen.ui.analytics

// ===== Combiner for periodStats =====

/** Combiner for periodStats */
internal class PeriodStatsCombiner : suspend (Pair<String, String>, String?) -> Pair<Pair<String, String>, String?> {
    override suspend fun invoke(periodRange: Pair<String, String>, selectedEmployee: String?): Pair<Pair<String, String>, String?> {
        return periodRange to selectedEmployee
    }
}
