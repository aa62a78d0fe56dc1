/*
 * Draws a small shift marker shape into a calendar day cell's background. drawBackground sizes the
 * marker from sizePx, capped by a fraction of the cell height that depends on the style. It picks
 * the center from position, clamps it inside the cell, then hands off to one draw method per
 * style. Ring and crescent shapes are made by painting a surfaceColor circle over a colored disc,
 * so surfaceColor shows through rather than whatever lies behind the cell.
 */
package com.garrofen.ui.schedule

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.LineBackgroundSpan
import kotlin.math.max
import kotlin.math.min

internal class ShiftMarkerSpan(
    private val color: Int,
    private val style: ShiftMarkerStyle,
    private val position: ShiftMarkerPosition,
    private val sizePx: Float,
    private val surfaceColor: Int
) : LineBackgroundSpan {
    /**
     * fillPaint's color is reassigned during drawing, so each draw method sets it before each
     * shape.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val rect = RectF()

    override fun drawBackground(
        canvas: Canvas,
        paint: Paint,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        lineNumber: Int
    ) {
        val cellWidth = (right - left).toFloat().coerceAtLeast(1f)
        val cellHeight = (bottom - top).toFloat().coerceAtLeast(1f)
        val radiusCap = when (style) {
            ShiftMarkerStyle.RING -> cellHeight * 0.38f
            ShiftMarkerStyle.CRESCENT -> cellHeight * 0.38f
            ShiftMarkerStyle.PILL -> cellHeight * 0.23f
            ShiftMarkerStyle.DOT -> cellHeight * 0.28f
        }
        // The cap limits the diameter, not the radius, and the 4 px floor wins over it. Example: a
        // 50 px tall cell with DOT and a sizePx of 20 gives a cap of 14, a size of 14 and a radius
        // of 7.
        val size = min(sizePx, radiusCap).coerceAtLeast(4f)
        val radius = size / 2f
        val centerX = when (position) {
            ShiftMarkerPosition.TOP_START -> left + cellWidth * 0.24f
            ShiftMarkerPosition.TOP_END,
            ShiftMarkerPosition.BOTTOM_END -> right - cellWidth * 0.32f
            ShiftMarkerPosition.TOP_CENTER,
            ShiftMarkerPosition.BOTTOM_CENTER -> left + cellWidth / 2f
        }.coerceIn(left + radius, right - radius)
        val centerY = when (position) {
            ShiftMarkerPosition.TOP_START,
            ShiftMarkerPosition.TOP_END,
            ShiftMarkerPosition.TOP_CENTER -> top + cellHeight * 0.2f
            ShiftMarkerPosition.BOTTOM_CENTER -> top + cellHeight * 0.94f
            ShiftMarkerPosition.BOTTOM_END -> top + cellHeight * 0.83f
        }.coerceIn(top + radius, bottom - radius)

        when (style) {
            ShiftMarkerStyle.DOT -> drawDot(canvas, centerX, centerY, radius)
            ShiftMarkerStyle.RING -> drawRing(canvas, centerX, centerY, radius)
            ShiftMarkerStyle.CRESCENT -> drawCrescent(canvas, centerX, centerY, radius)
            ShiftMarkerStyle.PILL -> drawPill(canvas, centerX, centerY, size)
        }
    }

    private fun drawDot(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        fillPaint.color = color
        canvas.drawCircle(cx, cy, radius, fillPaint)
    }

    private fun drawRing(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        fillPaint.color = color
        canvas.drawCircle(cx, cy, radius, fillPaint)
        fillPaint.color = surfaceColor
        // An inner disc at 0.48 of the radius leaves an outer band in color.
        canvas.drawCircle(cx, cy, radius * 0.48f, fillPaint)
    }

    private fun drawCrescent(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        fillPaint.color = color
        canvas.drawCircle(cx, cy, radius, fillPaint)
        fillPaint.color = surfaceColor
        // The cover circle is shifted right and slightly up, so it hides all of the disc except a
        // crescent on the left side.
        canvas.drawCircle(cx + radius * 0.42f, cy - radius * 0.06f, radius * 0.9f, fillPaint)
    }

    private fun drawPill(canvas: Canvas, cx: Float, cy: Float, size: Float) {
        val pillW = size * 2.5f
        val pillH = max(4f, size * 0.85f)
        // Example: a size of 8 gives a pill 20 by 6.8 px; a corner radius of half the height
        // rounds the ends fully.
        rect.set(cx - pillW / 2f, cy - pillH / 2f, cx + pillW / 2f, cy + pillH / 2f)
        fillPaint.color = color
        canvas.drawRoundRect(rect, pillH / 2f, pillH / 2f, fillPaint)
    }
}
