/*
 * Draws a horizontal bar chart of revenue per sale source, with up to six rows. Each row has a
 * label, a count-and-amount text and a bar scaled against the largest revenue. setData filters and
 * stores the rows, then asks for layout and a redraw; onMeasure sizes the height from the row
 * count, and onDraw reads the same list. The label paint is shared and changed during drawing, so
 * the empty-state branch puts its settings back afterwards.
 */
package com.garrofen.ui.analytics.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class SourceRevenueBarsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val rows = mutableListOf<SourceRevenueValue>()
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.chartTextColor()
        textSize = context.dp(13f)
        isFakeBoldText = true
    }
    private val amountPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.chartTextColor()
        textSize = context.dp(13f)
        textAlign = Paint.Align.RIGHT
        isFakeBoldText = true
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Colors are picked by row index and cycle; with at most six rows, each row gets its own
     * color.
     */
    private val rowColors = intArrayOf(chartOrange, chartBlue, chartGreen, chartYellow, chartRed, chartGrey)

    fun setData(values: List<SourceRevenueValue>) {
        rows.clear()
        // Only sources with at least one sale, at most six rows.
        rows += values.filter { it.count > 0 }.take(6)
        // The row count changes the measured height, so layout is requested as well as a redraw.
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val rowCount = rows.size.coerceAtLeast(1)
        // Height is 18dp plus 40dp per row, and an empty list still reserves one row; for example,
        // 3 rows give 138dp.
        val chartHeight = context.dp(18f + rowCount * 40f).toInt()
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), resolveSize(chartHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (rows.isEmpty()) {
            labelPaint.color = context.chartMutedColor()
            labelPaint.textAlign = Paint.Align.CENTER
            labelPaint.isFakeBoldText = false
            canvas.drawText("Нет данных по источникам", width / 2f, height / 2f, labelPaint)
            // Restore the left-aligned bold text color that the row drawing expects.
            labelPaint.textAlign = Paint.Align.LEFT
            labelPaint.isFakeBoldText = true
            labelPaint.color = context.chartTextColor()
            return
        }

        // The floor of 1 avoids dividing by zero when every revenue is zero or negative.
        val maxValue = rows.maxOf { it.revenue }.coerceAtLeast(1f)
        val left = context.dp(2f)
        val right = width.toFloat() - context.dp(2f)
        val top = context.dp(8f)
        val rowHeight = context.dp(40f)
        val barHeight = context.dp(9f)

        rows.forEachIndexed { index, item ->
            val rowTop = top + index * rowHeight
            val color = rowColors[index % rowColors.size]
            labelPaint.color = context.chartTextColor()
            labelPaint.textAlign = Paint.Align.LEFT
            canvas.drawText(trimLabel(item.label, 24), left, rowTop + context.dp(13f), labelPaint)

            amountPaint.color = context.chartTextColor()
            val amount = "${item.count} на ${formatRub(item.revenue)}"
            canvas.drawText(amount, right, rowTop + context.dp(13f), amountPaint)

            val barTop = rowTop + context.dp(21f)
            val barBottom = barTop + barHeight
            val fullRect = RectF(left, barTop, right, barBottom)
            // The track behind each bar uses the row color at low alpha, with a stronger alpha in
            // night theme.
            barPaint.color = color.withAlphaValue(if (context.isNightTheme()) 65 else 45)
            canvas.drawRoundRect(fullRect, context.dp(5f), context.dp(5f), barPaint)

            // Bars are proportional to the largest revenue with an 8dp minimum, so a 500 row
            // beside a 2000 maximum fills a quarter of the track.
            val filledWidth = ((right - left) * (item.revenue / maxValue)).coerceAtLeast(context.dp(8f))
            val filledRect = RectF(left, barTop, left + filledWidth, barBottom)
            barPaint.color = color
            canvas.drawRoundRect(filledRect, context.dp(5f), context.dp(5f), barPaint)
        }
    }

    // Groups digits by thousands with spaces, e.g. 1234567 -> "1 234 567 ₽".
    private fun formatRub(value: Float): String {
        // Fractions are dropped and negative values show as 0.
        return "${value.toLong().coerceAtLeast(0L).toString().reversed().chunked(3).joinToString(" ").reversed()} ₽"
    }

    private fun trimLabel(value: String, limit: Int): String {
        // Keeps limit-1 characters plus an ellipsis, so the result is exactly limit characters
        // long.
        return if (value.length <= limit) value else value.take(limit - 1) + "…"
    }
}
