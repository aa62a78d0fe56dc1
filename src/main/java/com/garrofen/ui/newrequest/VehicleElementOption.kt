/*
 * Immutable code, name and group value; onScheme defaults to false.
 */
package com.garrofen.ui.newrequest

data class VehicleElementOption(
    val code: String,
    val name: String,
    val group: String,
    val onScheme: Boolean = false
)
