/*
 * Draws a day's workload as a ring of quarter steps behind the day's text, sized from the line's
 * height and centred in its box.
 */
package com.garrofen.ui.home

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.LineBackgroundSpan

/**
 * Рисует кольцо загрузки поверх заливки дня.
 *
 * Процент округляется вверх до четверти круга: до 25% — 90°, до 50% — 180°,
 * до 75% — 270°, выше — полный круг.
 */
class WorkloadRingSpan(
    private val percent: Double,
    color: Int,
    strokeWidth: Float
) : LineBackgroundSpan {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        this.color = color
        this.strokeWidth = strokeWidth
    }

    override fun drawBackground(
        canvas: Canvas,
        p: Paint,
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
        // Zero or negative percent draws nothing.
        if (percent <= 0.0) return

        val cx = (left + right) / 2f
        val cy = (top + bottom) / 2f
        // The stroke's outer edge lies 2px beyond the line box: height 40 with stroke 4 gives 20 +
        // 2 - 2 = 20. The radius never drops below 1.
        val radius = (((bottom - top) / 2f) + 2f - paint.strokeWidth / 2f)
            .coerceAtLeast(1f)
        val sweepAngle = when {
            percent <= 25.0 -> 90f
            percent <= 50.0 -> 180f
            percent <= 75.0 -> 270f
            else -> 360f
        }

        if (sweepAngle >= 360f) {
            canvas.drawCircle(cx, cy, radius, paint)
        } else {
            val rect = RectF(cx - radius, cy - radius, cx + radius, cy + radius)
            // Arcs start at -90°, the top, and sweep clockwise.
            canvas.drawArc(rect, -90f, sweepAngle, false, paint)
        }
    }
}
