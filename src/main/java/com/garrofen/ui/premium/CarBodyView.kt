/*
 * Draws a top-down car body as clickable polygons and tracks which panel is selected and which
 * panels carry nonzero counts. buildPanels creates every shape once in a fixed logical space.
 * onSizeChanged then rewrites those same Path objects in place into view pixels, so onDraw and
 * onTouchEvent both work directly in screen coordinates. A tap hit-tests the scaled paths, stores
 * the selection id, redraws and calls onPanelSelected. Callers push per-panel counts through
 * updatePanelCounts, which also sets the done highlight, and reset clears counts, done marks and
 * selection together.
 */
package com.garrofen.ui.premium

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * CarBodyView — 2D вид сверху кузова автомобиля с кликабельными панелями.
 *
 * Панели: бампер, крылья, двери, капот, крыша, стёкла, пороги, крышка багажника.
 * Нажатие на панель выделяет её и сообщает о выборе через onPanelSelected.
 */
class CarBodyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    // ─── Панель кузова ──────────────────────────────────────────────────────

    data class CarPanel(
        val id: String,
        val displayName: String,
        val path: Path,
        var counts: IntArray = IntArray(4)
    )

    /**
     * Holds the panels in creation order, which is both the draw order and the hit-test priority.
     */
    private val panels = mutableListOf<CarPanel>()
    /**
     * Null means nothing is selected; a tap on empty space leaves the previous value untouched.
     */
    private var selectedPanelId: String? = null
    /**
     * Ids of panels whose last counts summed above zero; only updatePanelCounts and reset change
     * it.
     */
    private val donePanels = mutableSetOf<String>()

    /**
     * Called on each tap that lands on a panel, after the selection is stored and a redraw is
     * requested.
     */
    var onPanelSelected: ((CarPanel) -> Unit)? = null

    // ─── Кисти ──────────────────────────────────────────────────────────────

    private val paintBody = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#E8E8E8")
        style = Paint.Style.FILL
    }

    private val paintStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#999999")
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }

    private val paintSelected = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF5722")
        style = Paint.Style.FILL
    }

    private val paintDone = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The first byte of this ARGB string is alpha, so done panels get a translucent fill.
        color = Color.parseColor("#8834A853")
        style = Paint.Style.FILL
    }

    private val paintLabel = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#555555")
        textSize = 28f
        textAlign = Paint.Align.CENTER
    }

    private val paintLabelSelected = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 28f
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }

    private val paintCount = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 22f
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }

    /**
     * Scratch matrix that updateScaleMatrix fills, applies and resets within the same call.
     */
    private val scaleMatrix = Matrix()
    /**
     * Maps the current screen paths back to logical space; it is identity until the first resize,
     * so the first pass applies scaleMatrix alone.
     */
    private val inverseMatrix = Matrix()

    init {
        // The paths must exist before the first onSizeChanged, which scales them.
        buildPanels()
    }

    // ─── Построение формы машины ────────────────────────────────────────────

    private fun buildPanels() {
        // Clearing keeps a repeated call from adding a second set of panels.
        panels.clear()

        // Все координаты — в логическом пространстве 100..900 x 30..1700
        // Затем масштабируются под размер View

        val w = 800f  // logical width
        // Left panels use ox + n and right panels use w - n + ox; both sum to 1000, so each right
        // shape mirrors its left twin around x = 500.
        val ox = 100f // offset X

        // ── Бампер передний ────────────────────────────────────────────────
        panels.add(CarPanel("bumper_front", "Бампер пер.", Path().apply {
            moveTo(ox + 180, 50f)
            lineTo(w - 180 + ox, 50f)
            lineTo(w - 160 + ox, 130f)
            lineTo(ox + 160, 130f)
            close()
        }))

        // ── Капот ──────────────────────────────────────────────────────────
        panels.add(CarPanel("hood", "Капот", Path().apply {
            moveTo(ox + 160, 130f)
            lineTo(w - 160 + ox, 130f)
            lineTo(w - 150 + ox, 480f)
            lineTo(ox + 150, 480f)
            close()
        }))

        // ── Крыло переднее левое ───────────────────────────────────────────
        panels.add(CarPanel("fender_fl", "Крыло пер. Л", Path().apply {
            moveTo(ox + 70, 130f)
            lineTo(ox + 160, 130f)
            lineTo(ox + 150, 540f)
            lineTo(ox + 60, 540f)
            lineTo(ox + 50, 480f)
            lineTo(ox + 60, 200f)
            close()
        }))

        // ── Крыло переднее правое ──────────────────────────────────────────
        panels.add(CarPanel("fender_fr", "Крыло пер. П", Path().apply {
            moveTo(w - 160 + ox, 130f)
            lineTo(w - 70 + ox, 130f)
            lineTo(w - 60 + ox, 200f)
            lineTo(w - 50 + ox, 480f)
            lineTo(w - 60 + ox, 540f)
            lineTo(w - 150 + ox, 540f)
            close()
        }))

        // ── Лобовое стекло ─────────────────────────────────────────────────
        panels.add(CarPanel("windshield", "Лобовое стекло", Path().apply {
            moveTo(ox + 150, 480f)
            lineTo(w - 150 + ox, 480f)
            lineTo(w - 160 + ox, 580f)
            lineTo(ox + 160, 580f)
            close()
        }))

        // ── Крыша ──────────────────────────────────────────────────────────
        panels.add(CarPanel("roof", "Крыша", Path().apply {
            moveTo(ox + 140, 580f)
            lineTo(w - 140 + ox, 580f)
            lineTo(w - 140 + ox, 1200f)
            lineTo(ox + 140, 1200f)
            close()
        }))

        // ── Дверь передняя левая ───────────────────────────────────────────
        panels.add(CarPanel("door_fl", "Дверь пер. Л", Path().apply {
            // The door starts at ox+50 while the left sill spans ox+45..55, so the two overlap.
            // The door is added earlier and takes taps there, but the sill is drawn over it.
            moveTo(ox + 50, 540f)
            lineTo(ox + 140, 540f)
            lineTo(ox + 140, 580f)
            lineTo(ox + 145, 900f)
            lineTo(ox + 52, 900f)
            close()
        }))

        // ── Дверь передняя правая ──────────────────────────────────────────
        panels.add(CarPanel("door_fr", "Дверь пер. П", Path().apply {
            moveTo(w - 50 + ox, 540f)
            lineTo(w - 140 + ox, 540f)
            lineTo(w - 140 + ox, 580f)
            lineTo(w - 145 + ox, 900f)
            lineTo(w - 48 + ox, 900f)
            close()
        }))

        // ── Дверь задняя левая ─────────────────────────────────────────────
        panels.add(CarPanel("door_rl", "Дверь зад. Л", Path().apply {
            moveTo(ox + 52, 900f)
            lineTo(ox + 145, 900f)
            lineTo(ox + 145, 1200f)
            lineTo(ox + 55, 1200f)
            close()
        }))

        // ── Дверь задняя правая ────────────────────────────────────────────
        panels.add(CarPanel("door_rr", "Дверь зад. П", Path().apply {
            moveTo(w - 48 + ox, 900f)
            lineTo(w - 145 + ox, 900f)
            lineTo(w - 145 + ox, 1200f)
            lineTo(w - 55 + ox, 1200f)
            close()
        }))

        // ── Порог левый ────────────────────────────────────────────────────
        panels.add(CarPanel("sill_l", "Порог Л", Path().apply {
            // The sill is 10 logical units wide, so after scaling it is a thin strip; its label is
            // still drawn because the check in onDraw tests only height.
            moveTo(ox + 45, 580f)
            lineTo(ox + 55, 580f)
            lineTo(ox + 55, 1200f)
            lineTo(ox + 45, 1200f)
            close()
        }))

        // ── Порог правый ───────────────────────────────────────────────────
        panels.add(CarPanel("sill_r", "Порог П", Path().apply {
            moveTo(w - 45 + ox, 580f)
            lineTo(w - 55 + ox, 580f)
            lineTo(w - 55 + ox, 1200f)
            lineTo(w - 45 + ox, 1200f)
            close()
        }))

        // ── Заднее стекло ──────────────────────────────────────────────────
        panels.add(CarPanel("rear_window", "Зад. стекло", Path().apply {
            moveTo(ox + 160, 1200f)
            lineTo(w - 160 + ox, 1200f)
            lineTo(w - 150 + ox, 1290f)
            lineTo(ox + 150, 1290f)
            close()
        }))

        // ── Крыло заднее левое ─────────────────────────────────────────────
        panels.add(CarPanel("fender_rl", "Крыло зад. Л", Path().apply {
            moveTo(ox + 55, 1200f)
            lineTo(ox + 150, 1200f)
            lineTo(ox + 150, 1290f)
            lineTo(ox + 140, 1580f)
            lineTo(ox + 60, 1580f)
            lineTo(ox + 48, 1400f)
            close()
        }))

        // ── Крыло заднее правое ────────────────────────────────────────────
        panels.add(CarPanel("fender_rr", "Крыло зад. П", Path().apply {
            moveTo(w - 55 + ox, 1200f)
            lineTo(w - 150 + ox, 1200f)
            lineTo(w - 150 + ox, 1290f)
            lineTo(w - 140 + ox, 1580f)
            lineTo(w - 60 + ox, 1580f)
            lineTo(w - 48 + ox, 1400f)
            close()
        }))

        // ── Крышка багажника ───────────────────────────────────────────────
        panels.add(CarPanel("trunk", "Багажник", Path().apply {
            moveTo(ox + 140, 1290f)
            lineTo(w - 140 + ox, 1290f)
            lineTo(w - 140 + ox, 1580f)
            lineTo(ox + 140, 1580f)
            close()
        }))

        // ── Бампер задний ──────────────────────────────────────────────────
        panels.add(CarPanel("bumper_rear", "Бампер зад.", Path().apply {
            moveTo(ox + 140, 1580f)
            lineTo(w - 140 + ox, 1580f)
            lineTo(w - 160 + ox, 1660f)
            lineTo(ox + 160, 1660f)
            close()
        }))
    }

    /**
     * Runs before the first draw and on each resize; w and h are the new view size in pixels.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateScaleMatrix(w.toFloat(), h.toFloat())
    }

    private fun updateScaleMatrix(w: Float, h: Float) {
        val logicalBounds = RectF(100f, 30f, 900f, 1700f)
        val padding = 8f
        // Leaves an 8 px inset on every side; for a 1080 x 1920 view, dst is 8..1072 by 8..1912.
        val dst = RectF(padding, padding, w - padding, h - padding)

        // CENTER keeps the aspect ratio. With that dst the scale is min(1064/800, 1904/1670) ≈
        // 1.140, so the drawing is about 912 px wide: logical x 100 lands near x 84 after
        // centering, and logical y 30 lands at y 8.
        scaleMatrix.setRectToRect(logicalBounds, dst, Matrix.ScaleToFit.CENTER)

        // Применяем масштабирование к путям
        panels.forEach { panel ->
            val scaledPath = Path()
            // Map the path back to logical coordinates with the previous inverse (identity at first).
            panel.path.transform(inverseMatrix)
            // transform writes into scaledPath and set copies it back, so each CarPanel keeps the
            // same Path instance.
            panel.path.transform(scaleMatrix, scaledPath)
            panel.path.set(scaledPath)
        }
        // Keeps the inverse of the mapping just applied, so the next resize first returns the
        // paths to logical space instead of scaling already-scaled ones.
        scaleMatrix.invert(inverseMatrix)
        // Resetting leaves scaleMatrix as identity until the next call fills it again.
        scaleMatrix.reset()
    }

    // ─── Отрисовка ──────────────────────────────────────────────────────────

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        panels.forEach { panel ->
            val isSelected = panel.id == selectedPanelId
            val isDone = panel.id in donePanels

            // Selection outranks the done state, so a selected done panel shows only the selected
            // colour.
            val fillPaint = when {
                isSelected -> paintSelected
                isDone -> paintDone
                else -> paintBody
            }

            // Заливка
            canvas.drawPath(panel.path, fillPaint)

            // Контур
            canvas.drawPath(panel.path, paintStroke)

            // Метка
            val bounds = RectF()
            // The bounds are in screen pixels, so the label height test and the badge position
            // depend on the current scale.
            panel.path.computeBounds(bounds, true)
            val cx = bounds.centerX()
            val cy = bounds.centerY()

            // Текст только для достаточно высоких панелей
            if (bounds.height() > 50f) {
                val label = panel.displayName
                val labelPaint = if (isSelected) paintLabelSelected else paintLabel
                // Adding a third of the text size to the baseline roughly centres the glyphs
                // vertically on cy.
                canvas.drawText(label, cx, cy + labelPaint.textSize / 3, labelPaint)
            }

            // Бейдж количества
            val total = panel.counts.sum()
            // The counts are summed over all four slots; a panel with all zeros gets no badge.
            if (total > 0) {
                val badgeText = "$total"
                // The badge sits 12 px in from the top-right corner of the panel's bounding box
                // and reuses the selected fill colour.
                canvas.drawCircle(bounds.right - 12f, bounds.top + 12f, 16f, paintSelected)
                canvas.drawText(badgeText, bounds.right - 12f, bounds.top + 17f, paintCount)
            }
        }
    }

    // ─── Touch ──────────────────────────────────────────────────────────────

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Selection happens on finger down; every other action is reported as not handled.
        if (event.action != MotionEvent.ACTION_DOWN) return false

        val tx = event.x
        val ty = event.y

        // firstOrNull stops at the first match, so where shapes overlap, the panel added earlier
        // in buildPanels takes the tap.
        val hitPanel = panels.firstOrNull { panel ->
            val bounds = RectF()
            panel.path.computeBounds(bounds, true)

            val region = Region()
            // The clip region is the path's bounds truncated to whole pixels, and setPath
            // rasterises the polygon inside that box.
            region.setPath(panel.path, Region(
                bounds.left.toInt(), bounds.top.toInt(),
                bounds.right.toInt(), bounds.bottom.toInt()
            ))
            // Touch coordinates are compared directly because the paths are already in view
            // pixels.
            region.contains(tx.toInt(), ty.toInt())
        }

        if (hitPanel != null) {
            selectedPanelId = hitPanel.id
            invalidate()
            performClick()
            onPanelSelected?.invoke(hitPanel)
            return true
        }

        // Down events that miss every panel are still consumed, so later events of that gesture
        // keep coming to this view.
        return true
    }

    override fun performClick(): Boolean {
        // Calling super runs any OnClickListener and sends the accessibility click event.
        super.performClick()
        return true
    }

    // ─── Публичные методы ───────────────────────────────────────────────────

    fun getPanelById(id: String): CarPanel? = panels.find { it.id == id }

    fun updatePanelCounts(id: String, counts: IntArray) {
        // The array is copied, so later changes to the caller's array do not alter the stored
        // counts; an unknown id changes no panel.
        panels.find { it.id == id }?.counts = counts.copyOf()
        // The done mark follows the sum: [0,2,0,0] adds the id, and all zeros removes it.
        if (counts.sum() > 0) donePanels.add(id) else donePanels.remove(id)
        invalidate()
    }

    /**
     * Returns the same list the view draws from, in draw order.
     */
    fun getAllPanels(): List<CarPanel> = panels

    fun reset() {
        // Four zeros matches the CarPanel default; the paths and their current scaling are kept.
        panels.forEach { it.counts = IntArray(4) }
        donePanels.clear()
        selectedPanelId = null
        invalidate()
    }
}
