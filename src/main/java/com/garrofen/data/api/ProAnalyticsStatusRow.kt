/*
 * Pairs a status string with a count, defaulting to empty and zero.
 */
package com.garrofen.data.api

data class ProAnalyticsStatusRow(
    val status: String = "",
    val count: Int = 0
)
