/*
 * Stores and reads the damage-constructor pricing settings: a 20-row parking price matrix, a
 * diameter price curve, an area × shape matrix, a shape price table, a size grid, quick price
 * adjustment limits, pricing modifiers and a catalog of armature works by part category. Each
 * setting is serialized to JSON and kept as one string in a private SharedPreferences file, under
 * a key that scopedKey suffixes with the current workspace scope. Loaders fall back to built-in
 * defaults when a key is missing or its JSON cannot be parsed, and they clamp negative numbers to
 * zero. Several loaders also rewrite values that were saved under older version stamps. The
 * geometry helpers reload these settings on every call to turn a damage height and width into a
 * price row, tier or base price. exportJson and importJson move the parking matrix, curve, area
 * matrix, modifiers, quick adjustment settings and armature catalog together, and importJson
 * writes through the same save functions.
 */
package com.garrofen.ui.newrequest

import android.content.Context
import com.garrofen.util.UserSession
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Настройки конструктора повреждений: прайсы и коэффициенты.
 *
 * Всё хранится в SharedPreferences девайса отдельно для каждого рабочего пространства.
 */
object DamageConstructorSettings {

  /**
   * Name of the single preferences file that holds every setting below. Each KEY_ constant is only
   * a base name, which scopedKey always combines with the workspace scope before any read or
   * write.
   */
  private const val PREFS = "damage_constructor_settings"
  /**
   * The version suffix is part of the stored key name. Renaming a constant therefore makes
   * previously saved data unreachable, and the matching loader then returns its defaults.
   */
  private const val KEY_SIZE_TIERS = "size_tiers_v2"
  private const val KEY_PARKING_PRICE_MATRIX = "parking_price_matrix_v1"
  private const val KEY_PARKING_SIZE_GRID = "parking_size_grid_v1"
  private const val KEY_DIAMETER_PRICE_CURVE = "diameter_price_curve_v1"
  private const val KEY_AREA_SHAPE_MATRIX = "area_shape_matrix_v1"
  private const val KEY_SHAPE_PRICE_TABLE = "shape_price_table_v1"
  private const val KEY_QUICK_PRICE_ADJUSTMENT = "quick_price_adjustment_v1"
  private const val KEY_DAMAGE_PRICING = "damage_pricing_v1"
  private const val KEY_ARMATURE = "armature_catalog_v1"

  /**
   * Opened again on every call. Every load and save in this object reads or writes this same
   * private file.
   */
  private fun prefs(context: Context) =
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

  /** Ключи пресетов/цен разводятся по рабочему пространству, чтобы изолировать прайс парковки. */
  private fun scopedKey(context: Context, base: String): String {
    // The scope depends on the session role: an admin is keyed by the invite code, an employee by
    // the workspace code, and any other role by an empty string. The result is trimmed and
    // upper-cased, so codes differing only in case or surrounding spaces share one key.
    val rawScope = when (UserSession.getRole(context)) {
      UserSession.Role.ADMIN -> UserSession.getInviteCode(context)
      UserSession.Role.EMPLOYEE -> UserSession.getWorkspaceCode(context)
      else -> ""
    }.trim().uppercase()
    // A blank scope becomes "default". For example, base parking_price_matrix_v1 with invite code
    // " ab12 " gives parking_price_matrix_v1_AB12, and with no code it gives
    // parking_price_matrix_v1_default.
    return "${base}_${rawScope.ifBlank { "default" }}"
  }

  /**
   * One parking price row, holding one price per repair category for a size in whole centimetres.
   * sizeCm is the field that load, save and lookup match rows on.
   */
  data class ParkingPriceRow(
    val sizeCm: Int,
    val easyPrice: Int,
    val mediumPrice: Int,
    val highPrice: Int,
    val aluminumPrice: Int,
    val newCarPrice: Int
  )

  /** Стандартные цены парковки для размеров от 1 до 20 см. */
  fun defaultParkingPriceMatrix(): List<ParkingPriceRow> = listOf(
    // Размер, простой, средний, сложный, алюминий, новое авто
    ParkingPriceRow(1, 2000, 2500, 4500, 2500, 2500),
    ParkingPriceRow(2, 2000, 2500, 4500, 2600, 2500),
    ParkingPriceRow(3, 2000, 2500, 4500, 2500, 2500),
    ParkingPriceRow(4, 2500, 3000, 5300, 3000, 3000),
    ParkingPriceRow(5, 3000, 4500, 6500, 4000, 3500),
    ParkingPriceRow(6, 3500, 5500, 7500, 4500, 4000),
    ParkingPriceRow(7, 4000, 6000, 9000, 5000, 4500),
    ParkingPriceRow(8, 4500, 6000, 8500, 5500, 5000),
    ParkingPriceRow(9, 5000, 7000, 10000, 6500, 6000),
    ParkingPriceRow(10, 5500, 7500, 11000, 7000, 6500),
    ParkingPriceRow(11, 6000, 8500, 11000, 8000, 7500),
    ParkingPriceRow(12, 7000, 9500, 12000, 9000, 8000),
    ParkingPriceRow(13, 7000, 10000, 13000, 9500, 8500),
    ParkingPriceRow(14, 7500, 10500, 14000, 10000, 9000),
    ParkingPriceRow(15, 8000, 11500, 13500, 10500, 9500),
    ParkingPriceRow(16, 8500, 12000, 15300, 11000, 10500),
    ParkingPriceRow(17, 9000, 12500, 16500, 12000, 11000),
    ParkingPriceRow(18, 9500, 12500, 16500, 12500, 11500),
    ParkingPriceRow(19, 10000, 13000, 16000, 13000, 12000),
    ParkingPriceRow(20, 10500, 14000, 17000, 14000, 13000)
  )

  /** Загружает пользовательские значения, но всегда возвращает все 20 стандартных строк. */
  fun loadParkingPriceMatrix(context: Context): List<ParkingPriceRow> {
    /**
     * The defaults fix the row set. The result always contains exactly sizes 1 through 20 in
     * ascending order, whatever the stored array holds.
     */
    val defaults = defaultParkingPriceMatrix()
    /**
     * With no stored value for the current scope, the defaults are returned unchanged.
     */
    val raw = prefs(context).getString(scopedKey(context, KEY_PARKING_PRICE_MATRIX), null)
      ?: return defaults
    return runCatching {
      val array = JSONArray(raw)
      val stored = mutableMapOf<Int, ParkingPriceRow>()
      for (index in 0 until array.length()) {
        val item = array.getJSONObject(index)
        // An entry without sizeCm reads as 0. Such entries, and sizes outside 1..20, are skipped.
        val sizeCm = item.optInt("sizeCm", 0)
        if (sizeCm !in 1..20) continue
        // A price field missing from an entry falls back to that size's default price, and
        // negative prices are clamped to 0.
        val default = defaults.first { it.sizeCm == sizeCm }
        // If storage holds two entries for the same size, the later one overwrites the earlier in
        // the map.
        stored[sizeCm] = ParkingPriceRow(
          sizeCm = sizeCm,
          easyPrice = item.optInt("easyPrice", default.easyPrice).coerceAtLeast(0),
          mediumPrice = item.optInt("mediumPrice", default.mediumPrice).coerceAtLeast(0),
          highPrice = item.optInt("highPrice", default.highPrice).coerceAtLeast(0),
          aluminumPrice = item.optInt("aluminumPrice", default.aluminumPrice).coerceAtLeast(0),
          newCarPrice = item.optInt("newCarPrice", default.newCarPrice).coerceAtLeast(0)
        )
      }
      // Stored rows are merged onto the defaults, so a size absent from storage keeps its default
      // prices. Any exception, for example malformed JSON or a non-object element, makes
      // getOrDefault return the full default matrix.
      defaults.map { stored[it.sizeCm] ?: it }
    }.getOrDefault(defaults)
  }

  /**
   * Writes exactly the 20 default sizes. For each size the caller's row is used if present,
   * otherwise the default row. Rows with other sizes are dropped, and when sizes repeat,
   * associateBy keeps the last row.
   */
  fun saveParkingPriceMatrix(context: Context, rows: List<ParkingPriceRow>) {
    val bySize = rows.associateBy { it.sizeCm }
    val array = JSONArray()
    defaultParkingPriceMatrix().forEach { default ->
      val row = bySize[default.sizeCm] ?: default
      array.put(JSONObject().apply {
        put("sizeCm", default.sizeCm)
        put("easyPrice", row.easyPrice.coerceAtLeast(0))
        put("mediumPrice", row.mediumPrice.coerceAtLeast(0))
        put("highPrice", row.highPrice.coerceAtLeast(0))
        put("aluminumPrice", row.aluminumPrice.coerceAtLeast(0))
        put("newCarPrice", row.newCarPrice.coerceAtLeast(0))
      })
    }
    // apply() writes to disk asynchronously, but it updates the in-memory preferences at once, so
    // an immediate load already sees the new matrix.
    prefs(context).edit().putString(scopedKey(context, KEY_PARKING_PRICE_MATRIX), array.toString()).apply()
  }

  // ───── Базовые цены диаметра круга/овала ─────

  fun defaultDiameterPriceCurve(): List<DamageConstructorPricing.DiameterPricePoint> = listOf(
    DamageConstructorPricing.DiameterPricePoint(100, 6000),
    DamageConstructorPricing.DiameterPricePoint(200, 11000),
    DamageConstructorPricing.DiameterPricePoint(300, 13000),
    DamageConstructorPricing.DiameterPricePoint(400, 14500),
    DamageConstructorPricing.DiameterPricePoint(500, 17500),
    DamageConstructorPricing.DiameterPricePoint(600, 19500),
    DamageConstructorPricing.DiameterPricePoint(700, 21500),
    DamageConstructorPricing.DiameterPricePoint(800, 22500),
    DamageConstructorPricing.DiameterPricePoint(900, 23500),
    DamageConstructorPricing.DiameterPricePoint(1000, 24000),
    DamageConstructorPricing.DiameterPricePoint(1100, 25000),
    DamageConstructorPricing.DiameterPricePoint(1200, 26000),
    DamageConstructorPricing.DiameterPricePoint(1300, 26500),
    DamageConstructorPricing.DiameterPricePoint(1400, 27000),
    DamageConstructorPricing.DiameterPricePoint(1500, 27500)
  )

  /**
   * Returns only points with a positive diameter. When a diameter repeats, the last entry wins,
   * and the points are sorted by ascending diameter.
   */
  fun loadDiameterPriceCurve(context: Context): List<DamageConstructorPricing.DiameterPricePoint> {
    val defaults = defaultDiameterPriceCurve()
    val raw = prefs(context).getString(scopedKey(context, KEY_DIAMETER_PRICE_CURVE), null)
      ?: return defaults
    // If every entry is dropped, the defaults are returned, so the curve is never empty. A parse
    // failure also yields the defaults.
    return runCatching {
      val array = JSONArray(raw)
      (0 until array.length()).mapNotNull { index ->
        val item = array.optJSONObject(index) ?: return@mapNotNull null
        val diameter = item.optInt("diameterMm", 0)
        // A point with a missing, zero or negative diameter is discarded. A missing price reads as
        // 0.
        if (diameter <= 0) return@mapNotNull null
        DamageConstructorPricing.DiameterPricePoint(
          diameterMm = diameter,
          price = item.optInt("price", 0).coerceAtLeast(0)
        )
      }
        .groupBy { it.diameterMm }
        .map { (_, points) -> points.last() }
        .sortedBy { it.diameterMm }
        .ifEmpty { defaults }
    }.getOrDefault(defaults)
  }

  /**
   * Applies the same filtering as the loader before writing. Example: points (200, 5000), (100,
   * −10), (200, 7000) and (0, 900) are stored as [(100, 0), (200, 7000)].
   */
  fun saveDiameterPriceCurve(context: Context, points: Collection<DamageConstructorPricing.DiameterPricePoint>) {
    val valid = points
      .filter { it.diameterMm > 0 }
      .map { it.copy(price = it.price.coerceAtLeast(0)) }
      .groupBy { it.diameterMm }
      .map { (_, group) -> group.last() }
      .sortedBy { it.diameterMm }
    // If nothing valid remains, the stored curve is left unchanged rather than overwritten with an
    // empty array.
    if (valid.isEmpty()) return
    val array = JSONArray()
    valid.forEach { point ->
      array.put(JSONObject().apply {
        put("diameterMm", point.diameterMm)
        put("price", point.price)
      })
    }
    prefs(context).edit()
      .putString(scopedKey(context, KEY_DIAMETER_PRICE_CURVE), array.toString())
      .apply()
  }

  // ───── Матрица площадь × форма ─────

  /**
   * Строка матрицы «площадь × форма»: диапазон площади [min, max) и цены для круга, овала и полосы.
   * max = 0 означает строку без верхней границы.
   */
  data class AreaShapePriceRow(
    val minAreaMm2: Long,
    val maxAreaMm2Exclusive: Long,
    val circlePrice: Int,
    val ovalPrice: Int,
    val stripPrice: Int
  )

  /**
   * Contiguous ranges starting at 0 mm². The last row has max 0, which makes it open-ended, so
   * every area finds a row.
   */
  fun defaultAreaShapeMatrix(): List<AreaShapePriceRow> = listOf(
    AreaShapePriceRow(0, 500, 2000, 2200, 2500),
    AreaShapePriceRow(500, 1500, 2500, 3000, 3800),
    AreaShapePriceRow(1_500, 3_000, 3500, 4200, 5200),
    AreaShapePriceRow(3_000, 6_000, 4500, 4000, 6800),
    AreaShapePriceRow(6_000, 12_000, 6000, 7000, 8500),
    AreaShapePriceRow(12_000, 20_000, 7500, 9000, 11000),
    AreaShapePriceRow(20_000, 50_000, 9000, 8500, 13500),
    AreaShapePriceRow(50_000, 100_000, 11000, 12500, 15000),
    AreaShapePriceRow(100_000, 250_000, 14500, 15000, 17500),
    AreaShapePriceRow(250_000, 500_000, 17500, 18000, 19500),
    AreaShapePriceRow(500_000, 1_000_000, 21000, 21500, 22000),
    AreaShapePriceRow(1_000_000, 0, 24500, 23500, 25000)
  )

  /**
   * Earlier default matrix that ends at 20 000 mm². Its six rows match the first six current rows
   * except the oval price of the 3 000–6 000 row (5500 instead of 4000). It is used only to
   * recognise stored data that was never edited.
   */
  private fun legacyAreaShapeMatrix(): List<AreaShapePriceRow> = listOf(
    AreaShapePriceRow(0, 500, 2000, 2200, 2500),
    AreaShapePriceRow(500, 1500, 2500, 3000, 3800),
    AreaShapePriceRow(1_500, 3_000, 3500, 4200, 5200),
    AreaShapePriceRow(3_000, 6_000, 4500, 5500, 6800),
    AreaShapePriceRow(6_000, 12_000, 6000, 7000, 8500),
    AreaShapePriceRow(12_000, 20_000, 7500, 9000, 11000)
  )

  /**
   * Reads the stored area × shape matrix. It then replaces untouched legacy data with the current
   * defaults and extends short matrices with the default upper ranges.
   */
  fun loadAreaShapeMatrix(context: Context): List<AreaShapePriceRow> {
    val defaults = defaultAreaShapeMatrix()
    val raw = prefs(context).getString(scopedKey(context, KEY_AREA_SHAPE_MATRIX), null)
      ?: return defaults
    /**
     * Missing fields read as 0, negatives clamp to 0, and rows are sorted by minimum area. An
     * empty array, or any parse exception, gives the defaults.
     */
    val stored = runCatching {
      val array = JSONArray(raw)
      (0 until array.length()).mapNotNull { index ->
        val item = array.optJSONObject(index) ?: return@mapNotNull null
        AreaShapePriceRow(
          minAreaMm2 = item.optLong("minAreaMm2", 0L).coerceAtLeast(0L),
          maxAreaMm2Exclusive = item.optLong("maxAreaMm2Exclusive", 0L).coerceAtLeast(0L),
          circlePrice = item.optInt("circlePrice", 0).coerceAtLeast(0),
          ovalPrice = item.optInt("ovalPrice", 0).coerceAtLeast(0),
          stripPrice = item.optInt("stripPrice", 0).coerceAtLeast(0)
        )
      }.sortedBy { it.minAreaMm2 }.ifEmpty { defaults }
    }.getOrDefault(defaults)

    /**
     * Data class equality compares every field of every row in order. Only an exact copy of the
     * legacy matrix is swapped for the current defaults; any edited price keeps the stored rows.
     */
    if (stored == legacyAreaShapeMatrix()) {
      return defaults
    }

    // Матрица без открытой верхней строки, кончающаяся не выше 20 000 мм², дополняется стандартными строками.
    return when {
      // A row with an open upper bound already covers every larger area, so the matrix is kept as
      // stored.
      stored.any { it.maxAreaMm2Exclusive == 0L } -> stored
      // The elvis operator binds tighter than <=, so this compares the largest upper bound with 20
      // 000. Example: stored rows ending at 20 000 get the default rows from 20 000 up to the open
      // 1 000 000 row appended. distinctBy keeps the stored row wherever minimum areas collide,
      // because stored rows come first in the list.
      stored.maxOfOrNull { it.maxAreaMm2Exclusive } ?: 0L <= 20_000L -> {
        val additionalRanges = defaults.filter { it.minAreaMm2 >= 20_000L }
        (stored + additionalRanges).distinctBy { it.minAreaMm2 }.sortedBy { it.minAreaMm2 }
      }
      else -> stored
    }
  }

  /**
   * Rows are clamped and sorted but not merged or checked for overlap. loadAreaShapeMatrix later
   * applies its legacy and extension rules to whatever is written here.
   */
  fun saveAreaShapeMatrix(context: Context, rows: List<AreaShapePriceRow>) {
    val array = JSONArray()
    rows.map {
      it.copy(
        minAreaMm2 = it.minAreaMm2.coerceAtLeast(0L),
        maxAreaMm2Exclusive = it.maxAreaMm2Exclusive.coerceAtLeast(0L),
        circlePrice = it.circlePrice.coerceAtLeast(0),
        ovalPrice = it.ovalPrice.coerceAtLeast(0),
        stripPrice = it.stripPrice.coerceAtLeast(0)
      )
    }.sortedBy { it.minAreaMm2 }.forEach { row ->
      array.put(JSONObject().apply {
        put("minAreaMm2", row.minAreaMm2)
        put("maxAreaMm2Exclusive", row.maxAreaMm2Exclusive)
        put("circlePrice", row.circlePrice)
        put("ovalPrice", row.ovalPrice)
        put("stripPrice", row.stripPrice)
      })
    }
    prefs(context).edit().putString(scopedKey(context, KEY_AREA_SHAPE_MATRIX), array.toString()).apply()
  }

  /**
   * Result of geometryMatrixResult. matchedRow is the area row chosen for the area even when
   * basePrice comes from the diameter curve instead of that row.
   */
  data class GeometryMatrixResult(
    val areaMm2: Long,
    val aspectRatio: Double,
    val shape: String,
    val basePrice: Int,
    val matchedRow: AreaShapePriceRow,
    val aboveConfiguredRange: Boolean = false,
    val equivalentDiameterMm: Double = 0.0,
    val usesDiameterCurve: Boolean = false
  )

  /**
   * Both sides are clamped to at least 1 mm, so the ratio of long side to short side is always at
   * least 1. Examples: 20×25 gives 1.25, a круг; 100×20 gives 5.0 with a short side of 20, a
   * полоса; 200×50 gives 4.0, but the short side of 50 exceeds 30, so it is an овал.
   */
  fun classifyShape(heightMm: Int, widthMm: Int): String {
    val h = heightMm.coerceAtLeast(1)
    val w = widthMm.coerceAtLeast(1)
    val minSide = minOf(h, w)
    val aspectRatio = maxOf(h, w).toDouble() / minSide.toDouble()
    return when {
      aspectRatio < 1.3 -> "круг"
      // A полоса needs both elongation above 3 and a narrow side of at most 30 mm. A wide
      // elongated damage stays an овал.
      aspectRatio > 3.0 && minSide <= 30 -> "полоса"
      else -> "овал"
    }
  }

  /**
   * Accepts only the three shape names, after trimming and lower-casing. Anything else, including
   * null, returns null, which makes geometryMatrixResult classify the shape from the sides
   * instead.
   */
  fun normalizeShapeOverride(value: String?): String? = when (value?.trim()?.lowercase()) {
    "круг" -> "круг"
    "овал" -> "овал"
    "полоса" -> "полоса"
    else -> null
  }

  fun geometryMatrixResult(
    context: Context,
    heightMm: Int,
    widthMm: Int,
    shapeOverride: String? = null
  ): GeometryMatrixResult {
    // Non-positive sides become 1 mm, so area and ratio are always defined. For example, 0×40 is
    // treated as 1×40, with area 40.
    val safeHeight = heightMm.coerceAtLeast(1)
    val safeWidth = widthMm.coerceAtLeast(1)
    val areaMm2 = safeHeight.toLong() * safeWidth.toLong()
    val aspectRatio = maxOf(safeHeight, safeWidth).toDouble() / minOf(safeHeight, safeWidth)
    // A valid override replaces the computed shape, but the area and aspect ratio are still
    // measured from the sides.
    val shape = normalizeShapeOverride(shapeOverride) ?: classifyShape(safeHeight, safeWidth)
    // The matrix is loaded from preferences and re-sorted on each call. The ifEmpty fallback only
    // matters if the loaded list is empty, since the loader already substitutes defaults for empty
    // data.
    val rows = loadAreaShapeMatrix(context).ifEmpty { defaultAreaShapeMatrix() }.sortedBy { it.minAreaMm2 }
    // Верхняя граница последней строки включается в диапазон.
    val matched = rows.withIndex().firstOrNull { (index, row) ->
      areaMm2 >= row.minAreaMm2 &&
        (row.maxAreaMm2Exclusive == 0L ||
          if (index == rows.lastIndex) areaMm2 <= row.maxAreaMm2Exclusive else areaMm2 < row.maxAreaMm2Exclusive)
    }?.value
    // Used when no row contains the area, either because of a gap between ranges or because the
    // area is beyond a closed last row. The highest row whose minimum is at or below the area is
    // taken, and rows.first() covers an area below every minimum. Example: with a closed last row
    // of 12 000–20 000 and an area of 25 000, matched is null and that last row is selected.
    val selected = matched ?: rows.lastOrNull { areaMm2 >= it.minAreaMm2 } ?: rows.first()
    val diameter = DamageConstructorPricing.equivalentDiameterMm(safeHeight, safeWidth)
    // Circles and ovals are priced from the diameter curve; only strips use the matrix, so the
    // matched row's circlePrice and ovalPrice do not affect basePrice here.
    val usesDiameterCurve = shape == "круг" || shape == "овал"
    // The curve is read from preferences only when the shape needs it.
    val diameterCurve = if (usesDiameterCurve) loadDiameterPriceCurve(context) else emptyList()
    val basePrice = if (usesDiameterCurve) {
      DamageConstructorPricing.interpolateDiameterBasePrice(diameter, diameterCurve)
    } else {
      // Strip price of the selected row, clamped so a negative stored value cannot produce a
      // negative base price.
      selected.stripPrice.coerceAtLeast(0)
    }
    // For curve shapes, the flag is set when the equivalent diameter exceeds the largest point on
    // the curve. With the default curve, that means a diameter above 1500 mm.
    val aboveConfiguredRange = if (usesDiameterCurve) {
      diameterCurve.maxOfOrNull { it.diameterMm }?.let { maxDiameter -> maxDiameter > 0 && diameter > maxDiameter } ?: false
    } else {
      // For strips, the flag is set only when no row matched, the last row is closed and the area
      // exceeds its upper bound. An open last row never sets it.
      val lastRow = rows.last()
      matched == null && lastRow.maxAreaMm2Exclusive > 0L && areaMm2 > lastRow.maxAreaMm2Exclusive
    }
    return GeometryMatrixResult(
      areaMm2 = areaMm2,
      aspectRatio = aspectRatio,
      shape = shape,
      basePrice = basePrice,
      matchedRow = selected,
      aboveConfiguredRange = aboveConfiguredRange,
      equivalentDiameterMm = diameter,
      usesDiameterCurve = usesDiameterCurve
    )
  }

  // ───── Таблица «Форма» ─────

  /** Таблица цен формы: «размер (мм) → форма → цена»; редактируется только цена. */
  data class ShapePriceRow(
    val widthMm: Int,
    val heightMm: Int,
    val shape: String,      // "круг" | "овал" | "полоса"
    val areaMm2: Long,
    val price: Int,
    val aspectRatio: Double
  )

  /**
   * Fixed reference shapes. Storage keeps only their prices, matched to these rows by position, so
   * dimensions, shape, area and ratio always come from this list.
   */
  fun defaultShapePriceTable(): List<ShapePriceRow> = listOf(
    ShapePriceRow(20, 20, "круг", 400, 2000, 1.0),
    ShapePriceRow(40, 20, "овал", 800, 2500, 2.0),
    ShapePriceRow(80, 20, "полоса", 1_600, 5000, 4.0),
    ShapePriceRow(90, 20, "полоса", 1_800, 5500, 4.5),
    ShapePriceRow(100, 20, "полоса", 2_000, 6000, 5.0),
    ShapePriceRow(200, 200, "круг", 40_000, 10_500, 1.0),
    ShapePriceRow(400, 200, "овал", 80_000, 12_500, 2.0),
    ShapePriceRow(800, 200, "овал", 160_000, 14_500, 4.0),
    ShapePriceRow(900, 200, "овал", 180_000, 14_500, 4.5),
    ShapePriceRow(1000, 200, "овал", 200_000, 15_500, 5.0)
  )

  /**
   * Each default row takes the price at the same index of the stored array. Missing or non-object
   * entries, and a missing price, keep the default price; stored entries beyond the tenth are
   * ignored.
   */
  fun loadShapePriceTable(context: Context): List<ShapePriceRow> {
    val defaults = defaultShapePriceTable()
    val raw = prefs(context).getString(scopedKey(context, KEY_SHAPE_PRICE_TABLE), null)
      ?: return defaults
    return runCatching {
      val array = JSONArray(raw)
      defaults.mapIndexed { index, default ->
        val item = array.optJSONObject(index)
        if (item == null) default else default.copy(price = item.optInt("price", default.price).coerceAtLeast(0))
      }
    }.getOrDefault(defaults)
  }

  /**
   * Writes one {price} object per default row, in order, taking the caller's row at the same
   * index. A shorter list is padded with default prices, and only the price of each row is stored.
   */
  fun saveShapePriceTable(context: Context, rows: List<ShapePriceRow>) {
    val defaults = defaultShapePriceTable()
    val array = JSONArray()
    defaults.forEachIndexed { index, default ->
      val row = rows.getOrNull(index) ?: default
      array.put(JSONObject().apply { put("price", row.price.coerceAtLeast(0)) })
    }
    prefs(context).edit().putString(scopedKey(context, KEY_SHAPE_PRICE_TABLE), array.toString()).apply()
  }

  /**
   * The size is clamped to 1..20, and the loaded matrix always contains all 20 sizes, so first
   * always finds a row.
   */
  fun parkingPriceRowForCm(context: Context, sizeCm: Int): ParkingPriceRow {
    val size = sizeCm.coerceIn(1, 20)
    return loadParkingPriceMatrix(context).first { it.sizeCm == size }
  }

  /**
   * Looks up the parking row for the larger side rounded up to whole centimetres.
   */
  fun parkingPriceRowForMm(context: Context, heightMm: Int, widthMm: Int): ParkingPriceRow {
    val biggest = maxOf(heightMm.coerceAtLeast(0), widthMm.coerceAtLeast(0))
    // Rounding up is done in Long, so adding 9 cannot overflow. Examples: 23×41 mm gives (41 + 9)
    // / 10 = 5 cm; 0×0 gives 1 cm; a 350 mm side gives 35, clamped to 20 cm.
    val sizeCm = if (biggest <= 0) 1 else ((biggest + 9L) / 10L).toInt().coerceIn(1, 20)
    return parkingPriceRowForCm(context, sizeCm)
  }

  /**
   * shapeReference is null when a side is not positive or no shape-table row fits the damage.
   */
  data class ParkingGeometry(
    val areaMm2: Long,
    val aspectRatio: Double,
    val shapeReference: ShapePriceRow?
  )

  /**
   * Example with the default table: 90×25 mm has area 2 250 and ratio 3.6. Rows 20×20 (area 400,
   * ratio 1.0, price 2000) and 40×20 (area 800, ratio 2.0, price 2500) qualify, and 40×20 is
   * chosen. The 80×20 row is excluded because its ratio of 4.0 exceeds 3.6.
   */
  fun parkingGeometry(context: Context, heightMm: Int, widthMm: Int): ParkingGeometry {
    val safeHeight = heightMm.coerceAtLeast(0)
    val safeWidth = widthMm.coerceAtLeast(0)
    /**
     * A zero or negative side returns zero area, a zero ratio and no reference, without reading
     * the table.
     */
    if (safeHeight <= 0 || safeWidth <= 0) return ParkingGeometry(0, 0.0, null)
    val area = safeHeight.toLong() * safeWidth.toLong()
    /**
     * The 1e-9 tolerance in the filter below keeps rows whose ratio equals this computed ratio
     * from being lost to floating-point rounding.
     */
    val aspect = maxOf(safeHeight, safeWidth).toDouble() / minOf(safeHeight, safeWidth).coerceAtLeast(1)
    // Из строк таблицы форм, не превышающих площадь и вытянутость повреждения, берётся самая дорогая.
    val shape = loadShapePriceTable(context)
      .filter { candidate ->
        candidate.areaMm2 <= area && candidate.aspectRatio <= aspect + 1e-9
      }
      .maxWithOrNull(
        compareBy<ShapePriceRow> { it.price }
          .thenBy { it.areaMm2 }
      )
    /**
     * When two candidates share the top price, the one with the larger area is kept. If no row
     * qualifies, shape is null.
     */
    return ParkingGeometry(area, aspect, shape)
  }

  // ───── Размерная сетка ─────

  /** Цены для 1–5 см и надбавка за каждый следующий сантиметр. */
  data class ParkingSizeGrid(
    val price1Cm: Int = 1500,
    val price2Cm: Int = 2000,
    val price3Cm: Int = 2500,
    val price4Cm: Int = 3000,
    val price5Cm: Int = 3500,
    val incrementAfter5Cm: Int = 500
  )

  /**
   * Defaults are the constructor defaults of ParkingSizeGrid: 1500–3500 for 1–5 cm, plus 500 for
   * each further centimetre.
   */
  fun defaultParkingSizeGrid(): ParkingSizeGrid = ParkingSizeGrid()

  fun loadParkingSizeGrid(context: Context): ParkingSizeGrid {
    val raw = prefs(context).getString(scopedKey(context, KEY_PARKING_SIZE_GRID), null)
      ?: return defaultParkingSizeGrid()
    return runCatching {
      val item = JSONObject(raw)
      // An absent version reads as 0. Any version below 31 marks data written under the previous
      // default grid.
      val version = item.optInt("gridVersion", 0)
      // The previous default grid, used only for comparison during migration.
      val oldDefault = ParkingSizeGrid(2000, 2000, 2500, 2500, 3000, 500)
      // Missing fields take current defaults, and negatives clamp to 0. Example: an old record
      // with price1Cm 2000 and price4Cm 2800 loads as 1500 and 2800, because only the value equal
      // to the old default is replaced. Migration happens on each load until the grid is saved
      // again with a version stamp.
      val parsed = ParkingSizeGrid(
        price1Cm = item.optInt("price1Cm", defaultParkingSizeGrid().price1Cm).coerceAtLeast(0),
        price2Cm = item.optInt("price2Cm", defaultParkingSizeGrid().price2Cm).coerceAtLeast(0),
        price3Cm = item.optInt("price3Cm", defaultParkingSizeGrid().price3Cm).coerceAtLeast(0),
        price4Cm = item.optInt("price4Cm", defaultParkingSizeGrid().price4Cm).coerceAtLeast(0),
        price5Cm = item.optInt("price5Cm", defaultParkingSizeGrid().price5Cm).coerceAtLeast(0),
        incrementAfter5Cm = item.optInt("incrementAfter5Cm", defaultParkingSizeGrid().incrementAfter5Cm).coerceAtLeast(0)
      )
      // Для старых версий значения прежней стандартной сетки заменяются текущими, изменённые цены не трогаются.
      if (version >= 31) parsed else parsed.copy(
        price1Cm = if (parsed.price1Cm == oldDefault.price1Cm) defaultParkingSizeGrid().price1Cm else parsed.price1Cm,
        price2Cm = if (parsed.price2Cm == oldDefault.price2Cm) defaultParkingSizeGrid().price2Cm else parsed.price2Cm,
        price3Cm = if (parsed.price3Cm == oldDefault.price3Cm) defaultParkingSizeGrid().price3Cm else parsed.price3Cm,
        price4Cm = if (parsed.price4Cm == oldDefault.price4Cm) defaultParkingSizeGrid().price4Cm else parsed.price4Cm,
        price5Cm = if (parsed.price5Cm == oldDefault.price5Cm) defaultParkingSizeGrid().price5Cm else parsed.price5Cm
      )
    }.getOrDefault(defaultParkingSizeGrid())
  }

  /**
   * Always stamps gridVersion 31, so later loads skip the old-default replacement.
   */
  fun saveParkingSizeGrid(context: Context, grid: ParkingSizeGrid) {
    prefs(context).edit().putString(scopedKey(context, KEY_PARKING_SIZE_GRID), JSONObject().apply {
      put("gridVersion", 31)
      put("price1Cm", grid.price1Cm.coerceAtLeast(0))
      put("price2Cm", grid.price2Cm.coerceAtLeast(0))
      put("price3Cm", grid.price3Cm.coerceAtLeast(0))
      put("price4Cm", grid.price4Cm.coerceAtLeast(0))
      put("price5Cm", grid.price5Cm.coerceAtLeast(0))
      put("incrementAfter5Cm", grid.incrementAfter5Cm.coerceAtLeast(0))
    }.toString()).apply()
  }

  /**
   * Sizes below 1 count as 1. Beyond 5 cm the price is the 5 cm price plus the increment for each
   * extra centimetre, computed in Long and capped to the Int range. With defaults, 8 cm gives 3500
   * + 3 × 500 = 5000.
   */
  private fun parkingPriceForCm(grid: ParkingSizeGrid, cm: Int): Int {
    val normalized = cm.coerceAtLeast(1)
    val price = when (normalized) {
      1 -> grid.price1Cm.toLong()
      2 -> grid.price2Cm.toLong()
      3 -> grid.price3Cm.toLong()
      4 -> grid.price4Cm.toLong()
      5 -> grid.price5Cm.toLong()
      else -> grid.price5Cm + (normalized - 5).toLong() * grid.incrementAfter5Cm.toLong()
    }
    return price.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
  }

  /**
   * Builds a tier priced from the size grid with id cm_N, label "N×N см" and maxMm N·10 capped at
   * Int.MAX_VALUE. With defaults, 7 gives maxMm 70 and price 4500.
   */
  private fun parkingTier(grid: ParkingSizeGrid, cm: Int): SizeTier {
    val safeCm = cm.coerceAtLeast(1)
    return SizeTier(
      id = "cm_$safeCm",
      label = "$safeCm×$safeCm см",
      maxMm = (safeCm * 10L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
      price = parkingPriceForCm(grid, safeCm),
      enabled = true
    )
  }

  // Размерные ступени строятся из матрицы цен парковки (цена простой сложности).
  fun defaultSizeTiers(): List<SizeTier> =
    defaultParkingPriceMatrix().map {
      // Each tier's price is the easy price of its matrix row. For example, size 4 gives id cm_4,
      // label "4×4 см", maxMm 40 and price 2500.
      SizeTier("cm_${it.sizeCm}", "${it.sizeCm}×${it.sizeCm} см", it.sizeCm * 10, it.easyPrice, true)
    }

  /**
   * Same mapping over the stored matrix, so there are always 20 tiers, all enabled, priced at the
   * current easy prices.
   */
  fun loadSizeTiers(context: Context): List<SizeTier> =
    loadParkingPriceMatrix(context).map {
      SizeTier("cm_${it.sizeCm}", "${it.sizeCm}×${it.sizeCm} см", it.sizeCm * 10, it.easyPrice, true)
    }

  /**
   * Only easy prices change; the other columns keep their stored values. A tier's size is the
   * first run of digits in its label, so "7×7 см" updates row 7.
   */
  fun saveSizeTiers(context: Context, tiers: List<SizeTier>) {
    // An empty list writes nothing.
    if (tiers.isEmpty()) return
    // The current matrix is loaded first, so rows without a matching tier keep their existing easy
    // price.
    val matrix = loadParkingPriceMatrix(context)
    // Labels without digits are skipped, and sizes outside 1..20 match no row. When two tiers give
    // the same size, toMap keeps the later one.
    val bySize = tiers.mapNotNull { tier ->
      val size = Regex("""(\d+)""").find(tier.label)?.groupValues?.getOrNull(1)?.toIntOrNull()
        ?: return@mapNotNull null
      size to tier.price.coerceAtLeast(0)
    }.toMap()
    saveParkingPriceMatrix(
      context,
      matrix.map { row -> row.copy(easyPrice = bySize[row.sizeCm] ?: row.easyPrice) }
    )
  }

  /**
   * Identical to loadSizeTiers, so every tier returned is enabled.
   */
  fun activeSizeTiers(context: Context): List<SizeTier> = loadSizeTiers(context)

  /**
   * Uses the same rounding as parkingPriceRowForMm. For example, 15×12 mm gives the 2 cm tier,
   * priced at the easy price of row 2.
   */
  fun sizeTierForMm(context: Context, heightMm: Int, widthMm: Int): SizeTier {
    val row = parkingPriceRowForMm(context, heightMm, widthMm)
    return SizeTier("cm_${row.sizeCm}", "${row.sizeCm}×${row.sizeCm} см", row.sizeCm * 10, row.easyPrice, true)
  }

  fun sizeTierByLabel(context: Context, label: String): SizeTier {
    // Takes the number directly before a multiplication sign, a Latin x or X, or a Cyrillic х or
    // Х. For example, "12 x 12" gives 12.
    val cmFromLabel = Regex("""(\d+)\s*[×xXхХ]""").find(label.trim())?.groupValues?.getOrNull(1)?.toIntOrNull()
    val sizeCm = when {
      // A parsed number is clamped to the matrix range, so "35×35" resolves to the 20 cm row.
      cmFromLabel != null -> cmFromLabel.coerceIn(1, 20)
      // Without such a number, the label is passed through DamageConstructorPricing.normalizeSize.
      // The "Масштабное (от 10 см)" category maps to 19 cm, and every other label falls back to 3
      // cm.
      DamageConstructorPricing.normalizeSize(label) == "Масштабное (от 10 см)" -> 19
      else -> 3
    }
    val row = parkingPriceRowForCm(context, sizeCm)
    return SizeTier("cm_${row.sizeCm}", "${row.sizeCm}×${row.sizeCm} см", row.sizeCm * 10, row.easyPrice, true)
  }

  // ───── Настройка быстрой корректировки цены ─────

  data class QuickPriceAdjustmentSettings(
    val minimumPercent: Int = 70,
    val maximumPercent: Int = 130,
    val stepPercent: Int = 5,
    val defaultPercent: Int = 100,
    val employeesAllowed: Boolean = true
  )

  fun defaultQuickPriceAdjustmentSettings(): QuickPriceAdjustmentSettings = QuickPriceAdjustmentSettings()

  /**
   * Forces a consistent percent range: the minimum lies in 1..100 and the maximum in 100..1000, so
   * 100 % always lies between them.
   */
  fun normalizeQuickPriceAdjustmentSettings(value: QuickPriceAdjustmentSettings): QuickPriceAdjustmentSettings {
    val min = value.minimumPercent.coerceIn(1, 100)
    val max = value.maximumPercent.coerceIn(100, 1000).coerceAtLeast(min)
    /**
     * The step is kept only if it divides both 100 − min and max − min, so that 100 % and the
     * maximum are reachable from the minimum; otherwise it falls back to 1. Example: with min 70
     * and max 130, step 7 gives 30 % 7 ≠ 0 and becomes 1, while step 5 is kept.
     */
    val step = value.stepPercent.coerceIn(1, 100).let { requested ->
      if (((100 - min) % requested != 0) || ((max - min) % requested != 0)) 1 else requested
    }
    val default = value.defaultPercent.coerceIn(min, max)
    /**
     * Snaps the default to the nearest step above the minimum using integer rounding by step / 2.
     * With min 70, step 5 and default 92: (22 + 2) / 5 = 4, giving 90; default 93 gives 95.
     */
    val normalizedDefault = (((default - min) + step / 2) / step) * step + min
    return QuickPriceAdjustmentSettings(min, max, step, normalizedDefault.coerceIn(min, max), value.employeesAllowed)
  }

  /**
   * Normalizes the settings first, then clamps the percent and snaps it to the same grid. With
   * defaults (70..130, step 5): 133 becomes 130, 101 becomes 100 and 103 becomes 105.
   */
  fun normalizePriceLevelPercent(percent: Int, settings: QuickPriceAdjustmentSettings): Int {
    val normalized = normalizeQuickPriceAdjustmentSettings(settings)
    val bounded = percent.coerceIn(normalized.minimumPercent, normalized.maximumPercent)
    val offset = bounded - normalized.minimumPercent
    val nearest = normalized.minimumPercent + ((offset + normalized.stepPercent / 2) / normalized.stepPercent) * normalized.stepPercent
    return nearest.coerceIn(normalized.minimumPercent, normalized.maximumPercent)
  }

  /**
   * Stored values pass through normalization, so an inconsistent saved combination is corrected on
   * every read. Missing fields take the defaults, and a parse failure returns the defaults.
   */
  fun loadQuickPriceAdjustmentSettings(context: Context): QuickPriceAdjustmentSettings {
    val defaults = defaultQuickPriceAdjustmentSettings()
    val raw = prefs(context).getString(scopedKey(context, KEY_QUICK_PRICE_ADJUSTMENT), null) ?: return defaults
    return runCatching {
      val item = JSONObject(raw)
      normalizeQuickPriceAdjustmentSettings(
        QuickPriceAdjustmentSettings(
          minimumPercent = item.optInt("minimumPercent", defaults.minimumPercent),
          maximumPercent = item.optInt("maximumPercent", defaults.maximumPercent),
          stepPercent = item.optInt("stepPercent", defaults.stepPercent),
          defaultPercent = item.optInt("defaultPercent", defaults.defaultPercent),
          employeesAllowed = item.optBoolean("employeesAllowed", defaults.employeesAllowed)
        )
      )
    }.getOrDefault(defaults)
  }

  /**
   * Values are normalized before writing, so the stored record already satisfies the range and
   * step rules.
   */
  fun saveQuickPriceAdjustmentSettings(context: Context, value: QuickPriceAdjustmentSettings) {
    val normalized = normalizeQuickPriceAdjustmentSettings(value)
    prefs(context).edit().putString(
      scopedKey(context, KEY_QUICK_PRICE_ADJUSTMENT),
      JSONObject().apply {
        put("settingsVersion", 1)
        put("minimumPercent", normalized.minimumPercent)
        put("maximumPercent", normalized.maximumPercent)
        put("stepPercent", normalized.stepPercent)
        put("defaultPercent", normalized.defaultPercent)
        put("employeesAllowed", normalized.employeesAllowed)
      }.toString()
    ).apply()
  }

  // ───── Модификаторы цены ─────

  data class PricingModifiers(
    val hailSmallPrice: Int = 400,
    val hailMediumPrice: Int = 500,
    val hailLargePrice: Int = 600,
    val aluminumPercent: Int = 100,
    val mattePercent: Int = 25,
    val filmPercent: Int = 25,
    val mediumComplexityPercent: Int = 25,
    val highComplexityPercent: Int = 100,
    val veryHighComplexityPercent: Int = 150,
    val urgentPercent: Int = 10,
    val newCarPercent: Int = 25,
    val premiumCarPercent: Int = 25,
    val otherPercent: Int = 0,
    val stripElongationPercentPerUnit: Int = 35,
    val stripElongationMaximumPercent: Int = 68,
    val minimumParkingPrice: Int = 0,
    val maximumParkingPrice: Int = 0,
    val fixedParkingSurcharge: Int = 0
  )

  fun defaultPricingModifiers(): PricingModifiers = PricingModifiers()

  /**
   * With no stored record the defaults are returned. Otherwise every field is read with its own
   * default and clamped to at least 0, and a parse failure returns the defaults.
   */
  fun loadPricingModifiers(context: Context): PricingModifiers {
    val raw = prefs(context).getString(scopedKey(context, KEY_DAMAGE_PRICING), null)
      ?: return defaultPricingModifiers()
    /**
     * A missing key takes the new default for version 31 or later, and the old one otherwise. In
     * pre-31 data, a value equal to the old default is upgraded. Example: version 20 with
     * aluminumPercent 10 gives 100, while 15 stays 15.
     */
    fun percent(item: JSONObject, version: Int, key: String, oldDefault: Int, newDefault: Int): Int {
      val current = item.optInt(key, if (version >= 31) newDefault else oldDefault).coerceAtLeast(0)
      return if (version < 31 && current == oldDefault) newDefault else current
    }
    return runCatching {
      val item = JSONObject(raw)
      // A missing pricingVersion reads as 0, so an unstamped record goes through every migration
      // below.
      val pricingVersion = item.optInt("pricingVersion", 0)
      // premiumCarPercent wins when present. Otherwise premiumCarMultiplier is converted, with
      // values below 1.0 clamped to 1.0: 1.8 gives 80 and 1.0 gives 0, while 1.5, which would
      // convert to 50, and an absent value both give 25.
      val premiumPercent = when {
        item.has("premiumCarPercent") -> item.optInt("premiumCarPercent", 25).coerceAtLeast(0)
        else -> item.optDouble("premiumCarMultiplier", 1.5).coerceAtLeast(1.0).let { multiplier ->
          if (kotlin.math.abs(multiplier - 1.5) < 0.0001) 25 else ((multiplier - 1.0) * 100).roundToInt().coerceAtLeast(0)
        }
      }
      // newCarPercent defaults to the premium percent when absent. For the strip elongation step,
      // data before version 40 with the value missing or equal to 5 gives 35, while version 40 or
      // later keeps any stored value.
      PricingModifiers(
        hailSmallPrice = item.optInt("hailSmallPrice", 400).coerceAtLeast(0),
        hailMediumPrice = item.optInt("hailMediumPrice", 500).coerceAtLeast(0),
        hailLargePrice = item.optInt("hailLargePrice", 600).coerceAtLeast(0),
        // Для версий до 31 прежние стандартные значения заменяются новыми,
        // изменённые администратором значения сохраняются.
        aluminumPercent = percent(item, pricingVersion, "aluminumPercent", 10, 100),
        mattePercent = percent(item, pricingVersion, "mattePercent", 5, 25),
        filmPercent = percent(item, pricingVersion, "filmPercent", 5, 25),
        mediumComplexityPercent = percent(item, pricingVersion, "mediumComplexityPercent", 10, 25),
        highComplexityPercent = percent(item, pricingVersion, "highComplexityPercent", 20, 100),
        veryHighComplexityPercent = item.optInt("veryHighComplexityPercent", 150).coerceAtLeast(0),
        urgentPercent = item.optInt("urgentPercent", 10).coerceAtLeast(0),
        newCarPercent = item.optInt("newCarPercent", premiumPercent).coerceAtLeast(0),
        premiumCarPercent = premiumPercent,
        otherPercent = item.optInt("otherPercent", 0).coerceAtLeast(0),
        stripElongationPercentPerUnit = item.optInt("stripElongationPercentPerUnit", if (pricingVersion >= 40) 35 else 5).coerceAtLeast(0).let { if (pricingVersion < 40 && it == 5) 35 else it },
        stripElongationMaximumPercent = item.optInt("stripElongationMaximumPercent", 68).coerceAtLeast(0),
        minimumParkingPrice = item.optInt("minimumParkingPrice", 0).coerceAtLeast(0),
        maximumParkingPrice = item.optInt("maximumParkingPrice", 0).coerceAtLeast(0),
        fixedParkingSurcharge = item.optInt("fixedParkingSurcharge", 0).coerceAtLeast(0)
      )
    }.getOrDefault(defaultPricingModifiers())
  }

  /**
   * Always stamps pricingVersion 41, so later loads skip both the pre-31 and the pre-40
   * migrations. Negatives are clamped before writing.
   */
  fun savePricingModifiers(context: Context, value: PricingModifiers) {
    prefs(context).edit().putString(scopedKey(context, KEY_DAMAGE_PRICING), JSONObject().apply {
      put("pricingVersion", 41)
      put("hailSmallPrice", value.hailSmallPrice.coerceAtLeast(0))
      put("hailMediumPrice", value.hailMediumPrice.coerceAtLeast(0))
      put("hailLargePrice", value.hailLargePrice.coerceAtLeast(0))
      put("aluminumPercent", value.aluminumPercent.coerceAtLeast(0))
      put("mattePercent", value.mattePercent.coerceAtLeast(0))
      put("filmPercent", value.filmPercent.coerceAtLeast(0))
      put("mediumComplexityPercent", value.mediumComplexityPercent.coerceAtLeast(0))
      put("highComplexityPercent", value.highComplexityPercent.coerceAtLeast(0))
      put("veryHighComplexityPercent", value.veryHighComplexityPercent.coerceAtLeast(0))
      put("urgentPercent", value.urgentPercent.coerceAtLeast(0))
      put("newCarPercent", value.newCarPercent.coerceAtLeast(0))
      put("premiumCarPercent", value.premiumCarPercent.coerceAtLeast(0))
      put("otherPercent", value.otherPercent.coerceAtLeast(0))
      put("stripElongationPercentPerUnit", value.stripElongationPercentPerUnit.coerceAtLeast(0))
      put("stripElongationMaximumPercent", value.stripElongationMaximumPercent.coerceAtLeast(0))
      put("minimumParkingPrice", value.minimumParkingPrice.coerceAtLeast(0))
      put("maximumParkingPrice", value.maximumParkingPrice.coerceAtLeast(0))
      put("fixedParkingSurcharge", value.fixedParkingSurcharge.coerceAtLeast(0))
    }.toString()).apply()
  }

  // ───── Арматурные работы по категориям деталей ─────

  data class ArmatureWork(val id: String, val name: String, val price: Int)

  /**
   * Category ids, also used as the top-level keys of the stored and exported armature catalog.
   */
  const val CAT_FRONT_FENDER = "front_fender"
  const val CAT_REAR_FENDER = "rear_fender"
  const val CAT_DOOR = "door"
  const val CAT_ROOF = "roof"
  const val CAT_HOOD = "hood"
  const val CAT_TRUNK = "trunk"
  const val CAT_NONE = "none"

  /**
   * Maps zone ids to categories. Any zone not listed falls into CAT_NONE, whose only default work
   * costs 0.
   */
  fun categoryForZone(zoneId: String): String = when (zoneId) {
    "fender_fl", "fender_fr" -> CAT_FRONT_FENDER
    "fender_rl", "fender_rr" -> CAT_REAR_FENDER
    "door_fl", "door_fr", "door_rl", "door_rr" -> CAT_DOOR
    "roof" -> CAT_ROOF
    "hood" -> CAT_HOOD
    "trunk" -> CAT_TRUNK
    else -> CAT_NONE
  }

  /**
   * Ids are positional (w0, w1, …) within each category, so the same id appears in several
   * categories.
   */
  private fun works(vararg items: Pair<String, Int>): List<ArmatureWork> =
    items.mapIndexed { index, (name, price) -> ArmatureWork("w$index", name, price) }

  /**
   * linkedMapOf keeps this category order, which loading, saving and export follow.
   */
  fun defaultArmatureCatalog(): Map<String, List<ArmatureWork>> = linkedMapOf(
    CAT_FRONT_FENDER to works(
      "Без арматурных работ" to 0,
      "С/установка молдинга" to 500,
      "С/установка молдинга+ замена скотча" to 1500,
      "С/установка фары (легко)" to 1000,
      "С/установка фары (сложно)" to 3000,
      "С/установка защиты крыла" to 500,
      "С/установка колеса" to 500,
      "С/установка бампера (частично)" to 1000,
      "С/установка бампера полностью" to 2000
    ),
    CAT_REAR_FENDER to works(
      "Без арматурных работ" to 0,
      "С/установка молдинга" to 500,
      "С/установка молдинга+ замена скотча" to 1500,
      "С/установка фары (легко)" to 500,
      "С/установка фары (сложно)" to 2000,
      "С/установка защиты крыла" to 500,
      "С/установка колеса" to 500,
      "С/установка бампера (частично)" to 1000,
      "С/установка бампера полностью" to 2000,
      "Частичная разборка/сборка багажника (частично)" to 500
    ),
    CAT_DOOR to works(
      "Без арматурных работ" to 0,
      "С/установка двери (лёгкая)" to 1500,
      "С/установка двери (сложная)" to 2500,
      "С/установка дверной карты" to 1000,
      "С/установка ручки" to 500,
      "Полный разбор двери" to 5000
    ),
    CAT_ROOF to works(
      "Без арматурных работ" to 0,
      "С/установка потолка (легко)" to 3000,
      "С/установка потолка (сложно)" to 5000,
      "С/установка Люка" to 5000
    ),
    CAT_HOOD to works(
      "Без арматурных работ" to 0,
      "С/ установка обшивки" to 500,
      "С/установка капота" to 2000
    ),
    CAT_TRUNK to works(
      "Без арматурных работ" to 0,
      "С/установка обшивки" to 1000,
      "С/установка фары" to 500,
      "С/установка багажника" to 3000
    ),
    CAT_NONE to works("Без арматурных работ" to 0)
  )

  /**
   * Only the default category keys are read, and other keys in storage are ignored. A category
   * that is missing or empty in storage gets its default works.
   */
  fun loadArmatureCatalog(context: Context): Map<String, List<ArmatureWork>> {
    val defaults = defaultArmatureCatalog()
    val raw = prefs(context).getString(scopedKey(context, KEY_ARMATURE), null) ?: return defaults
    // getJSONObject throws on a non-object element, and runCatching then reverts the whole catalog
    // to the defaults.
    return runCatching {
      val root = JSONObject(raw)
      defaults.keys.associateWith { key ->
        val array = root.optJSONArray(key) ?: JSONArray()
        (0 until array.length()).mapNotNull { index ->
          val item = array.getJSONObject(index)
          // A blank id receives a fresh random UUID on each load, so that item's id changes
          // between loads until the catalog is saved. A blank name becomes "Работа", and negative
          // prices become 0.
          ArmatureWork(
            id = item.optString("id").ifBlank { UUID.randomUUID().toString() },
            name = item.optString("name").trim().ifBlank { "Работа" },
            price = item.optInt("price", 0).coerceAtLeast(0)
          )
        }.ifEmpty { defaults[key].orEmpty() }
      }
    }.getOrDefault(defaults)
  }

  /**
   * Categories outside the default keys are dropped. A missing or empty category is written with
   * its defaults, so no category can be stored empty.
   */
  fun saveArmatureCatalog(context: Context, catalog: Map<String, List<ArmatureWork>>) {
    val defaults = defaultArmatureCatalog()
    val root = JSONObject()
    defaults.keys.forEach { key ->
      val array = JSONArray()
      (catalog[key] ?: emptyList()).ifEmpty { defaults[key].orEmpty() }.forEach { work ->
        array.put(JSONObject().apply {
          put("id", work.id)
          put("name", work.name)
          put("price", work.price.coerceAtLeast(0))
        })
      }
      root.put(key, array)
    }
    prefs(context).edit().putString(scopedKey(context, KEY_ARMATURE), root.toString()).apply()
  }

  /**
   * Works for a zone's category, from the stored catalog or the defaults. CAT_NONE still yields
   * its single zero-price work.
   */
  fun worksForZone(context: Context, zoneId: String): List<ArmatureWork> =
    loadArmatureCatalog(context)[categoryForZone(zoneId)].orEmpty()

  // ───── Импорт / экспорт ─────

  fun exportJson(context: Context): JSONObject = JSONObject().apply {
    // Every section is read through its loader, so exported values already include migrations,
    // clamping and defaults.
    put("schemaVersion", 1)
    put("parkingPriceMatrix", JSONArray().apply {
      loadParkingPriceMatrix(context).forEach { row ->
        put(JSONObject().apply {
          put("sizeCm", row.sizeCm)
          put("easyPrice", row.easyPrice)
          put("mediumPrice", row.mediumPrice)
          put("highPrice", row.highPrice)
          put("aluminumPrice", row.aluminumPrice)
          put("newCarPrice", row.newCarPrice)
        })
      }
    })
    put("diameterPriceCurve", JSONArray().apply {
      loadDiameterPriceCurve(context).forEach { point ->
        put(JSONObject().apply {
          put("diameterMm", point.diameterMm)
          put("price", point.price)
        })
      }
    })
    put("areaShapeMatrix", JSONArray().apply {
      loadAreaShapeMatrix(context).forEach { row ->
        put(JSONObject().apply {
          put("minAreaMm2", row.minAreaMm2)
          put("maxAreaMm2Exclusive", row.maxAreaMm2Exclusive)
          put("circlePrice", row.circlePrice)
          put("ovalPrice", row.ovalPrice)
          put("stripPrice", row.stripPrice)
        })
      }
    })
    // The modifiers are loaded once and copied field by field, using the same keys that
    // savePricingModifiers writes.
    val modifiers = loadPricingModifiers(context)
    put("modifiers", JSONObject().apply {
      put("hailSmallPrice", modifiers.hailSmallPrice)
      put("hailMediumPrice", modifiers.hailMediumPrice)
      put("hailLargePrice", modifiers.hailLargePrice)
      put("aluminumPercent", modifiers.aluminumPercent)
      put("mattePercent", modifiers.mattePercent)
      put("filmPercent", modifiers.filmPercent)
      put("mediumComplexityPercent", modifiers.mediumComplexityPercent)
      put("highComplexityPercent", modifiers.highComplexityPercent)
      put("veryHighComplexityPercent", modifiers.veryHighComplexityPercent)
      put("urgentPercent", modifiers.urgentPercent)
      put("newCarPercent", modifiers.newCarPercent)
      put("premiumCarPercent", modifiers.premiumCarPercent)
      put("otherPercent", modifiers.otherPercent)
      put("stripElongationPercentPerUnit", modifiers.stripElongationPercentPerUnit)
      put("stripElongationMaximumPercent", modifiers.stripElongationMaximumPercent)
      put("minimumParkingPrice", modifiers.minimumParkingPrice)
      put("maximumParkingPrice", modifiers.maximumParkingPrice)
      put("fixedParkingSurcharge", modifiers.fixedParkingSurcharge)
    })
    put("quickPriceAdjustment", JSONObject().apply {
      // Settings are already normalized by the loader, so an exported record passes normalization
      // unchanged on import.
      val settings = loadQuickPriceAdjustmentSettings(context)
      put("minimumPercent", settings.minimumPercent)
      put("maximumPercent", settings.maximumPercent)
      put("stepPercent", settings.stepPercent)
      put("defaultPercent", settings.defaultPercent)
      put("employeesAllowed", settings.employeesAllowed)
    })
    put("armatureCatalog", JSONObject().apply {
      loadArmatureCatalog(context).forEach { (category, items) ->
        put(category, JSONArray().apply {
          items.forEach { item -> put(JSONObject().apply { put("id", item.id); put("name", item.name); put("price", item.price) }) }
        })
      }
    })
  }

  /**
   * Each section is optional and goes through its matching save function, which clamps and shapes
   * the data; sections absent from the root leave the stored values untouched.
   */
  fun importJson(context: Context, root: JSONObject) {
    root.optJSONArray("parkingPriceMatrix")?.let { array ->
      val rows = (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let { item ->
        ParkingPriceRow(item.optInt("sizeCm"), item.optInt("easyPrice"), item.optInt("mediumPrice"), item.optInt("highPrice"), item.optInt("aluminumPrice"), item.optInt("newCarPrice"))
      } }
      if (rows.isNotEmpty()) saveParkingPriceMatrix(context, rows)
    }
    root.optJSONArray("diameterPriceCurve")?.let { array ->
      val points = (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let { item -> DamageConstructorPricing.DiameterPricePoint(item.optInt("diameterMm"), item.optInt("price")) } }
      // At least two parsed points are required; with fewer, the stored curve stays as it is.
      if (points.size >= 2) saveDiameterPriceCurve(context, points)
    }
    root.optJSONArray("areaShapeMatrix")?.let { array ->
      val rows = (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let { item ->
        AreaShapePriceRow(item.optLong("minAreaMm2"), item.optLong("maxAreaMm2Exclusive"), item.optInt("circlePrice"), item.optInt("ovalPrice"), item.optInt("stripPrice"))
      } }
      // Rows are saved as given after clamping and sorting, so on the next load the imported
      // matrix is subject to the legacy and extension rules.
      if (rows.isNotEmpty()) saveAreaShapeMatrix(context, rows)
    }
    // Fields absent from the imported object keep the currently loaded values, so a partial
    // modifiers object changes only the fields it lists.
    root.optJSONObject("modifiers")?.let { item ->
      val old = loadPricingModifiers(context)
      savePricingModifiers(context, PricingModifiers(
        hailSmallPrice = item.optInt("hailSmallPrice", old.hailSmallPrice),
        hailMediumPrice = item.optInt("hailMediumPrice", old.hailMediumPrice),
        hailLargePrice = item.optInt("hailLargePrice", old.hailLargePrice),
        aluminumPercent = item.optInt("aluminumPercent", old.aluminumPercent),
        mattePercent = item.optInt("mattePercent", old.mattePercent),
        filmPercent = item.optInt("filmPercent", old.filmPercent),
        mediumComplexityPercent = item.optInt("mediumComplexityPercent", old.mediumComplexityPercent),
        highComplexityPercent = item.optInt("highComplexityPercent", old.highComplexityPercent),
        veryHighComplexityPercent = item.optInt("veryHighComplexityPercent", old.veryHighComplexityPercent),
        urgentPercent = item.optInt("urgentPercent", old.urgentPercent),
        newCarPercent = item.optInt("newCarPercent", old.newCarPercent),
        premiumCarPercent = item.optInt("premiumCarPercent", old.premiumCarPercent),
        otherPercent = item.optInt("otherPercent", old.otherPercent),
        stripElongationPercentPerUnit = item.optInt("stripElongationPercentPerUnit", old.stripElongationPercentPerUnit),
        stripElongationMaximumPercent = item.optInt("stripElongationMaximumPercent", old.stripElongationMaximumPercent),
        minimumParkingPrice = item.optInt("minimumParkingPrice", old.minimumParkingPrice),
        maximumParkingPrice = item.optInt("maximumParkingPrice", old.maximumParkingPrice),
        fixedParkingSurcharge = item.optInt("fixedParkingSurcharge", old.fixedParkingSurcharge)
      ))
    }
    // Absent fields keep the current values, and saveQuickPriceAdjustmentSettings normalizes the
    // merged result.
    root.optJSONObject("quickPriceAdjustment")?.let { item ->
      val old = loadQuickPriceAdjustmentSettings(context)
      saveQuickPriceAdjustmentSettings(context, QuickPriceAdjustmentSettings(
        minimumPercent = item.optInt("minimumPercent", old.minimumPercent),
        maximumPercent = item.optInt("maximumPercent", old.maximumPercent),
        stepPercent = item.optInt("stepPercent", old.stepPercent),
        defaultPercent = item.optInt("defaultPercent", old.defaultPercent),
        employeesAllowed = item.optBoolean("employeesAllowed", old.employeesAllowed)
      ))
    }
    // Category keys come from the imported object, but saveArmatureCatalog keeps only the default
    // categories. An absent id gets a random UUID, and an absent name is stored as an empty
    // string, which loadArmatureCatalog later reads as "Работа".
    root.optJSONObject("armatureCatalog")?.let { item ->
      val catalog = item.keys().asSequence().associateWith { key ->
        val array = item.optJSONArray(key) ?: JSONArray()
        (0 until array.length()).mapNotNull { index -> array.optJSONObject(index)?.let { work ->
          ArmatureWork(work.optString("id", UUID.randomUUID().toString()), work.optString("name"), work.optInt("price"))
        } }
      }
      // An object with no keys saves nothing. Otherwise every default category is rewritten, and
      // categories missing from the import fall back to their default works, not to the previously
      // stored ones.
      if (catalog.isNotEmpty()) saveArmatureCatalog(context, catalog)
    }
  }

  /** Размерная ступень от 1×1 до 20×20 см. */
  data class SizeTier(
    val id: String,
    val label: String,      // "1×1 см" … "20×20 см"
    val maxMm: Int,
    val price: Int,
    val enabled: Boolean = true
  )
}
