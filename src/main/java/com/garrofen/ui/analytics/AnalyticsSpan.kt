/*
 * A line background span that draws a translucent bar and a centered colored label beneath each
 * text line, with the bar's opacity driven by intensity.
 */
package com.garrofen.ui.analytics

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

/** Draws a thin colored intensity bar + label below the line. */
class AnalyticsSpan(
    private val label: String,
    private val color: Int,
    private val intensity: Float
) : LineBackgroundSpan {

    /**
     * Both paints are reused across draw calls, and their colors are reset each time.
     */
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 30f
        textAlign = Paint.Align.CENTER
    }

    override fun drawBackground(
        canvas: Canvas, paint: Paint,
        left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        // For example, intensity 0 gives alpha 0.1 (25/255), intensity 0.5 gives 0.35 (89), and
        // intensity 1 or more clamps to 0.6 (153).
        val alpha = (0.1f + intensity * 0.5f).coerceIn(0.1f, 0.6f)
        bgPaint.color = Color.argb(
            (alpha * 255).toInt(),
            Color.red(color), Color.green(color), Color.blue(color)
        )
        // The bar is 4 px tall, inset 6 px on each side and drawn just under the line's bottom.
        canvas.drawRect(left + 6f, bottom + 2f, right - 6f, bottom + 6f, bgPaint)
        textPaint.color = color
        // The label baseline sits 32 px below the line's bottom, outside the line's own bounds.
        canvas.drawText(label, (left + right) / 2f, bottom + 32f, textPaint)
    }
}
