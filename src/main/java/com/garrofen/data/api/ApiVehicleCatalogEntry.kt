/*
 * Holds one vehicle catalog record; when category is not given it defaults to passenger.
 */
package com.garrofen.data.api

data class ApiVehicleCatalogEntry(
    val id: Long,
    val make: String,
    val model: String,
    val year: Int,
    val body: String,
    val category: String = "passenger",
    val search: String = ""
)
