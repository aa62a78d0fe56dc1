/*
 * Loads a drawable resource as a bitmap, crops away fully transparent borders and scales the
 * result to a square of a given dp size.
 */
package com.garrofen.ui.schedule

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import kotlin.math.roundToInt

fun loadCalendarShiftIcon(context: Context, @DrawableRes resId: Int, targetSizeDp: Float): Bitmap {
    // The !! throws if the resource cannot be decoded as a bitmap.
    val decoded = BitmapFactory.decodeResource(context.resources, resId)!!
    val trimmed = decoded.trimTransparentPadding()
    // Example: 24 dp at density 2.0 gives 48 px, with a floor of 1 px; both sides use it, so
    // non-square content is stretched.
    val px = (targetSizeDp * context.resources.displayMetrics.density)
        .roundToInt().coerceAtLeast(1)
    return Bitmap.createScaledBitmap(trimmed, px, px, true)
}

private fun Bitmap.trimTransparentPadding(): Bitmap {
    if (!hasAlpha()) return this
    val w = width
    val h = height
    var minX = w
    var minY = h
    var maxX = -1
    var maxY = -1
    for (y in 0 until h) {
        for (x in 0 until w) {
            if ((getPixel(x, y) ushr 24) != 0) {
                if (x < minX) minX = x
                if (x > maxX) maxX = x
                if (y < minY) minY = y
                if (y > maxY) maxY = y
            }
        }
    }
    if (maxX < minX || maxY < minY) return this  // nothing visible
    // Bounds are inclusive, hence the +1: visible columns 3 to 12 give a width of 10.
    return Bitmap.createBitmap(this, minX, minY, maxX - minX + 1, maxY - minY + 1)
}
