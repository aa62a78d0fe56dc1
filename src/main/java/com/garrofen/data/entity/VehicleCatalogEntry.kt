/*
 * Immutable vehicle catalog row; all seven fields are required, with no defaults.
 */
package com.garrofen.data.entity

data class VehicleCatalogEntry(
    val catalogEntryId: Long,
    val makeName: String,
    val modelName: String,
    val vehicleYear: Int,
    val bodyType: String,
    val category: String,
    val searchText: String
)
