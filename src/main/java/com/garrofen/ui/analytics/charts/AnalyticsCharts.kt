/*
 * Supplies the chart series colours and Context helpers that scale dp values to pixels and pick
 * text, muted and grid colours from the current night mode.
 */
package com.garrofen.ui.analytics.charts

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color

internal val chartOrange = Color.rgb(255, 91, 40)
internal val chartBlue = Color.rgb(81, 124, 214)
internal val chartGreen = Color.rgb(112, 178, 67)
internal val chartRed = Color.rgb(231, 75, 75)
internal val chartGrey = Color.rgb(145, 149, 160)
internal val chartYellow = Color.rgb(234, 196, 64)

/**
 * Scales by display density, so 8f at density 3.0 gives 24f pixels.
 */
internal fun Context.dp(v: Float): Float = v * resources.displayMetrics.density

/**
 * Keeps the RGB channels and replaces alpha, so 128 gives roughly half opacity.
 */
internal fun Int.withAlphaValue(alpha: Int): Int =
    Color.argb(alpha, Color.red(this), Color.green(this), Color.blue(this))

/**
 * Masks uiMode to its night bits, so an undefined night mode counts as day.
 */
internal fun Context.isNightTheme(): Boolean =
    (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

internal fun Context.chartTextColor(): Int =
    if (isNightTheme()) Color.rgb(238, 239, 247) else Color.rgb(35, 38, 47)

internal fun Context.chartMutedColor(): Int =
    if (isNightTheme()) Color.rgb(166, 169, 181) else Color.rgb(92, 97, 110)

internal fun Context.chartGridColor(): Int =
    if (isNightTheme()) Color.argb(80, 130, 136, 150) else Color.argb(70, 92, 97, 110)
