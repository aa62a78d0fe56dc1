/*
 * Holds a workshop's contact, registration, bank, stamp, VAT and logo text together with its
 * service directions, per-key element lists and direction complexes. Every field defaults to
 * empty.
 */
package com.garrofen.util

data class WorkshopProfile(
    val name: String = "",
    val phone: String = "",
    val address: String = "",
    val inn: String = "",
    val ogrn: String = "",
    val bankDetails: String = "",
    val stampText: String = "",
    val vatText: String = "",
    val logoPath: String = "",
    val serviceDirections: List<WorkshopServiceDirection> = emptyList(),
    val directionElementSettings: Map<String, List<String>> = emptyMap(),
    val directionComplexes: List<WorkshopDirectionComplex> = emptyList()
) {
    /**
     * True only when all nine text fields are blank and all three collections are empty.
     * Whitespace-only text still counts as empty.
     */
    fun isEmpty(): Boolean = listOf(name, phone, address, inn, ogrn, bankDetails, stampText, vatText, logoPath).all { it.isBlank() } &&
        serviceDirections.isEmpty() && directionElementSettings.isEmpty() && directionComplexes.isEmpty()
}
