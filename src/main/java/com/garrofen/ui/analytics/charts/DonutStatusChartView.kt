/*
 * Draws a donut chart of status counts. Each ring segment carries a percentage label, a total sits
 * in the hole and a two-column legend runs underneath. setData filters and recolors the slices,
 * stores the center text and triggers a redraw. onDraw then lays out the ring from the view size
 * and hands the space below it to the legend helpers. The paints are shared fields whose color,
 * size, alignment and boldness are reassigned during drawing, so the drawing steps set these
 * properties right before use instead of relying on their construction values.
 */
package com.garrofen.ui.analytics.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

class DonutStatusChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Holds only slices with a positive value, as filtered by setData; onDraw sums them for the
     * total.
     */
    private val slices = mutableListOf<DonutSlice>()
    /**
     * Split on the newline in onDraw: the first line becomes the large number and the second the
     * caption, e.g. "12\nвсего".
     */
    private var centerText: String = "0\nвсего"

    /**
     * Drawn as a stroked arc so each slice becomes a ring segment; BUTT caps keep segment ends
     * from extending past their angles into neighbours.
     */
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.chartTextColor()
        textSize = context.dp(10f)
    }

    private val mutedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.chartMutedColor()
        textSize = context.dp(9f)
    }

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.chartGridColor()
        strokeWidth = context.dp(1f)
    }

    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.chartTextColor()
        textAlign = Paint.Align.CENTER
        textSize = context.dp(18f)
        isFakeBoldText = true
    }

    private val centerSubPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.chartTextColor()
        textAlign = Paint.Align.CENTER
        textSize = context.dp(10f)
    }

    /**
     * Replaces all slices. Zero and negative values are dropped, so they take no angle and get no
     * legend row. A slice labelled closed in either language, after trimming and ignoring case,
     * gets chartRed in place of its own color.
     */
    fun setData(values: List<DonutSlice>, totalLabel: String) {
        slices.clear()
        slices += values
            .filter { it.value > 0f }
            .map { slice ->
                val label = slice.label.trim().lowercase()
                // Closed statuses are always drawn in red
                if (label == "закрыто" || label == "closed") {
                    slice.copy(color = chartRed)
                } else {
                    slice
                }
            }
        centerText = totalLabel
        invalidate()
    }

    /**
     * Width is taken straight from the spec's size, while height asks for 214dp and lets
     * resolveSize adjust it to the parent's mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredHeight = context.dp(214f).toInt()
        setMeasuredDimension(
            View.MeasureSpec.getSize(widthMeasureSpec),
            View.resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Summed as Double to limit rounding over many slices; an empty list gives 0 and shows the
        // empty message instead.
        val total = slices.sumOf { it.value.toDouble() }.toFloat()
        if (total <= 0f) {
            drawEmpty(canvas, "Нет данных по статусам")
            return
        }

        // Narrow views switch to the compact set of sizes used throughout the ring, labels and
        // legend.
        val compact = width < context.dp(230f)
        val legendHeight = context.dp(if (compact) 72f else 76f)
        val topPadding = context.dp(if (compact) 16f else 18f)
        val availableChartHeight = (height - legendHeight - topPadding).coerceAtLeast(context.dp(96f))
        // Diameter is 62% (66% compact) of width, at least 100dp, but no more than 96% of the
        // height left for the chart. Taking dp as pixels, width 300 and height 214 give available
        // 214-76-18=120, so 186 is cut to 115.2, with left 92.4 and top 18+2.4=20.4.
        val targetDiameter = (width * if (compact) 0.66f else 0.62f)
            .coerceAtLeast(context.dp(100f))
            .coerceAtMost((availableChartHeight * 0.96f).coerceAtLeast(context.dp(96f)))
        val left = (width - targetDiameter) / 2f
        val top = topPadding + ((availableChartHeight - targetDiameter) / 2f).coerceAtLeast(0f)
        val rect = RectF(left, top, left + targetDiameter, top + targetDiameter)

        // The stroke is centered on the rect's circle, so the ring runs from 0.34 to 0.66 of the
        // diameter from the center; label radii of 0.45 and 0.48 fall inside it.
        arcPaint.strokeWidth = targetDiameter * 0.32f
        // Starts at 12 o'clock. Android angles grow clockwise, so values 3 and 1 give sweeps of
        // 270 and 90, with the second starting at 180.
        var start = -90f
        slices.forEach { slice ->
            val sweep = 360f * (slice.value / total)
            arcPaint.color = slice.color
            canvas.drawArc(rect, start, sweep, false, arcPaint)
            // Percent is truncated and shown as at least 1%, so a 25% share prints 25% and a 0.4%
            // share prints 1%.
            val label = "${((slice.value / total) * 100f).toInt().coerceAtLeast(1)}%"
            val labelAngle = Math.toRadians((start + sweep / 2f).toDouble())
            if (slice.value > 0f) {
                // Slices narrower than 28 degrees push their label outward and use a smaller font
                // to fit the thinner wedge.
                val radius = targetDiameter * if (sweep < 28f) 0.48f else 0.45f
                val cx = rect.centerX() + (cos(labelAngle) * radius).toFloat()
                val cy = rect.centerY() + (sin(labelAngle) * radius).toFloat() + context.dp(3f)
                // mutedPaint is reused here for white, bold slice labels; the legend and empty
                // state later reassign its color and alignment.
                mutedPaint.color = Color.WHITE
                mutedPaint.textAlign = Paint.Align.CENTER
                mutedPaint.isFakeBoldText = true
                mutedPaint.textSize = context.dp(if (sweep < 28f) (if (compact) 9.2f else 9.8f) else (if (compact) 10f else 10.8f))
                canvas.drawText(label, cx, cy, mutedPaint)
            }
            start += sweep
        }

        val lines = centerText.split('\n')
        centerPaint.textSize = context.dp(if (compact) 18f else 19f)
        centerSubPaint.textSize = context.dp(if (compact) 9.5f else 10.5f)
        canvas.drawText(lines.firstOrNull().orEmpty(), rect.centerX(), rect.centerY() - context.dp(1f), centerPaint)
        // A centerText without a newline falls back to the default caption.
        canvas.drawText(lines.getOrNull(1) ?: "всего", rect.centerX(), rect.centerY() + context.dp(18f), centerSubPaint)

        val legendTop = rect.bottom + context.dp(if (compact) 32f else 36f)
        drawTwoColumnLegend(canvas, legendTop, compact)
    }

    private fun drawTwoColumnLegend(canvas: Canvas, startY: Float, compact: Boolean) {
        val rows = slices.map { slice ->
            LegendRow(
                label = shortStatusLabel(slice.label, if (compact) 7 else 9),
                count = slice.value.toInt().toString(),
                color = slice.color
            )
        }
        // The first column takes the larger half: five rows split 3 and 2, so the left column is
        // never shorter.
        val firstColumn = rows.take((rows.size + 1) / 2)
        val secondColumn = rows.drop((rows.size + 1) / 2)
        val rowHeight = context.dp(if (compact) 18f else 19f)
        val centerX = width / 2f
        // The divider spans the taller column's rows, starting 4dp above the first baseline.
        val dividerY = startY + (maxOf(firstColumn.size, secondColumn.size) * rowHeight) - context.dp(4f)
        canvas.drawLine(centerX, startY - context.dp(4f), centerX, dividerY, dividerPaint)

        val leftStart = context.dp(2f)
        val leftEnd = centerX - context.dp(5f)
        drawLegendColumn(canvas, firstColumn, leftStart, leftEnd, startY, rowHeight, compact)

        val rightStart = centerX + context.dp(6f)
        val rightEnd = width - context.dp(2f)
        drawLegendColumn(canvas, secondColumn, rightStart, rightEnd, startY, rowHeight, compact)
    }

    private fun drawLegendColumn(
        canvas: Canvas,
        rows: List<LegendRow>,
        left: Float,
        right: Float,
        startY: Float,
        rowHeight: Float,
        compact: Boolean
    ) {
        // Dot, label and right-aligned count share each row's baseline y; the dot is raised 4dp to
        // sit beside the text.
        val dotSize = context.dp(if (compact) 3.8f else 4.2f)
        val labelX = left + dotSize
        val labelStart = left + context.dp(if (compact) 12f else 13f)
        textPaint.textSize = context.dp(if (compact) 8.4f else 9.4f)
        mutedPaint.textSize = context.dp(if (compact) 8.8f else 9.6f)

        rows.forEachIndexed { index, row ->
            val y = startY + index * rowHeight
            dotPaint.color = row.color
            canvas.drawCircle(labelX, y - context.dp(4f), dotSize, dotPaint)
            textPaint.color = context.chartTextColor()
            textPaint.textAlign = Paint.Align.LEFT
            canvas.drawText(row.label, labelStart, y, textPaint)
            mutedPaint.color = context.chartTextColor()
            mutedPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText(row.count, right, y, mutedPaint)
        }
        // Restores left alignment after the counts, as drawEmpty also does on exit.
        mutedPaint.textAlign = Paint.Align.LEFT
    }

    private fun drawEmpty(canvas: Canvas, message: String) {
        mutedPaint.color = context.chartMutedColor()
        mutedPaint.textSize = context.dp(9f)
        // Clears the bold that slice labels leave on mutedPaint from an earlier draw.
        mutedPaint.isFakeBoldText = false
        mutedPaint.textAlign = Paint.Align.CENTER
        canvas.drawText(message, width / 2f, height / 2f, mutedPaint)
        mutedPaint.textAlign = Paint.Align.LEFT
    }

    /**
     * Maps raw English or Russian status names, ignoring case, to short display forms and then
     * trims them to the limit; unknown labels pass through unchanged before trimming.
     */
    private fun shortStatusLabel(value: String, limit: Int): String {
        val source = when (value.lowercase()) {
            "черновики" -> "Черн."
            "closed" -> "Закрыто"
            "in_progress" -> "В работе"
            "planned" -> "Заплан."
            "в работе" -> "В работе"
            "запланировано" -> "Заплан."
            "done" -> "Готово"
            "draft" -> "Черн."
            "запланирован" -> "Заплан."
            "cancelled" -> "Отмена"
            "закрыто" -> "Закрыто"
            "черновик" -> "Черн."
            "отменено" -> "Отмена"
            "готово" -> "Готово"
            else -> value
        }
        return source.trimLabel(limit)
    }

    /**
     * Keeps limit-1 characters plus an ellipsis, so the result is exactly limit long: "Отложено"
     * with limit 7 becomes "Отложе…".
     */
    private fun String.trimLabel(limit: Int): String =
        if (length > limit) take(limit - 1) + "…" else this

    /**
     * One legend entry with the shortened label and the count already formatted as a truncated
     * integer string.
     */
    private data class LegendRow(
        val label: String,
        val count: String,
        val color: Int
    )
}
