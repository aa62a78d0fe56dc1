package com.garrofen.ui.analytics.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

class RepeatClientsBarsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val rows = mutableListOf<HorizontalValue>()
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = context.dp(13f); isFakeBoldText = true }
    private val countPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = context.dp(13f); textAlign = Paint.Align.RIGHT; isFakeBoldText = true }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setData(values: List<HorizontalValue>) {
        rows.clear()
        rows += values.filter { it.value > 0f }.take(5)
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredHeight = context.dp(18f + max(1, rows.size) * 40f).toInt()
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (rows.isEmpty()) {
            labelPaint.color = context.chartMutedColor()
            labelPaint.textAlign = Paint.Align.CENTER
            canvas.drawText("Нет повторных клиентов", width / 2f, height / 2f, labelPaint)
            return
        }
        val maxValue = max(1f, rows.maxOf { it.value })
        val left = context.dp(2f)
        val right = width - context.dp(2f)
        rows.forEachIndexed { index, row ->
            val y = context.dp(8f) + index * context.dp(40f)
            labelPaint.color = context.chartTextColor()
            labelPaint.textAlign = Paint.Align.LEFT
            val label = if (row.label.length > 24) row.label.take(23) + "…" else row.label
            canvas.drawText(label, left, y + context.dp(13f), labelPaint)
            countPaint.color = context.chartTextColor()
            canvas.drawText(row.value.toInt().toString(), right, y + context.dp(13f), countPaint)
            val barTop = y + context.dp(21f)
            val barBottom = barTop + context.dp(9f)
            barPaint.color = chartBlue.withAlphaValue(if (context.isNightTheme()) 65 else 45)
            canvas.drawRoundRect(RectF(left, barTop, right, barBottom), context.dp(5f), context.dp(5f), barPaint)
            barPaint.color = chartBlue
            val fill = max(left + context.dp(8f), left + (right - left) * (row.value / maxValue))
            canvas.drawRoundRect(RectF(left, barTop, fill, barBottom), context.dp(5f), context.dp(5f), barPaint)
        }
    }
}
