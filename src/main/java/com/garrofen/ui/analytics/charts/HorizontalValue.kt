/*
 * A labeled numeric value, plain data with no behavior of its own.
 */
package com.garrofen.ui.analytics.charts

data class HorizontalValue(
    val label: String,
    val value: Float
)
