/*
 * Exposes the internal chart colours publicly under shorter names for callers.
 */
package com.garrofen.ui.analytics.charts

object AnalyticsPalette {
    val orange = chartOrange
    val blue = chartBlue
    val green = chartGreen
    val red = chartRed
    val grey = chartGrey
    val yellow = chartYellow
}
