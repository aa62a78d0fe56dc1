/*
 * Draws a bitmap icon into the background of a calendar day cell, using the cell bounds that
 * LineBackgroundSpan passes in. The icon is square and shrunk to fit the cell height minus the
 * insets. It goes to the top or bottom by position and to the left, middle or right by alignment,
 * then is clamped to stay inside the cell.
 */
package com.garrofen.ui.schedule

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.LineBackgroundSpan

class IconSpan(
    private val icon: Bitmap,
    private val position: IconPosition,
    private val sizePx: Float,
    private val horizontalAlignment: IconHorizontalAlignment = IconHorizontalAlignment.CENTER,
    private val horizontalInsetPx: Float = 2f,
    private val verticalInsetPx: Float = 2f
) : LineBackgroundSpan {

    /**
     * This span draws with its own filtered paint and leaves the paint passed to drawBackground
     * untouched.
     */
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val destRect = RectF()

    override fun drawBackground(
        canvas: Canvas, paint: Paint,
        left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        val cellW = (right - left).toFloat().coerceAtLeast(1f)
        val cellH = (bottom - top).toFloat().coerceAtLeast(1f)
        // Leave a small margin from the top/bottom edge of the cell.
        val available = (cellH - 2f * verticalInsetPx).coerceAtLeast(1f)
        // Example: a cell 40 px tall with 2 px insets leaves 36, so a sizePx of 48 draws at 36 and
        // half is 18.
        val size = sizePx.coerceAtMost(available)
        val half = size / 2f

        val cx = when (horizontalAlignment) {
            IconHorizontalAlignment.START -> left + horizontalInsetPx + half
            IconHorizontalAlignment.END -> right - horizontalInsetPx - half
            IconHorizontalAlignment.CENTER -> left + cellW / 2f
        }.coerceIn(left + half, right - half)
        val cy = when (position) {
            // Sit just above the bottom edge of the cell.
            IconPosition.BELOW -> bottom - verticalInsetPx - half
            // Sit just below the top edge of the cell.
            IconPosition.ABOVE -> top + verticalInsetPx + half
        }.coerceIn(top + half, bottom - half)
        // destRect is reused on every draw; drawBitmap scales the whole bitmap into it.
        destRect.set(cx - half, cy - half, cx + half, cy + half)
        canvas.drawBitmap(icon, null, destRect, this.paint)
    }
}
