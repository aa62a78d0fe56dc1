/*
 * Names one hail matrix size by an id and a label, both empty strings by default.
 */
package com.garrofen.data.api

data class ApiHailMatrixSize(
    val id: String = "",
    val label: String = "",
)
