/*
 * Holds one chart row: a source label, its sale count and its revenue.
 */
package com.garrofen.ui.analytics.charts

data class SourceRevenueValue(
    val label: String,
    val count: Int,
    val revenue: Float
)
