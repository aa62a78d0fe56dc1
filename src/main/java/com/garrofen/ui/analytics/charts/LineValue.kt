/*
 * Pairs a label with request and revenue figures for one point.
 */
package com.garrofen.ui.analytics.charts

data class LineValue(
    val label: String,
    val requests: Float,
    val revenue: Float
)
