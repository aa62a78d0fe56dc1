/*
 * Immutable pair of make and model names; data-class equality compares both fields.
 */
package com.garrofen.data.entity

data class VehicleCatalogMakeModel(
    val makeName: String,
    val modelName: String
)
