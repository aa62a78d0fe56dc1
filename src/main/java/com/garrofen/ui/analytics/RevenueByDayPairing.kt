/*
 * Joins a range and an employee into the nested pair shape RevenueByDayTransform takes.
 */
package com.garrofen.ui.analytics

internal class RevenueByDayPairing {
    suspend operator fun invoke(r: Pair<String, String>, e: String) = r to e
}
