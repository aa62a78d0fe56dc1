/*
 * Draws up to six positive values as vertical rounded bars over a four-line grid, with each bar's
 * whole-number value above it and a rotated, shortened label below. setData filters and stores the
 * values and asks for a redraw, and onDraw reads that list on every pass. Once five or more bars
 * are shown, the bottom margin grows, and bars, label text, truncation limits and label angle all
 * get narrower, smaller or steeper.
 */
package com.garrofen.ui.analytics.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

class SourceBarChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val bars = mutableListOf<BarValue>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.chartTextColor()
        textSize = context.dp(10f)
        textAlign = Paint.Align.CENTER
    }
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.chartGridColor()
        strokeWidth = context.dp(1f)
    }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.chartTextColor()
        textSize = context.dp(12f)
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }

    fun setData(values: List<BarValue>) {
        bars.clear()
        // Zero and negative values are dropped before the cap of six applies, so a seventh
        // positive value is never shown.
        bars += values.filter { it.value > 0f }.take(6)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is a fixed 174dp and does not depend on the data, so setData only invalidates
        // and never requests a new layout.
        val desiredHeight = context.dp(174f).toInt()
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bars.isEmpty()) {
            drawEmpty(canvas, "Нет данных по источникам")
            return
        }

        val left = context.dp(22f)
        val right = width - context.dp(6f)
        val top = context.dp(14f)
        // The larger bottom margin leaves room for the steeper label rotation used when five or
        // more bars are shown.
        val bottom = height - context.dp(if (bars.size >= 5) 46f else 40f)
        // Values are already positive, and the floor of 1 keeps the divisor at least 1, so a
        // single bar of 0.5 fills only half the plot height.
        val maxValue = max(1f, bars.maxOf { it.value })
        val grid = 4

        // Index 0 lands on bottom and index 3 on top, so with maxValue 90 the axis labels read 0,
        // 30, 60 and 90.
        repeat(grid) { index ->
            val y = bottom - ((bottom - top) * index / (grid - 1))
            canvas.drawLine(left, y, right, y, axisPaint)
            textPaint.color = context.chartMutedColor()
            textPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText(
                (maxValue * index / (grid - 1)).toInt().toString(),
                left - context.dp(6f),
                y + context.dp(4f),
                textPaint
            )
        }

        textPaint.textAlign = Paint.Align.CENTER
        // Each bar gets an equal slot and is centered in it.
        val slotWidth = (right - left) / bars.size
        // The bar is capped at 42% of its slot, so it cannot fill a narrow slot.
        val barWidth = minOf(
            context.dp(
                when {
                    bars.size >= 6 -> 16f
                    bars.size >= 5 -> 18f
                    else -> 24f
                }
            ),
            slotWidth * 0.42f
        )
        bars.forEachIndexed { index, bar ->
            val centerX = left + slotWidth * index + slotWidth / 2f
            // The height scales linearly, so a value of 45 against a maximum of 90 fills half the
            // distance from bottom to top.
            val barHeight = (bottom - top) * (bar.value / maxValue)
            val rect = RectF(centerX - barWidth / 2f, bottom - barHeight, centerX + barWidth / 2f, bottom)
            paint.shader = LinearGradient(
                0f, rect.top, 0f, rect.bottom, chartOrange, chartOrange.withAlphaValue(190), Shader.TileMode.CLAMP
            )
            canvas.drawRoundRect(rect, context.dp(5f), context.dp(5f), paint)
            // The shader is cleared so the gradient for this bar does not carry over to later
            // fills with the same paint.
            paint.shader = null
            canvas.drawText(bar.value.toInt().toString(), centerX, rect.top - context.dp(6f), valuePaint)
            canvas.save()
            // The rotation pivots on the label's own anchor point, so the text tilts in place
            // under its bar, and restore undoes it before the next bar.
            canvas.rotate(if (bars.size >= 5) -52f else -40f, centerX, bottom + context.dp(28f))
            textPaint.color = context.chartMutedColor()
            textPaint.textSize = context.dp(if (bars.size >= 5) 8.5f else 10f)
            canvas.drawText(bar.label.trimLabel(if (bars.size >= 5) 7 else if (width < context.dp(220f)) 8 else 10), centerX, bottom + context.dp(28f), textPaint)
            canvas.restore()
        }
    }

    private fun drawEmpty(canvas: Canvas, message: String) {
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = context.chartMutedColor()
        canvas.drawText(message, width / 2f, height / 2f, textPaint)
    }

    /**
     * When the text is longer than the limit, it keeps limit-1 characters plus an ellipsis, so
     * "Referrals" with limit 7 becomes "Referr…".
     */
    private fun String.trimLabel(limit: Int): String =
        if (length > limit) take(limit - 1) + "…" else this
}
