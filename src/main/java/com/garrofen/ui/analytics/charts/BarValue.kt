/*
 * Pairs a text label with a float value for one bar.
 */
package com.garrofen.ui.analytics.charts

data class BarValue(
    val label: String,
    val value: Float
)
