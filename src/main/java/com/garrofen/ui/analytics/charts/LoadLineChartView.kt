/*
 * Draws two polylines over a shared row of x positions, with text labels along the bottom and
 * horizontal grid lines behind them. setData replaces the point list and requests a redraw. onDraw
 * lays out the plot area, builds the x mapping and thins the labels, then calls drawSeries once
 * per series. Each series is normalised to its own maximum, so both lines use the full height but
 * their heights cannot be compared.
 */
package com.garrofen.ui.analytics.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

/**
 * Two lines over the same labels: request count (blue) and revenue (orange), each scaled to its own maximum.
 */
class LoadLineChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Only drawing state; onDraw and its local x() helper read it, and only setData changes it.
     */
    private val points = mutableListOf<LineValue>()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = context.dp(2f) }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = context.dp(1f) }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = context.dp(9f); textAlign = Paint.Align.CENTER }

    /**
     * Copies the elements into this view's own list, so later changes to the caller's list are not
     * drawn until setData is called again.
     */
    fun setData(values: List<LineValue>) {
        points.clear()
        points += values
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is whatever the parent offers; height asks for 180dp, which resolveSize keeps or
        // overrides according to the height spec mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(context.dp(180f).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        textPaint.color = context.chartMutedColor()
        if (points.isEmpty()) {
            canvas.drawText("Нет данных за период", width / 2f, height / 2f, textPaint)
            return
        }
        val left = context.dp(8f)
        val right = width - context.dp(8f)
        val top = context.dp(10f)
        val bottom = height - context.dp(20f)
        gridPaint.color = context.chartGridColor()
        // Four lines for i = 0..3: at the top, one third down, two thirds down and at the bottom
        // of the plot area.
        for (i in 0..3) {
            val y = top + (bottom - top) * i / 3f
            canvas.drawLine(left, y, right, y, gridPaint)
        }
        // A single point would make the divisor zero, so it gets step 0 and x() centres it
        // horizontally instead.
        val step = if (points.size > 1) (right - left) / (points.size - 1) else 0f
        fun x(i: Int) = if (points.size > 1) left + step * i else (left + right) / 2f
        // Keeps at most about seven labels: 7 points give every label; 8 give (14)/7 = 2, so
        // labels at 0, 2, 4 and 6; 30 give 36/7 = 5, so labels at 0, 5, …, 25.
        val labelEvery = max(1, (points.size + 6) / 7)
        points.forEachIndexed { i, p ->
            if (i % labelEvery == 0) canvas.drawText(p.label, x(i), height - context.dp(6f), textPaint)
        }
        drawSeries(canvas, points.map { it.requests }, chartBlue, top, bottom, ::x)
        drawSeries(canvas, points.map { it.revenue }, chartOrange, top, bottom, ::x)
    }

    private fun drawSeries(canvas: Canvas, values: List<Float>, color: Int, top: Float, bottom: Float, x: (Int) -> Float) {
        // The floor of 1 prevents division by zero for an all-zero series, which then lies on the
        // bottom line; a maximum below 1 is drawn against 1 rather than stretched.
        val maxValue = max(1f, values.maxOrNull() ?: 0f)
        val path = Path()
        values.forEachIndexed { i, v ->
            val y = bottom - (bottom - top) * (v / maxValue)
            // Every point gets a dot, so a single-point series is still visible even though its
            // path has no segment.
            if (i == 0) path.moveTo(x(i), y) else path.lineTo(x(i), y)
            dotPaint.color = color
            canvas.drawCircle(x(i), y, context.dp(2.5f), dotPaint)
        }
        linePaint.color = color
        // The path is drawn after the dots, so the line sits on top of them.
        canvas.drawPath(path, linePaint)
    }
}
