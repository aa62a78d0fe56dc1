/*
 * Gathers the hail matrix sizes, coefficients and panels under a version number that defaults to
 * 1, with each list empty by default.
 */
package com.garrofen.data.api

data class ApiHailMatrixSettings(
    val version: Int = 1,
    val sizes: List<ApiHailMatrixSize> = emptyList(),
    val coeffs: List<ApiHailMatrixCoeff> = emptyList(),
    val panels: List<ApiHailMatrixPanel> = emptyList(),
)
