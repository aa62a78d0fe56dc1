/*
 * Shows one of five car views as a bitmap and lets the user tap body parts to mark them as
 * damaged. Each view's zones are polygons in the bitmap's own pixel space. drawMatrix fits the
 * bitmap into the view and places the highlights, and inverseMatrix turns taps back into bitmap
 * space for hit-testing. The selection is a set of zone ids shared by all views, so a part picked
 * in one view stays picked in any other view that uses the same id. Changing mode rebuilds the
 * zones and the transform; changing bodyType also drops ids the new body lacks and reports the new
 * selection.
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
import android.graphics.Region
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.garrofen.R
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Interactive damage scheme drawn over PNG assets.
 * Polygon regions are a logical approximation of the car parts used for hit-testing and highlighting.
 */
class CarSchemeSvgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    enum class SchemeMode(val title: String) {
        TOP("Сверху"),
        LEFT("Слева"),
        RIGHT("Справа"),
        FRONT("Перед"),
        REAR("Зад")
    }

    /**
     * HATCH3, SUV3 and MICRO make up THREE_DOOR_TYPES, which merges the side doors, drops the rear
     * doors and pillars from the valid ids and turns on the seam mask.
     */
    enum class BodyType(val title: String) {
        SEDAN("Седан"),
        WAGON("Универсал"),
        HATCH3("Хетчбэк 3 дв."),
        HATCH5("Хетчбэк 5 дв."),
        SUV3("Джип 3 дв."),
        SUV5("Джип 5 дв."),
        MINIVAN("Минивэн"),
        MICRO("Микро")
    }

    data class ZoneDef(val id: String, val displayName: String)

    /**
     * Public result type; logicalPath is in bitmap pixel coordinates, not view coordinates, and
     * may be an empty Path when the current mode has no shape for that id.
     */
    data class CarZone(
        val id: String,
        val displayName: String,
        val logicalPath: Path,
        val damaged: Boolean
    )

    /**
     * Internal per-mode shape; path is kept in bitmap coordinates and mapped through drawMatrix
     * only when drawing.
     */
    private data class RenderZone(
        val id: String,
        val displayName: String,
        val path: Path
    )

    var mode: SchemeMode = SchemeMode.TOP
        set(value) {
            // Returning early on an equal value avoids rebuilding zones and recomputing the matrix
            // for nothing.
            if (field == value) return
            field = value
            renderZones = buildZones(value, bodyType)
            // Each mode has its own bitmap with its own size, so the fit transform must be
            // rebuilt. Selection ids are shared across modes, which is why no selection callback
            // fires here.
            updateTransform(width, height)
            invalidate()
        }

    var bodyType: BodyType = BodyType.SEDAN
        set(value) {
            if (field == value) return
            field = value
            // Prunes ids the new body type cannot have, for example door_rl when switching to
            // HATCH3, before the listener sees the selection.
            selectedIds.retainAll(validZoneIdsFor(value))
            renderZones = buildZones(mode, value)
            // No updateTransform call is needed because the bitmap depends only on mode.
            invalidate()
            dispatchSelectionChanged()
        }

    var onSelectionChanged: ((List<CarZone>) -> Unit)? = null

    /**
     * All five bitmaps are decoded once at construction and held for the view's lifetime;
     * currentBitmap relies on every mode having an entry.
     */
    private val bitmaps = mapOf(
        SchemeMode.TOP to BitmapFactory.decodeResource(resources, R.drawable.damage_scheme_top),
        SchemeMode.LEFT to BitmapFactory.decodeResource(resources, R.drawable.damage_scheme_left),
        SchemeMode.RIGHT to BitmapFactory.decodeResource(resources, R.drawable.damage_scheme_right),
        SchemeMode.FRONT to BitmapFactory.decodeResource(resources, R.drawable.damage_scheme_front),
        SchemeMode.REAR to BitmapFactory.decodeResource(resources, R.drawable.damage_scheme_rear)
    )

    /**
     * Maps bitmap pixel space to view space; inverseMatrix is its inverse, and bitmapRect is the
     * bitmap's bounds after mapping, used as the drawBitmap destination.
     */
    private val drawMatrix = Matrix()
    private val inverseMatrix = Matrix()
    private val bitmapRect = RectF()
    /**
     * A linked set gives no duplicate ids; the order reported to callers comes from
     * topZoneDefinitions, not from insertion order.
     */
    private val selectedIds = linkedSetOf<String>()
    private var renderZones: List<RenderZone> = emptyList()

    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectedFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = resources.getColor(R.color.damage_selection_fill, context.theme)
    }
    private val selectedStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = resources.getColor(R.color.damage_selection_stroke, context.theme)
        strokeWidth = 2.6f
    }
    private val checkHaloPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 8f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val checkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = resources.getColor(R.color.damage_selection_stroke, context.theme)
        strokeWidth = 4f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val doorMaskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 10f
    }
    /**
     * Scratch objects reused by onDraw and drawCheck, so they must not be held across calls.
     */
    private val tempPath = Path()
    private val tempBounds = RectF()
    private var downX = 0f
    private var downY = 0f
    private var tapCandidate = false
    /**
     * Pointer travel in pixels beyond which a press no longer counts as a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()

    init {
        renderZones = buildZones(mode, bodyType)
        // Keeps the view clickable so performClick and accessibility click handling apply.
        isClickable = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateTransform(w, h)
    }

    private fun updateTransform(w: Int, h: Int) {
        // Before layout the size is zero, and setRectToRect would have no usable target.
        if (w <= 0 || h <= 0) return
        val bitmap = currentBitmap()
        val src = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        // Leaves a 10 px margin on every side. With CENTER the aspect ratio is kept: a 400×200
        // bitmap in a 420×420 view gets scale min(400/400, 400/200) = 1 and is centered vertically
        // at top 10 + (400 − 200)/2 = 110.
        val dst = RectF(10f, 10f, w - 10f, h - 10f)
        drawMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
        // The inverse is stored for onTouchEvent, so taps are tested in the same coordinates as
        // the polygons.
        drawMatrix.invert(inverseMatrix)
        drawMatrix.mapRect(bitmapRect, src)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draw order matters: background, bitmap, seam mask, then highlights, so highlights sit on
        // top of the mask.
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(currentBitmap(), null, bitmapRect, imagePaint)
        drawThreeDoorMask(canvas)
        renderZones.forEach { zone ->
            if (zone.id in selectedIds) {
                tempPath.reset()
                // The path is transformed instead of the canvas, so stroke widths stay in view
                // pixels whatever the scale.
                zone.path.transform(drawMatrix, tempPath)
                canvas.drawPath(tempPath, selectedFillPaint)
                canvas.drawPath(tempPath, selectedStrokePaint)
                // The check is placed from the untransformed path; drawCheck does its own mapping.
                drawCheck(canvas, zone.path)
            }
        }
    }

    // Paints over the rear door seam on side views for three-door bodies.
    private fun drawThreeDoorMask(canvas: Canvas) {
        // Only three-door bodies on the LEFT or RIGHT views get the mask; every other case returns
        // before any drawing.
        if (bodyType !in THREE_DOOR_TYPES) return
        val xDoor = when (mode) {
            // The seam x differs per side because the right-side image is laid out mirrored, with
            // the front on the left.
            SchemeMode.LEFT -> 350f
            SchemeMode.RIGHT -> 405f
            else -> return
        }
        val maskPath = Path().apply {
            moveTo(xDoor, 48f)
            lineTo(xDoor, 176f)
        }
        tempPath.reset()
        maskPath.transform(drawMatrix, tempPath)
        canvas.drawPath(tempPath, doorMaskPaint)
    }

    private fun drawCheck(canvas: Canvas, logicalPath: Path) {
        // Exact bounds (true) follow the curves of the fender cutouts instead of their control
        // points.
        logicalPath.computeBounds(tempBounds, true)
        // The copy is mapped to view space, so tempBounds itself stays in bitmap space.
        val b = RectF(tempBounds)
        drawMatrix.mapRect(b, b)
        // The tick is 11% of the zone's shorter view-space side, but at least 8 px. For a 200×100
        // box, size = max(8, 100 × 0.11) = 11, so the tick's anchor sits 16 px in from the right
        // edge and 16 px below the top.
        val size = max(8f, min(b.width(), b.height()) * 0.11f)
        val rightX = b.right - size - 5f
        val topY = b.top + size + 5f
        // Three points form the tick: down-right to the low corner, then up-right. It is drawn
        // twice, a wide white halo first and the colored stroke over it.
        val check = Path().apply {
            moveTo(rightX - size * 0.55f, topY)
            lineTo(rightX - size * 0.12f, topY + size * 0.38f)
            lineTo(rightX + size * 0.58f, topY - size * 0.38f)
        }
        canvas.drawPath(check, checkHaloPaint)
        canvas.drawPath(check, checkPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                tapCandidate = true
                // Consuming DOWN is required to receive the MOVE and UP events of the same
                // gesture.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Once the finger travels more than touchSlop from the down point, the gesture
                // stays a drag until the next DOWN.
                if (tapCandidate && hypot((event.x - downX).toDouble(), (event.y - downY).toDouble()).toFloat() > touchSlop) {
                    tapCandidate = false
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                tapCandidate = false
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (!tapCandidate) return true
                tapCandidate = false
                val p = floatArrayOf(event.x, event.y)
                // Converts the tap from view pixels to bitmap pixels, matching the coordinate
                // space of the zone paths.
                inverseMatrix.mapPoints(p)
                // Zones are searched from last added to first, so later zones win where shapes
                // overlap. In LEFT, a tap at bitmap point (515, 60) lies inside both door_fl and
                // pillar_fl, and pillar_fl wins because it is added later.
                val hit = renderZones.asReversed().firstOrNull { contains(it.path, p[0], p[1]) }
                // Only ids valid for the current body type can be toggled.
                if (hit != null && hit.id in validZoneIdsFor(bodyType)) {
                    if (hit.id in selectedIds) selectedIds.remove(hit.id) else selectedIds.add(hit.id)
                    invalidate()
                    // Reported as a click only when a zone actually toggled, so taps on empty
                    // areas or the wheel cutouts are not.
                    performClick()
                    dispatchSelectionChanged()
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    private fun contains(path: Path, x: Float, y: Float): Boolean {
        val bounds = RectF().also { path.computeBounds(it, true) }
        // The cheap bounding-box test rejects most zones before a Region is built.
        if (!bounds.contains(x, y)) return false
        // Region works in whole pixels, and toInt truncates, so padding by 3 keeps the whole path
        // inside the clip; without it, edge pixels could be dropped from the region.
        val clip = Region(
            (bounds.left - 3f).toInt(),
            (bounds.top - 3f).toInt(),
            (bounds.right + 3f).toInt(),
            (bounds.bottom + 3f).toInt()
        )
        val region = Region().apply { setPath(path, clip) }
        // The test point is truncated too, so hit precision is one bitmap pixel, not one screen
        // pixel.
        return region.contains(x.toInt(), y.toInt())
    }

    fun restoreDamagedIds(ids: Set<String>) {
        selectedIds.clear()
        // Ids unknown for the current body type are dropped silently. Unlike reset and the
        // bodyType setter, this does not fire onSelectionChanged.
        selectedIds.addAll(ids.filter { it in validZoneIdsFor(bodyType) })
        invalidate()
    }

    fun reset() {
        selectedIds.clear()
        invalidate()
        dispatchSelectionChanged()
    }

    /**
     * Ordered by topZoneDefinitions, with labels adjusted for the body type. Each path comes from
     * the current mode's zones, so a part with no shape in this view, such as roof in LEFT, gets
     * an empty Path.
     */
    fun getSelectedZones(): List<CarZone> = allDefinitionsFor(bodyType)
        .filter { it.id in selectedIds }
        .map { def ->
            CarZone(def.id, def.displayName, renderZones.firstOrNull { it.id == def.id }?.path ?: Path(), true)
        }

    /**
     * Lists every valid part with its damaged flag set from the selection; paths are always empty
     * here.
     */
    fun getAllZones(): List<CarZone> = allDefinitionsFor(bodyType)
        .map { def -> CarZone(def.id, def.displayName, Path(), def.id in selectedIds) }

    private fun dispatchSelectionChanged() {
        onSelectionChanged?.invoke(getSelectedZones())
    }

    private fun currentBitmap(): Bitmap = bitmaps.getValue(mode)

    /**
     * FRONT is the only view whose shapes do not depend on body type.
     */
    private fun buildZones(mode: SchemeMode, bodyType: BodyType): List<RenderZone> = when (mode) {
        SchemeMode.TOP -> buildTopZones(bodyType)
        SchemeMode.LEFT -> buildLeftZones(bodyType)
        SchemeMode.RIGHT -> buildRightZones(bodyType)
        SchemeMode.FRONT -> buildFrontZones()
        SchemeMode.REAR -> buildRearZones(bodyType)
    }

    private fun buildTopZones(bodyType: BodyType): List<RenderZone> {
        // Zones run from rear (x = 0) to front along the top image; the roof covers the center
        // block.
        return listOf(
            zone("bumper_r", "Бампер задний", polygon(0f, 92f, 28f, 92f, 40f, 110f, 40f, 220f, 28f, 240f, 0f, 240f)),
            zone("trunk", trunkName(bodyType), polygon(28f, 88f, 104f, 88f, 110f, 242f, 28f, 242f)),
            zone("roof", "Крыша", polygon(104f, 84f, 440f, 84f, 440f, 246f, 104f, 246f)),
            zone("hood", "Капот", polygon(440f, 94f, 552f, 106f, 552f, 234f, 440f, 246f)),
            zone("bumper_f", "Бампер передний", polygon(552f, 78f, 640f, 88f, 640f, 252f, 552f, 236f))
        )
    }

    private fun buildLeftZones(bodyType: BodyType): List<RenderZone> {
        val threeDoor = bodyType in THREE_DOOR_TYPES
        val zones = mutableListOf<RenderZone>()
        zones += zone("bumper_r", "Бампер задний", polygon(0f, 111f, 54f, 111f, 62f, 124f, 60f, 165f, 43f, 174f, 0f, 174f))
        // The fender polygon is traced around the arch, and the oval then removes the wheel itself
        // from the hit area.
        zones += zone("fender_rl", "Крыло зад. лев.", withWheelCutout(polygon(16f, 44f, 126f, 44f, 180f, 44f, 184f, 86f, 209f, 102f, 222f, 176f, 198f, 176f, 194f, 132f, 170f, 104f, 132f, 97f, 104f, 99f, 78f, 112f, 64f, 129f, 60f, 176f, 12f, 176f, 0f, 120f, 0f, 70f), RectF(77f, 98f, 222f, 230f)))
        if (!threeDoor) {
            zones += zone("door_rl", if (bodyType == BodyType.MINIVAN) "Сдвижная дверь левая" else "Дверь зад. лев.", polygon(221f, 49f, 347f, 49f, 347f, 177f, 221f, 177f))
            zones += zone("pillar_rl", "Стойка зад. лев.", polygon(347f, 33f, 364f, 33f, 364f, 177f, 347f, 177f))
            zones += zone("door_fl", "Дверь пер. лев.", polygon(364f, 49f, 520f, 49f, 520f, 177f, 364f, 177f))
        } else {
            zones += zone("door_fl", "Дверь левая", polygon(221f, 49f, 520f, 49f, 520f, 177f, 221f, 177f))
        }
        // Added after door_fl and before hood, so it wins hits over the door and loses them to the
        // hood where they overlap.
        zones += zone("pillar_fl", "Стойка пер. лев.", polygon(495f, 15f, 524f, 28f, 544f, 92f, 520f, 100f))
        zones += zone("hood", "Капот", polygon(523f, 33f, 699f, 46f, 714f, 82f, 547f, 95f))
        zones += zone("fender_fl", "Крыло пер. лев.", withWheelCutout(polygon(527f, 95f, 566f, 86f, 699f, 86f, 709f, 123f, 711f, 177f, 686f, 177f, 681f, 132f, 656f, 106f, 617f, 97f, 586f, 100f, 560f, 113f, 548f, 132f, 545f, 177f, 528f, 177f), RectF(548f, 98f, 698f, 230f)))
        zones += zone("bumper_f", "Бампер передний", polygon(699f, 92f, 758f, 95f, 775f, 115f, 775f, 194f, 742f, 202f, 709f, 180f))
        // The sill strip starts just below the doors' bottom edge at y = 177.
        zones += zone("sill_l", "Порог левый", polygon(223f, 178f, 529f, 178f, 529f, 196f, 223f, 196f))
        return zones
    }

    private fun buildRightZones(bodyType: BodyType): List<RenderZone> {
        val threeDoor = bodyType in THREE_DOOR_TYPES
        val zones = mutableListOf<RenderZone>()
        // The right view is mirrored, with the front at x = 0, so the zones are listed front to
        // rear.
        zones += zone("bumper_f", "Бампер передний", polygon(0f, 115f, 16f, 95f, 75f, 92f, 67f, 180f, 31f, 202f, 0f, 194f))
        zones += zone("fender_fr", "Крыло пер. прав.", withWheelCutout(polygon(66f, 95f, 105f, 86f, 238f, 86f, 248f, 123f, 246f, 177f, 228f, 177f, 224f, 132f, 199f, 106f, 160f, 97f, 129f, 100f, 103f, 113f, 91f, 132f, 88f, 177f, 63f, 177f), RectF(79f, 98f, 228f, 230f)))
        zones += zone("hood", "Капот", polygon(61f, 33f, 249f, 46f, 232f, 95f, 66f, 85f))
        zones += zone("pillar_fr", "Стойка пер. прав.", polygon(223f, 28f, 252f, 15f, 274f, 95f, 248f, 100f))
        if (!threeDoor) {
            zones += zone("door_fr", "Дверь пер. прав.", polygon(246f, 49f, 401f, 49f, 401f, 177f, 246f, 177f))
            zones += zone("pillar_rr", "Стойка зад. прав.", polygon(401f, 33f, 418f, 33f, 418f, 177f, 401f, 177f))
            zones += zone("door_rr", if (bodyType == BodyType.MINIVAN) "Сдвижная дверь правая" else "Дверь зад. прав.", polygon(418f, 49f, 553f, 49f, 553f, 177f, 418f, 177f))
        } else {
            // The merged three-door door spans x 246 to 553, covering where door_fr, pillar_rr and
            // door_rr would be.
            zones += zone("door_fr", "Дверь правая", polygon(246f, 49f, 553f, 49f, 553f, 177f, 246f, 177f))
        }
        zones += zone("fender_rr", "Крыло зад. прав.", withWheelCutout(polygon(553f, 44f, 700f, 44f, 760f, 44f, 775f, 70f, 775f, 120f, 763f, 176f, 715f, 176f, 711f, 129f, 697f, 112f, 672f, 99f, 646f, 97f, 608f, 104f, 584f, 132f, 580f, 176f, 555f, 176f), RectF(555f, 98f, 700f, 230f)))
        // Added after fender_rr, so it wins taps where the two shapes overlap near the rear wheel.
        zones += zone("bumper_r", "Бампер задний", polygon(716f, 111f, 775f, 111f, 775f, 174f, 732f, 174f, 714f, 165f, 711f, 124f))
        zones += zone("sill_r", "Порог правый", polygon(246f, 178f, 555f, 178f, 555f, 196f, 246f, 196f))
        return zones
    }

    private fun buildFrontZones(): List<RenderZone> = listOf(
        zone("hood", "Капот", polygon(92f, 0f, 278f, 0f, 253f, 96f, 117f, 96f)),
        zone("bumper_f", "Бампер передний", polygon(48f, 98f, 322f, 98f, 318f, 166f, 307f, 203f, 64f, 203f, 52f, 166f))
    )

    private fun buildRearZones(bodyType: BodyType): List<RenderZone> = listOf(
        zone("trunk", trunkName(bodyType), polygon(45f, 8f, 315f, 8f, 307f, 145f, 292f, 176f, 68f, 176f, 53f, 145f)),
        zone("bumper_r", "Бампер задний", polygon(71f, 176f, 289f, 176f, 280f, 205f, 80f, 205f))
    )

    /**
     * The oval is subtracted from the outer polygon. This cuts the wheel arch out of the fender,
     * so taps on the wheel do not select it.
     */
    private fun withWheelCutout(outer: Path, wheelBounds: RectF): Path = Path(outer).apply {
        // The result is a new Path, so the caller's outer path is left unchanged.
        op(Path().apply { addOval(wheelBounds, Path.Direction.CW) }, Path.Op.DIFFERENCE)
    }

    private fun zone(id: String, name: String, path: Path) = RenderZone(id, name, path)

    private fun rect(left: Float, top: Float, right: Float, bottom: Float): Path =
        Path().apply { addRect(left, top, right, bottom, Path.Direction.CW) }

    private fun polygon(vararg points: Float): Path = Path().apply {
        // At least three points, given as x,y pairs; any other count throws
        // IllegalArgumentException before the Path is built. For example, polygon(0f, 0f, 10f, 0f,
        // 0f, 10f) is a closed triangle.
        require(points.size >= 6 && points.size % 2 == 0)
        moveTo(points[0], points[1])
        var i = 2
        while (i < points.size) {
            lineTo(points[i], points[i + 1])
            i += 2
        }
        // close() adds the last edge back to the first point, so callers never repeat the start
        // point.
        close()
    }

    /**
     * Only SEDAN gets the trunk-lid label; every other body type gets the tailgate label.
     */
    private fun trunkName(bodyType: BodyType): String = if (bodyType == BodyType.SEDAN) "Крышка багажника" else "Дверь багажника"

    private fun validZoneIdsFor(bodyType: BodyType): Set<String> {
        // The valid ids start from the full master list. Only three-door bodies remove entries,
        // four ids in all, so any other body type accepts every id in topZoneDefinitions.
        val ids = topZoneDefinitions.mapTo(linkedSetOf()) { it.id }
        if (bodyType in THREE_DOOR_TYPES) {
            ids.remove("door_rl")
            ids.remove("door_rr")
            ids.remove("pillar_rl")
            ids.remove("pillar_rr")
        }
        return ids
    }

    /**
     * Filters the master list to the valid ids, then swaps labels. The trunk label always follows
     * trunkName, and the rear doors get sliding-door labels only for MINIVAN.
     */
    private fun allDefinitionsFor(bodyType: BodyType): List<ZoneDef> = topZoneDefinitions
        .filter { it.id in validZoneIdsFor(bodyType) }
        .map { def ->
            when {
                def.id == "trunk" -> def.copy(displayName = trunkName(bodyType))
                def.id == "door_rl" && bodyType == BodyType.MINIVAN -> def.copy(displayName = "Сдвижная дверь левая")
                def.id == "door_rr" && bodyType == BodyType.MINIVAN -> def.copy(displayName = "Сдвижная дверь правая")
                else -> def
            }
        }

    companion object {
        private val THREE_DOOR_TYPES = setOf(BodyType.HATCH3, BodyType.SUV3, BodyType.MICRO)

        /**
         * This master list fixes both which ids can be selected and the order of reported zones.
         * The getter builds a new list on every access.
         */
        val topZoneDefinitions: List<ZoneDef>
            get() = listOf(
                ZoneDef("bumper_f", "Бампер передний"),
                ZoneDef("hood", "Капот"),
                ZoneDef("fender_fl", "Крыло пер. лев."),
                ZoneDef("fender_fr", "Крыло пер. прав."),
                ZoneDef("roof", "Крыша"),
                ZoneDef("pillar_fl", "Передняя левая стойка"),
                ZoneDef("pillar_fr", "Передняя правая стойка"),
                ZoneDef("pillar_cl", "Центральная левая стойка"),
                ZoneDef("pillar_cr", "Центральная правая стойка"),
                ZoneDef("door_fl", "Передняя левая дверь"),
                ZoneDef("door_fr", "Передняя правая дверь"),
                ZoneDef("pillar_rl", "Задняя левая стойка"),
                ZoneDef("pillar_rr", "Задняя правая стойка"),
                ZoneDef("door_rl", "Дверь зад. лев."),
                ZoneDef("door_rr", "Дверь зад. прав."),
                ZoneDef("sill_l", "Порог левый"),
                ZoneDef("sill_r", "Порог правый"),
                ZoneDef("fender_rl", "Крыло зад. лев."),
                ZoneDef("fender_rr", "Крыло зад. прав."),
                ZoneDef("trunk", "Крышка багажника"),
                ZoneDef("bumper_r", "Бампер задний")
            )

        val sideZoneDefinitions: List<ZoneDef>
            get() = listOf(
                ZoneDef("side_bumper_f", "Бампер передний"),
                ZoneDef("side_fender_f", "Крыло переднее"),
                ZoneDef("side_door_f", "Дверь передняя"),
                ZoneDef("side_door_r", "Дверь задняя"),
                ZoneDef("side_fender_r", "Крыло заднее"),
                ZoneDef("side_bumper_r", "Бампер задний"),
                ZoneDef("side_sill", "Порог"),
                ZoneDef("side_hood", "Капот"),
                ZoneDef("side_roof", "Крыша"),
                ZoneDef("side_windshield", "Лобовое стекло"),
                ZoneDef("side_rear_window", "Заднее стекло"),
                ZoneDef("side_trunk", "Багажник")
            )
    }
}
