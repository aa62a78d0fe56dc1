/*
 * Request state for a hail matrix, holding nested string-keyed counts, coefficient flags, an
 * applied total and line items.
 */
package com.garrofen.data.api

data class HailMatrixRequestStateBody(
    val counts: Map<String, Map<String, Int>> = emptyMap(),
    val coeffs: Map<String, Boolean> = emptyMap(),
    val appliedTotal: Double = 0.0,
    val items: List<ApiMatrixLineItem> = emptyList()
)
