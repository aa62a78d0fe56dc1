/*
 * Draws a car picture for one chosen angle, scaled to fit the view with padding, and lets the user
 * pick body zones by tapping or change the angle by swiping sideways. drawMatrix maps bitmap
 * pixels to the screen, and inverseMatrix maps a tap back, so a tap becomes fractions of the
 * bitmap size that are tested against each zone's polygon. A tap is reported through onZoneTapped
 * and a swipe through onViewChanged. The view never changes the selection itself: the caller must
 * push it back with restoreSelectedIds before the highlight changes.
 */
package com.garrofen.ui.newrequest

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.garrofen.R

class DamageCarTurntableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Declaration order is the default swipe order, used whenever no list of views has been set.
     */
    enum class ViewAngle(val title: String) {
        FRONT_LEFT("Перед слева"),
        FRONT_RIGHT("Перед справа"),
        LEFT("Слева"),
        RIGHT("Справа"),
        REAR_LEFT("Зад слева"),
        REAR_RIGHT("Зад справа"),
        TOP("Сверху")
    }

    /**
     * MARKER draws a dot at the zone's marker point; FILLED_OUTLINE fills and strokes the zone's
     * whole polygon.
     */
    enum class SelectionStyle {
        MARKER,
        FILLED_OUTLINE
    }

    private data class Pt(val x: Float, val y: Float)
    /**
     * All coordinates are fractions of the bitmap's width and height, from 0 to 1. markerX and
     * markerY place the dot and also decide which zone wins when several overlapping zones are
     * hit.
     */
    private data class Zone(val id: String, val markerX: Float, val markerY: Float, val polygon: List<Pt>)
    private data class ViewSpec(val bitmap: Bitmap, val zones: List<Zone>)

    private val density = resources.displayMetrics.density

    /**
     * The first access decodes all seven bitmaps at once, whether from onDraw, a tap or
     * zoneIdsFor.
     */
    private val specs by lazy {
        mapOf(
            ViewAngle.FRONT_LEFT to ViewSpec(bitmap(R.drawable.damage_view_front_left), frontLeftZones()),
            ViewAngle.FRONT_RIGHT to ViewSpec(bitmap(R.drawable.damage_view_front_right), frontRightZones()),
            ViewAngle.LEFT to ViewSpec(bitmap(R.drawable.damage_view_left), leftZones()),
            ViewAngle.RIGHT to ViewSpec(bitmap(R.drawable.damage_view_right), rightZones()),
            ViewAngle.REAR_LEFT to ViewSpec(bitmap(R.drawable.damage_view_rear_left), rearLeftZones()),
            ViewAngle.REAR_RIGHT to ViewSpec(bitmap(R.drawable.damage_view_rear_right), rearRightZones()),
            ViewAngle.TOP to ViewSpec(bitmap(R.drawable.damage_view_top), topZones())
        )
    }

    /**
     * May hold pair ids such as front_lights_pair, which have no zone of their own and only act
     * through isZoneSelected.
     */
    private val selectedIds = linkedSetOf<String>()
    private var availableViews = ViewAngle.values().toList()
    private var currentAngle = ViewAngle.FRONT_LEFT
    /**
     * Null means every zone is drawn and tappable. A set limits both drawing and tapping to its
     * ids, so an empty set turns off every zone.
     */
    private var enabledZoneIds: Set<String>? = null
    private var selectionStyle = SelectionStyle.MARKER

    private val drawMatrix = Matrix()
    private val inverseMatrix = Matrix()
    private val drawRect = RectF()
    /**
     * Reused scratch arrays, so drawing and tapping do not allocate a point array on each call.
     */
    private val markerPoint = floatArrayOf(0f, 0f)
    private val touchPoint = floatArrayOf(0f, 0f)

    private var downX = 0f
    private var downY = 0f
    /**
     * Becomes true once the finger leaves the touch slop and stays true until the next
     * ACTION_DOWN.
     */
    private var moved = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()

    var onViewChanged: ((ViewAngle) -> Unit)? = null
    var onZoneTapped: ((String) -> Unit)? = null

    init { isClickable = true }

    fun setAvailableViews(views: List<ViewAngle>) {
        // Duplicates are dropped because swipe stepping moves by list index. An empty list falls
        // back to all angles.
        availableViews = views.distinct().ifEmpty { ViewAngle.values().toList() }
        // Keeps currentAngle inside the list, so indexOf finds it in the arrow and swipe code.
        if (!availableViews.contains(currentAngle)) currentAngle = availableViews.first()
        invalidate()
    }

    fun setView(angle: ViewAngle, notify: Boolean = false) {
        // An angle outside availableViews quietly becomes the first available one. The listener
        // fires only when notify is true and the angle really changed, which is how swipes report.
        val resolved = if (availableViews.contains(angle)) angle else availableViews.first()
        val changed = currentAngle != resolved
        currentAngle = resolved
        invalidate()
        if (notify && changed) onViewChanged?.invoke(resolved)
    }

    fun currentView(): ViewAngle = currentAngle

    /**
     * Replaces the whole selection instead of merging with it.
     */
    fun restoreSelectedIds(ids: Set<String>) {
        selectedIds.clear()
        selectedIds.addAll(ids)
        invalidate()
    }

    fun setEnabledZoneIds(ids: Set<String>) {
        enabledZoneIds = ids
        invalidate()
    }

    fun setSelectionStyle(style: SelectionStyle) {
        selectionStyle = style
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val spec = currentSpec()
        // Rebuilt on every draw because the view size can change between frames.
        updateMatrix(spec.bitmap)

        canvas.drawColor(Color.TRANSPARENT)
        canvas.drawBitmap(spec.bitmap, drawMatrix, null)
        drawSelectedMarkers(canvas, spec)
        drawSwipeArrows(canvas)
    }

    private fun currentSpec(): ViewSpec = specs.getValue(currentAngle)

    private fun bitmap(drawableId: Int): Bitmap = BitmapFactory.decodeResource(resources, drawableId)

    private fun updateMatrix(bitmap: Bitmap) {
        // Example at density 2 with a 400×300 view: the target rect is 16..384 by 16..284. A
        // 1000×500 bitmap is scaled by min(368/1000, 268/500) = 0.368 to 368×184, and centred
        // vertically with its top at 16 + (268 − 184) / 2 = 58.
        val horizontalPadding = 8f * density
        val verticalPadding = 8f * density
        drawRect.set(horizontalPadding, verticalPadding, width - horizontalPadding, height - verticalPadding)

        drawMatrix.reset()
        drawMatrix.setRectToRect(
            RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
            drawRect,
            Matrix.ScaleToFit.CENTER
        )
        // handleTap relies on this inverse to turn screen taps into bitmap pixels.
        drawMatrix.invert(inverseMatrix)
    }

    private fun drawSelectedMarkers(canvas: Canvas, spec: ViewSpec) {
        spec.zones.forEach { zone ->
            if (enabledZoneIds != null && zone.id !in enabledZoneIds.orEmpty()) return@forEach
            if (!isZoneSelected(zone.id)) return@forEach

            if (selectionStyle == SelectionStyle.FILLED_OUTLINE) {
                val path = Path()
                zone.polygon.forEachIndexed { index, point ->
                    markerPoint[0] = point.x * spec.bitmap.width
                    markerPoint[1] = point.y * spec.bitmap.height
                    drawMatrix.mapPoints(markerPoint)
                    if (index == 0) path.moveTo(markerPoint[0], markerPoint[1])
                    else path.lineTo(markerPoint[0], markerPoint[1])
                }
                path.close()
                // The fill is drawn first so the opaque outline sits on top of it.
                canvas.drawPath(path, selectedFillPaint)
                canvas.drawPath(path, selectedOutlinePaint)
                return@forEach
            }

            markerPoint[0] = zone.markerX * spec.bitmap.width
            markerPoint[1] = zone.markerY * spec.bitmap.height
            drawMatrix.mapPoints(markerPoint)
            drawRedMarker(canvas, markerPoint[0], markerPoint[1])
        }
    }

    private val markerOuterPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(95, 214, 31, 38)
    }

    private val markerInnerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#D61F26")
    }

    private val arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.argb(105, 65, 65, 65)
        strokeWidth = 1.6f * density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val selectedFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(95, 214, 31, 38)
    }

    private val selectedOutlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#D61F26")
        strokeWidth = 2.2f * density
        strokeJoin = Paint.Join.ROUND
    }

    // A selected light pair also marks each single light of that pair.
    private fun isZoneSelected(zoneId: String): Boolean {
        if (zoneId in selectedIds) return true
        // Only the top view has the single light zones, so the pair ids show up only there.
        return when (zoneId) {
            "left_headlight" -> "front_lights_pair" in selectedIds
            "right_headlight" -> "front_lights_pair" in selectedIds
            "left_taillight" -> "rear_lights_pair" in selectedIds
            "right_taillight" -> "rear_lights_pair" in selectedIds
            else -> false
        }
    }

    private fun drawRedMarker(canvas: Canvas, cx: Float, cy: Float) {
        canvas.drawCircle(cx, cy, 8.4f * density, markerOuterPaint)
        canvas.drawCircle(cx, cy, 5.2f * density, markerInnerPaint)
    }

    private fun drawSwipeArrows(canvas: Canvas) {
        // Arrows sit near the bottom corners. Each appears only when a neighbouring view exists on
        // that side, as a hint for the swipe direction.
        val y = height - 16f * density
        val left = 25f * density
        val right = width - 25f * density
        val size = 6f * density
        // coerceAtLeast guards against indexOf returning −1.
        val idx = availableViews.indexOf(currentAngle).coerceAtLeast(0)

        if (idx > 0) {
            val left1 = Path()
            left1.moveTo(left + size, y - size)
            left1.lineTo(left, y)
            left1.lineTo(left + size, y + size)
            canvas.drawPath(left1, arrowPaint)
        }
        if (idx < availableViews.lastIndex) {
            val right1 = Path()
            right1.moveTo(right - size, y - size)
            right1.lineTo(right, y)
            right1.lineTo(right - size, y + size)
            canvas.drawPath(right1, arrowPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Claims the gesture so an enclosing scrolling parent does not take a sideways
                // swipe.
                parent?.requestDisallowInterceptTouchEvent(true)
                downX = event.x
                downY = event.y
                moved = false
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - downX
                val dy = event.y - downY
                if (!moved && (kotlin.math.abs(dx) > touchSlop || kotlin.math.abs(dy) > touchSlop)) moved = true
                // Once the motion is mostly vertical, the parent may intercept again, so vertical
                // scrolling past the view still works.
                if (moved && kotlin.math.abs(dy) > kotlin.math.abs(dx)) parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }
            MotionEvent.ACTION_UP -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                val dx = event.x - downX
                val dy = event.y - downY
                // A tap is a gesture that never left the slop or ended within it. A swipe must be
                // mostly horizontal and longer than twice the slop. With a slop of 16 px, dx = −40
                // and dy = 10 move to the next view, because a leftward finger movement advances.
                if (!moved || (kotlin.math.abs(dx) < touchSlop && kotlin.math.abs(dy) < touchSlop)) {
                    handleTap(event.x, event.y)
                } else if (kotlin.math.abs(dx) > kotlin.math.abs(dy) && kotlin.math.abs(dx) > touchSlop * 2f) {
                    if (dx < 0f) showNextView() else showPreviousView()
                }
                // Runs for every ACTION_UP, whether it was a tap, a swipe or neither.
                performClick()
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Always reports the click as handled.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    private fun showNextView() {
        val idx = availableViews.indexOf(currentAngle).coerceAtLeast(0)
        // Stops at either end of the list with no wraparound; showPreviousView does the same.
        if (idx < availableViews.lastIndex) setView(availableViews[idx + 1], true)
    }

    private fun showPreviousView() {
        val idx = availableViews.indexOf(currentAngle).coerceAtLeast(0)
        if (idx > 0) setView(availableViews[idx - 1], true)
    }

    private fun handleTap(x: Float, y: Float) {
        val spec = currentSpec()
        // Rebuilds the matrices so the inverse matches the current size even if no draw has
        // happened since a resize.
        updateMatrix(spec.bitmap)
        touchPoint[0] = x
        touchPoint[1] = y
        inverseMatrix.mapPoints(touchPoint)

        // A tap outside the drawn bitmap gives fractions outside 0..1 and hits no zone, because
        // all polygons are clamped to 0..1.
        val nx = touchPoint[0] / spec.bitmap.width
        val ny = touchPoint[1] / spec.bitmap.height
        // Overlapping hits are settled by the squared distance to each marker. In the top view, a
        // tap at (0.62, 0.455) lies inside roof, sunroof and panorama, at distances 0.000196,
        // 0.0004 and 0.000225, so roof wins. When nothing is hit, no callback fires.
        val tapped = spec.zones
            .filter { enabledZoneIds == null || it.id in enabledZoneIds.orEmpty() }
            .filter { contains(it.polygon, nx, ny) }
            .minByOrNull { z -> val dx = nx - z.markerX; val dy = ny - z.markerY; dx * dx + dy * dy }
            ?: return
        // Only the id is reported; the caller decides whether to toggle it and then calls
        // restoreSelectedIds.
        onZoneTapped?.invoke(tapped.id)
    }

    // Even-odd ray casting test of a point against a polygon in normalized coordinates.
    private fun contains(points: List<Pt>, x: Float, y: Float): Boolean {
        if (points.isEmpty()) return false
        var inside = false
        var j = points.lastIndex
        for (i in points.indices) {
            val xi = points[i].x
            val yi = points[i].y
            val xj = points[j].x
            val yj = points[j].y
            // Counts only edges that cross the horizontal line through y. The strict comparison
            // counts a vertex lying on that line once, not twice.
            if (((yi > y) != (yj > y))) {
                // The ends of such an edge always have different y values, but the gap can be
                // tiny; clamping it keeps the division from blowing up.
                val safeDy = if (kotlin.math.abs(yj - yi) > 1e-6f) yj - yi else 1e-6f
                // xCross is where the edge meets the line; each crossing to the right of the point
                // flips the inside flag.
                val xCross = (xj - xi) * (y - yi) / safeDy + xi
                if (x < xCross) inside = !inside
            }
            j = i
        }
        return inside
    }

    /**
     * The varargs are read as x,y pairs; a trailing unpaired value is ignored.
     */
    private fun createZone(id: String, mx: Float, my: Float, vararg pts: Float): Zone {
        val list = mutableListOf<Pt>()
        var i = 0
        while (i + 1 < pts.size) {
            list += Pt(pts[i], pts[i + 1])
            i += 2
        }
        return Zone(id, mx, my, list)
    }

    /**
     * Builds a rectangle centred on the marker, clipped to the bitmap. For roof at (0.579, 0.038)
     * with the defaults, the top −0.052 is clamped to 0, giving x 0.514..0.644 and y 0..0.128. The
     * corners go top-left, top-right, bottom-right, bottom-left.
     */
    private fun markerZone(id: String, mx: Float, my: Float, rx: Float = 0.065f, ry: Float = 0.090f): Zone {
        val l = (mx - rx).coerceAtLeast(0f)
        val t = (my - ry).coerceAtLeast(0f)
        val r = (mx + rx).coerceAtMost(1f)
        val b = (my + ry).coerceAtMost(1f)
        return createZone(id, mx, my, l, t, r, t, r, b, l, b)
    }

    /**
     * Calling this decodes every bitmap if none has been loaded yet. The same ids repeat across
     * angles, so one part can be picked from any view that shows it.
     */
    fun zoneIdsFor(angle: ViewAngle): List<String> = specs.getValue(angle).zones.map { it.id }

    private fun frontLeftZones() = listOf(
        markerZone("roof", 0.579f, 0.038f),
        markerZone("pillar_fl", 0.629f, 0.158f),
        markerZone("pillar_cl", 0.775f, 0.175f),
        markerZone("pillar_rl", 0.943f, 0.110f),
        markerZone("hood", 0.225f, 0.388f),
        markerZone("bumper_f", 0.365f, 0.653f),
        markerZone("fender_fl", 0.516f, 0.509f),
        markerZone("door_fl", 0.713f, 0.519f),
        markerZone("sill_l", 0.756f, 0.677f),
        markerZone("door_rl", 0.859f, 0.412f),
        markerZone("fender_rl", 0.971f, 0.371f)
    )

    /**
     * The front-right view mirrors the front-left one: each marker x is 1 minus the matching
     * front-left x, for example roof 0.421 = 1 − 0.579.
     */
    private fun frontRightZones() = listOf(
        markerZone("roof", 0.421f, 0.038f),
        markerZone("pillar_fr", 0.371f, 0.158f),
        markerZone("pillar_cr", 0.225f, 0.175f),
        markerZone("pillar_rr", 0.057f, 0.110f),
        markerZone("hood", 0.775f, 0.388f),
        markerZone("bumper_f", 0.635f, 0.653f),
        markerZone("fender_fr", 0.484f, 0.509f),
        markerZone("door_fr", 0.287f, 0.519f),
        markerZone("sill_r", 0.244f, 0.677f),
        markerZone("door_rr", 0.141f, 0.412f),
        markerZone("fender_rr", 0.029f, 0.371f)
    )

    private fun leftZones() = listOf(
        markerZone("fender_fl", 0.203f, 0.459f),
        markerZone("door_fl", 0.423f, 0.541f),
        markerZone("door_rl", 0.635f, 0.526f),
        markerZone("fender_rl", 0.854f, 0.351f),
        markerZone("pillar_cl", 0.546f, 0.206f),
        markerZone("sill_l", 0.487f, 0.809f),
        markerZone("front_left_glass", 0.397f, 0.262f, 0.095f, 0.105f),
        markerZone("rear_left_glass", 0.611f, 0.257f, 0.095f, 0.105f),
        markerZone("left_quarter_glass", 0.755f, 0.235f, 0.055f, 0.085f)
    )

    /**
     * Mirrors leftZones in x, just as rearRightZones mirrors rearLeftZones.
     */
    private fun rightZones() = listOf(
        markerZone("fender_fr", 0.797f, 0.459f),
        markerZone("door_fr", 0.577f, 0.541f),
        markerZone("door_rr", 0.365f, 0.526f),
        markerZone("fender_rr", 0.146f, 0.351f),
        markerZone("pillar_cr", 0.454f, 0.206f),
        markerZone("sill_r", 0.513f, 0.809f),
        markerZone("front_right_glass", 0.603f, 0.262f, 0.095f, 0.105f),
        markerZone("rear_right_glass", 0.389f, 0.257f, 0.095f, 0.105f),
        markerZone("right_quarter_glass", 0.245f, 0.235f, 0.055f, 0.085f)
    )

    private fun rearLeftZones() = listOf(
        markerZone("fender_fl", 0.048f, 0.310f),
        markerZone("door_fl", 0.168f, 0.431f),
        markerZone("sill_l", 0.220f, 0.669f),
        markerZone("pillar_cl", 0.293f, 0.166f),
        markerZone("roof", 0.604f, 0.059f),
        markerZone("door_rl", 0.319f, 0.490f),
        markerZone("fender_rl", 0.493f, 0.521f),
        markerZone("pillar_rl", 0.593f, 0.293f),
        markerZone("trunk", 0.895f, 0.414f),
        markerZone("bumper_r", 0.616f, 0.734f)
    )

    private fun rearRightZones() = listOf(
        markerZone("fender_fr", 0.952f, 0.310f),
        markerZone("door_fr", 0.832f, 0.431f),
        markerZone("sill_r", 0.780f, 0.669f),
        markerZone("pillar_cr", 0.707f, 0.166f),
        markerZone("roof", 0.396f, 0.059f),
        markerZone("door_rr", 0.681f, 0.490f),
        markerZone("fender_rr", 0.507f, 0.521f),
        markerZone("pillar_rr", 0.407f, 0.293f),
        markerZone("trunk", 0.105f, 0.414f),
        markerZone("bumper_r", 0.384f, 0.734f)
    )

    /**
     * Roof, sunroof and panorama overlap near the middle, so taps there rely on the nearest-marker
     * rule in handleTap. The light zones sit at the front and rear edges.
     */
    private fun topZones() = listOf(
        markerZone("roof", 0.634f, 0.455f, 0.120f, 0.180f),
        markerZone("hood", 0.122f, 0.455f, 0.080f, 0.150f),
        markerZone("trunk", 0.895f, 0.455f, 0.060f, 0.150f),
        markerZone("windshield", 0.405f, 0.455f, 0.090f, 0.155f),
        markerZone("rear_glass", 0.785f, 0.455f, 0.080f, 0.150f),
        markerZone("sunroof", 0.600f, 0.455f, 0.065f, 0.105f),
        markerZone("panorama", 0.635f, 0.455f, 0.110f, 0.165f),
        markerZone("left_headlight", 0.035f, 0.360f, 0.035f, 0.060f),
        markerZone("right_headlight", 0.035f, 0.550f, 0.035f, 0.060f),
        markerZone("left_taillight", 0.965f, 0.360f, 0.030f, 0.060f),
        markerZone("right_taillight", 0.965f, 0.550f, 0.030f, 0.060f)
    )
}
