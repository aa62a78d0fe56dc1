/*
 * Describes one hail matrix panel: its group, a list of integer prices and an enabled flag that
 * defaults to true.
 */
package com.garrofen.data.api

data class ApiHailMatrixPanel(
    val id: String = "",
    val name: String = "",
    val group: String = "",
    val prices: List<Int> = emptyList(),
    val enabled: Boolean = true,
)
