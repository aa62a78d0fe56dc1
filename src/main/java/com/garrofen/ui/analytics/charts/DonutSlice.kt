/*
 * Pairs a slice label and float value with a colour int.
 */
package com.garrofen.ui.analytics.charts

data class DonutSlice(
    val label: String,
    val value: Float,
    val color: Int
)
