/*
 * Computes repair prices in rubles from Russian option labels. Free-text labels are normalized to
 * the canonical constants. Each item's base price is multiplied by car class, access, special and
 * urgency factors and rounded up. Item totals are then summed with fixed costs and a non-zero
 * minimum. Separate helpers price damage from diameter tables, complexity tables or geometry,
 * adding percent surcharges that are each taken on the same base, and rounding to 500 or 1000
 * steps. Negative inputs are clamped to zero and sums go through Long before capping at
 * Int.MAX_VALUE; no state is kept between calls.
 */
package com.garrofen.ui.newrequest

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

object DamageConstructorPricing {
    const val SMALL_SIZE = "Мелкое (до 10 см)"
    const val LARGE_SIZE = "Масштабное (от 10 см)"

    const val ACCESS_EASY = "Лёгкий"
    const val ACCESS_MEDIUM = "Средний"
    const val ACCESS_HARD = "Сложный"

    const val CAR_STANDARD = "Обычный"
    const val CAR_NEW = "Новый"
    const val CAR_PREMIUM = "Премиум"

    const val URGENCY_NORMAL = "Без срочности"
    const val URGENCY_ONE_TWO_DAYS = "1–2 дня"
    const val URGENCY_SAME_DAY = "День в день"

    val sizeOptions = listOf(SMALL_SIZE, LARGE_SIZE)
    val accessOptions = listOf(ACCESS_EASY, ACCESS_MEDIUM, ACCESS_HARD)
    val carClassOptions = listOf(CAR_STANDARD, CAR_NEW, CAR_PREMIUM)
    val urgencyOptions = listOf(URGENCY_NORMAL, URGENCY_ONE_TWO_DAYS, URGENCY_SAME_DAY)

    data class ItemInput(
        val damageType: String,
        val size: String,
        val quantity: Int,
        val access: String,
        val onEdge: Boolean,
        val aluminum: Boolean,
        val basePriceOverride: Int? = null
    )

    data class DiameterPricePoint(
        val diameterMm: Int,
        val price: Int
    )

    /**
     * Uses the geometric mean of the two sides, so 40 by 10 mm gives 20.0; a zero or negative side
     * gives 0.0.
     */
    fun equivalentDiameterMm(heightMm: Int, widthMm: Int): Double {
        val height = heightMm.coerceAtLeast(0)
        val width = widthMm.coerceAtLeast(0)
        return if (height == 0 || width == 0) 0.0 else sqrt(height.toDouble() * width.toDouble())
    }

    fun interpolateDiameterBasePrice(
        equivalentDiameterMm: Double,
        points: Collection<DiameterPricePoint>
    ): Int {
        // A NaN or non-positive diameter prices at 0 rather than extrapolating.
        if (equivalentDiameterMm.isNaN() || equivalentDiameterMm <= 0.0) return 0

        // Для повторяющегося диаметра берётся последняя точка.
        val byDiameter = points
            .filter { point -> point.diameterMm > 0 }
            .map { point -> point.copy(price = point.price.coerceAtLeast(0)) }
            .groupBy { point -> point.diameterMm }
            .map { (_, samePointGroup) -> samePointGroup.last() }
            .sortedBy { point -> point.diameterMm }

        // If every point had a non-positive diameter, there is nothing to interpolate from and the
        // price is 0.
        if (byDiameter.isEmpty()) return 0

        val result = when {
            // Below the smallest point, the price scales linearly from the origin: with a first
            // point of 20 mm at 1000, a 10 mm diameter gives 500.
            equivalentDiameterMm <= byDiameter.first().diameterMm -> {
                val first = byDiameter.first()
                first.price.toDouble() * equivalentDiameterMm / first.diameterMm.toDouble()
            }

            // Above the largest point, the price stays flat at the last price.
            equivalentDiameterMm >= byDiameter.last().diameterMm -> {
                byDiameter.last().price.toDouble()
            }

            else -> {
                // In this branch the diameter lies strictly between the first and last points, so
                // the index found is at least 1 and lower is always valid.
                val upperIndex = byDiameter.indexOfFirst { point ->
                    point.diameterMm >= equivalentDiameterMm
                }
                val lower = byDiameter[upperIndex - 1]
                val upper = byDiameter[upperIndex]
                // Diameters are distinct after grouping, so the span is at least 1 anyway; the
                // clamp only guards the division. With points 20/1000 and 40/2000, a 30 mm
                // diameter gives ratio 0.5 and price 1500.
                val span = (upper.diameterMm - lower.diameterMm).toDouble().coerceAtLeast(1.0)
                val ratio = (equivalentDiameterMm - lower.diameterMm.toDouble()) / span
                lower.price.toDouble() + (upper.price - lower.price).toDouble() * ratio
            }
        }

        return result.coerceIn(0.0, Int.MAX_VALUE.toDouble()).roundToInt()
    }

    /**
     * Any unrecognized label falls back to SMALL_SIZE, so an unknown size is priced as small.
     */
    fun normalizeSize(value: String): String = when (value.trim()) {
        SMALL_SIZE,
        "Мелкое",
        "До 10 см",
        "До 1 см",
        "1–2 см",
        "2–4 см",
        "Более 4 см" -> SMALL_SIZE
        LARGE_SIZE,
        "Масштабное",
        "От 10 см",
        "Более 10 см",
        "Площадное повреждение" -> LARGE_SIZE
        else -> SMALL_SIZE
    }

    /**
     * Unrecognized access labels count as easy, which has multiplier 1.0.
     */
    fun normalizeAccess(value: String): String = when (value.trim()) {
        ACCESS_EASY -> ACCESS_EASY
        ACCESS_MEDIUM -> ACCESS_MEDIUM
        ACCESS_HARD,
        "Сложный доступ" -> ACCESS_HARD
        else -> ACCESS_EASY
    }

    fun basePrice(size: String): Int = if (normalizeSize(size) == LARGE_SIZE) 10_000 else 2_500

    fun normalizeCarClass(value: String): String = when (value.trim()) {
        CAR_NEW,
        "Новый автомобиль" -> CAR_NEW
        CAR_PREMIUM,
        "Премиум/новый",
        "Премиум автомобиль" -> CAR_PREMIUM
        else -> CAR_STANDARD
    }

    /**
     * New and premium cars share the same 1.25 factor.
     */
    fun carClassMultiplier(carClass: String): Double =
        if (normalizeCarClass(carClass) == CAR_NEW || normalizeCarClass(carClass) == CAR_PREMIUM) 1.25 else 1.0

    fun accessMultiplier(access: String): Double = when (normalizeAccess(access)) {
        ACCESS_MEDIUM -> 1.3
        ACCESS_HARD -> 1.6
        else -> 1.0
    }

    /**
     * Urgency is not normalized: only the exact trimmed constants raise the price, and anything
     * else is 1.0.
     */
    fun urgencyMultiplier(urgency: String): Double = when (urgency.trim()) {
        URGENCY_ONE_TWO_DAYS -> 1.5
        URGENCY_SAME_DAY -> 2.0
        else -> 1.0
    }

    /**
     * Factors multiply, so an aluminum dent on an edge gets 2.0 × 1.5 = 3.0.
     */
    fun specialMultiplier(damageType: String, onEdge: Boolean, aluminum: Boolean): Double {
        var multiplier = 1.0
        val type = damageType.trim()
        val metal = aluminum || type == "Растяжение металла"
        if (metal) multiplier *= 2.0
        if (onEdge) multiplier *= 1.5
        return multiplier
    }

    /**
     * A non-null override replaces the size price entirely, even when it is 0. Example: small 2500
     * × premium 1.25 × medium 1.3 × same day 2.0 = 8125.
     */
    fun itemUnitPrice(item: ItemInput, carClass: String, urgency: String): Int {
        val customBasePrice = item.basePriceOverride
        val result = (customBasePrice ?: basePrice(item.size)).coerceAtLeast(0).toDouble() *
            carClassMultiplier(carClass) *
            accessMultiplier(item.access) *
            specialMultiplier(item.damageType, item.onEdge, item.aluminum) *
            urgencyMultiplier(urgency)
        return ceilMoney(result)
    }

    fun itemTotal(item: ItemInput, carClass: String, urgency: String): Int {
        // Quantity is clamped to 1..999, so a zero or negative count is billed as one.
        val qty = item.quantity.coerceIn(1, 999)
        return (itemUnitPrice(item, carClass, urgency).toLong() * qty.toLong())
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()
    }

    fun total(
        items: Collection<ItemInput>,
        carClass: String,
        urgency: String,
        armatureCost: Int,
        visitCost: Int,
        minimumNonZero: Int = 2_500
    ): Int {
        // The running sum is capped at every step, so a long list cannot overflow.
        val itemsTotal = items.fold(0L) { acc, item ->
            (acc + itemTotal(item, carClass, urgency)).coerceAtMost(Int.MAX_VALUE.toLong())
        }
        val fixed = armatureCost.coerceAtLeast(0).toLong() + visitCost.coerceAtLeast(0).toLong()
        val rawTotal = (itemsTotal + fixed).coerceAtMost(Int.MAX_VALUE.toLong())
        // An empty or all-zero order stays 0 and is not raised to the minimum.
        if (rawTotal <= 0L) return 0
        val minimum = minimumNonZero.coerceAtLeast(0).toLong()
        // A positive total below the minimum is lifted to it: items worth 1000 with no fixed costs
        // give 2500.
        return rawTotal.coerceAtLeast(minimum).toInt()
    }

    fun parkingTablePrice(
        easyPrice: Int,
        mediumPrice: Int,
        highPrice: Int,
        aluminumPrice: Int,
        newCarPrice: Int,
        complexity: String,
        aluminum: Boolean,
        premiumCar: Boolean,
        shapeFloorPrice: Int,
        percentages: IntArray
    ): Int {
        // The easy price is the reference point. Complexity and surcharges add only their excess
        // over it. The base is the larger of that price and the shape floor. Example: easy 3000,
        // high 5000, aluminum 4000, shape floor 2000, "Высокая" with aluminum gives 3000 + 2000 +
        // 1000, plus percents of 3000.
        val classicFloor = easyPrice.coerceAtLeast(0)
        val base = max(classicFloor, shapeFloorPrice.coerceAtLeast(0))
        // Only the exact trimmed labels "Средняя" and "Высокая" add anything; every other value is
        // priced as easy.
        val complexityPrice = when (complexity.trim()) {
            "Средняя" -> mediumPrice.coerceAtLeast(0)
            "Высокая" -> highPrice.coerceAtLeast(0)
            else -> classicFloor
        }
        // Надбавки считаются как превышение над ценой лёгкой сложности.
        val aluminumAddon = if (aluminum) (aluminumPrice.coerceAtLeast(0) - classicFloor).coerceAtLeast(0) else 0
        val newCarAddon = if (premiumCar) (newCarPrice.coerceAtLeast(0) - classicFloor).coerceAtLeast(0) else 0
        return (base.toLong() +
            (complexityPrice - classicFloor).coerceAtLeast(0) +
            aluminumAddon +
            newCarAddon +
            independentPercentSurchargeTotal(base, percentages)).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    fun parkingGeometryPrice(
        basePrice: Int,
        percentages: IntArray,
        minimumPrice: Int,
        maximumPrice: Int,
        fixedSurcharge: Int
    ): Int {
        val base = basePrice.coerceAtLeast(0)
        val percent = independentPercentSurchargeTotal(base, percentages)
        val percentSum = (base.toLong() + percent).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        val minimum = minimumPrice.coerceAtLeast(0)
        val maximum = maximumPrice.coerceAtLeast(0)
        // The minimum applies only to a positive sum below it. The maximum applies only when no
        // minimum is set or it is at least the minimum. Example: base 4000 with [10, 20] gives
        // 5200; a maximum of 5000 gives 5000; a fixed surcharge of 300 gives 5300, which rounds to
        // 5500.
        val bounded = when {
            minimum > 0 && percentSum in 1 until minimum -> minimum
            maximum > 0 && (minimum == 0 || maximum >= minimum) && percentSum > maximum -> maximum
            else -> percentSum
        }
        // The fixed surcharge is added after bounding, so it can push the price past the maximum
        // before rounding.
        return roundPdrPriceTo500Or1000(
            (bounded.toLong() + fixedSurcharge.coerceAtLeast(0))
                .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        )
    }

    // Надбавка начисляется только за соотношение сторон сверх 3.
    fun applyStripElongationFactor(
        matrixBasePrice: Int,
        aspectRatio: Double,
        percentPerRatioUnit: Int,
        maximumPercent: Int
    ): Int {
        val price = matrixBasePrice.coerceAtLeast(0)
        val step = percentPerRatioUnit.coerceAtLeast(0)
        val maximum = maximumPercent.coerceAtLeast(0)
        if (price == 0 || aspectRatio <= 3.0 || step == 0 || maximum == 0) return price
        // Example: price 10000, ratio 5, step 10 and maximum 15 give min(20, 15) = 15%, so the
        // result is 11500.
        val multiplier = min((aspectRatio - 3.0) * step.toDouble(), maximum.toDouble())
        return (price.toLong() + ceilMoney(price.toDouble() * multiplier / 100.0).toLong())
            .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    fun roundPdrPriceTo500Or1000(value: Int): Int {
        val safeValue = value.coerceAtLeast(0)
        if (safeValue == 0) return 0
        val thousands = safeValue / 1000
        val remainder = safeValue % 1000
        val rounded = when {
            // Значение 250 относится ко второй зоне, а 650 — к третьей:
            // [1000,1250) -> 1000, [1250,1650) -> 1500, [1650,1999] -> 2000.
            remainder < 250 -> thousands * 1000L
            remainder < 650 -> thousands * 1000L + 500L
            else -> (thousands + 1L) * 1000L
        }
        // Rounding up from the top zone can pass Int.MAX_VALUE, hence the Long arithmetic and the
        // cap.
        return rounded.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    fun applyPriceLevel(basePrice: Int, levelPercent: Int): Int {
        val price = basePrice.coerceAtLeast(0)
        if (price == 0) return 0
        val percent = levelPercent.coerceAtLeast(0)
        // Exactly 100 returns the price unrounded. Other levels are rounded to 500 or 1000 steps:
        // 7300 at 110% is 8030, which becomes 8000. A level of 0 yields 0.
        if (percent == 100) return price
        return roundPdrPriceTo500Or1000(ceilMoney(price.toDouble() * percent / 100.0))
    }

    /**
     * Standard cars, and any label that normalizes to standard, get 0 percent.
     */
    fun carClassPercent(carClass: String, newPercent: Int, premiumPercent: Int): Int = when (normalizeCarClass(carClass)) {
        CAR_NEW -> newPercent.coerceAtLeast(0)
        CAR_PREMIUM -> premiumPercent.coerceAtLeast(0)
        else -> 0
    }

    /**
     * NaN and non-positive values become 0 and infinity becomes Int.MAX_VALUE; otherwise the value
     * is rounded up to a whole ruble.
     */
    fun ceilMoney(value: Double): Int {
        if (value.isNaN() || value <= 0.0) return 0
        if (value == Double.POSITIVE_INFINITY) return Int.MAX_VALUE
        return ceil(value).coerceAtMost(Int.MAX_VALUE.toDouble()).toInt()
    }

    /**
     * Negative percents count as 0, so 15 gives 1.15.
     */
    fun multiplierFromPercent(percent: Int): Double = 1.0 + percent.coerceAtLeast(0) / 100.0

    fun percentSurcharge(basePrice: Int, percent: Int): Int {
        val price = basePrice.coerceAtLeast(0)
        val value = percent.coerceAtLeast(0)
        if (price == 0 || value == 0) return 0
        return ceilMoney(price.toDouble() * value.toDouble() / 100.0)
    }

    /**
     * Each percent is taken on the same base rather than compounded: 1000 with [10, 10] gives 200,
     * not 210.
     */
    fun independentPercentSurchargeTotal(basePrice: Int, percentages: IntArray): Int =
        percentages.fold(0L) { total, percent ->
            (total + percentSurcharge(basePrice, percent)).coerceAtMost(Int.MAX_VALUE.toLong())
        }.toInt()

    fun applyIndependentPercentModifiers(
        basePrice: Int,
        premiumPercent: Int,
        percentages: IntArray
    ): Int {
        val price = basePrice.coerceAtLeast(0)
        // The car-class percent goes into slot 0, ahead of the caller's percents, so it too is
        // computed on the unmodified price.
        val offsets = IntArray(percentages.size + 1)
        offsets[0] = premiumPercent.coerceAtLeast(0)
        percentages.copyInto(offsets, destinationOffset = 1)
        return (price.toLong() + independentPercentSurchargeTotal(price, offsets))
            .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    fun applyPercentModifiers(basePrice: Int, carClass: String, vararg percentages: Int): Int {
        // New and premium cars get a fixed 25 percent, which matches the 1.25 used by
        // carClassMultiplier.
        val premiumPercent = if (normalizeCarClass(carClass) in setOf(CAR_NEW, CAR_PREMIUM)) 25 else 0
        return applyIndependentPercentModifiers(basePrice, premiumPercent, percentages)
    }

    fun applyPercentModifiersWithCarMultiplier(
        basePrice: Int,
        carMultiplier: Double,
        percentages: IntArray
    ): Int {
        // Converts a factor to whole percent: 1.25 becomes 25, and anything below 1.0 becomes 0.
        val premiumPercent = ((carMultiplier.coerceAtLeast(1.0) - 1.0) * 100.0).roundToInt().coerceAtLeast(0)
        return applyIndependentPercentModifiers(basePrice, premiumPercent, percentages)
    }

    fun formatRub(value: Int): String {
        // Groups digits in threes from the right by reversing twice, so 1234567 becomes "1 234 567
        // ₽"; negative values are shown as 0.
        val number = value.coerceAtLeast(0).toString().reversed().chunked(3).joinToString(" ").reversed()
        return number + " ₽"
    }
}
