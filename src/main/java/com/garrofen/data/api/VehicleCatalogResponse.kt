/*
 * Response with a vehicle catalog's version, publish time and entries; only version has no
 * default.
 */
package com.garrofen.data.api

data class VehicleCatalogResponse(
    val version: String,
    val publishedAt: String = "",
    val entries: List<ApiVehicleCatalogEntry> = emptyList()
)
