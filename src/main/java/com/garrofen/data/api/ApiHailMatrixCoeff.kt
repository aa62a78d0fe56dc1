/*
 * Describes one hail matrix coefficient by id and label, with its value defaulting to 1.0.
 */
package com.garrofen.data.api

data class ApiHailMatrixCoeff(
    val id: String = "",
    val label: String = "",
    val value: Double = 1.0,
)
