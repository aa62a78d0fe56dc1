/*
 * Holds a source label with an integer count and a revenue amount.
 */
package com.garrofen.data.dao

data class SourceStat(
    val source: String,
    val count: Int,
    val revenue: Double
)
