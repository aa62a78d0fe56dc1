/*
 * Draws up to maxRows positive values as stacked horizontal rows, each with a bold label and a
 * right-aligned count on one line and, beneath them, a tinted full-width track with a colored fill
 * proportional to the value. setData stores the rows and requests both layout and redraw, because
 * the measured height grows with the row count. Subclasses can override the color cycle, the row
 * limit and the empty-state text.
 */
package com.garrofen.ui.analytics.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

open class SourceCountBarsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val rows = mutableListOf<HorizontalValue>()
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.chartTextColor()
        textSize = context.dp(13f)
        isFakeBoldText = true
    }
    private val countPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.chartTextColor()
        textSize = context.dp(13f)
        textAlign = Paint.Align.RIGHT
        isFakeBoldText = true
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Row colors are picked by index and wrap around if a subclass allows more rows than there are
     * colors.
     */
    protected open val rowColors = intArrayOf(chartBlue, chartOrange, chartGreen, chartYellow, chartRed, chartGrey)
    protected open val maxRows = 6
    protected open val emptyText = "Нет данных по источникам"

    fun setData(values: List<HorizontalValue>) {
        rows.clear()
        // Non-positive values are removed before the row limit applies.
        rows += values.filter { it.value > 0f }.take(maxRows)
        // A new layout is needed because onMeasure's height depends on how many rows are stored.
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val safeRows = max(1, rows.size)
        // Each row takes 40dp plus 18dp of padding, so three rows ask for 138dp, and an empty list
        // still reserves one row for the message.
        val desiredHeight = context.dp(18f + safeRows * 40f).toInt()
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (rows.isEmpty()) {
            labelPaint.color = context.chartMutedColor()
            labelPaint.textAlign = Paint.Align.CENTER
            labelPaint.isFakeBoldText = false
            canvas.drawText(emptyText, width / 2f, height / 2f, labelPaint)
            // The empty-state styling on the shared label paint is undone here, so a later draw
            // with data starts from the bold, left-aligned default.
            labelPaint.textAlign = Paint.Align.LEFT
            labelPaint.isFakeBoldText = true
            labelPaint.color = context.chartTextColor()
            return
        }

        // The longest row spans the full width, and the floor of 1 keeps the divisor at least 1.
        val maxValue = max(1f, rows.maxOf { it.value })
        val left = context.dp(2f)
        val right = width - context.dp(2f)
        val top = context.dp(8f)
        val rowHeight = context.dp(40f)
        val barHeight = context.dp(9f)

        rows.forEachIndexed { index, row ->
            val y = top + index * rowHeight
            val color = rowColors[index % rowColors.size]

            labelPaint.color = context.chartTextColor()
            labelPaint.textAlign = Paint.Align.LEFT
            canvas.drawText(row.label.trimLabel(24), left, y + context.dp(13f), labelPaint)

            countPaint.color = context.chartTextColor()
            canvas.drawText(row.value.toInt().toString(), right, y + context.dp(13f), countPaint)

            val barTop = y + context.dp(21f)
            // The fill ends in proportion to the value, so 30 against a maximum of 60 reaches the
            // middle of the track.
            val barRight = left + (right - left) * (row.value / maxValue)
            val trackRect = RectF(left, barTop, right, barTop + barHeight)
            // The track is the row color at low alpha, a little stronger in the night theme, so it
            // stays visible on a dark background.
            barPaint.color = color.withAlphaValue(if (context.isNightTheme()) 65 else 45)
            canvas.drawRoundRect(trackRect, context.dp(5f), context.dp(5f), barPaint)
            // The fill is at least 8dp wide, so very small values still show a visible rounded
            // stub.
            val fillRect = RectF(left, barTop, max(left + context.dp(8f), barRight), barTop + barHeight)
            barPaint.color = color
            canvas.drawRoundRect(fillRect, context.dp(5f), context.dp(5f), barPaint)
        }
    }

    /**
     * When the text is longer than the limit, it keeps limit-1 characters plus an ellipsis, so a
     * 30-character label with limit 24 shows 23 characters and "…".
     */
    private fun String.trimLabel(limit: Int): String =
        if (length > limit) take(limit - 1) + "…" else this
}
