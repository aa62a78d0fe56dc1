/*
 * Joins a range and an employee into the nested pair shape SourceStatsTransform takes.
 */
package com.garrofen.ui.analytics

internal class SourceStatsPairing {
    suspend operator fun invoke(r: Pair<String, String>, e: String) = r to e
}
