package com.garrofen.ui.newrequest

import android.util.Base64
import androidx.fragment.app.Fragment
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class DamageSchemeFragment : Fragment() {
    /**
     * Both maps are keyed by the same item id. Linked maps keep insertion order.
     */
    private val details = linkedMapOf<String, DamageDetail>()
    private val detailZoneIds = linkedMapOf<String, String>()

    private var bodyType = CarSchemeSvgView.BodyType.SEDAN
    private var workType = "В мастерской"
    private var carClass = "Обычный"
    /**
     * This is a percentage, so 100 leaves the PDR price unchanged.
     */
    private var priceLevelPercent = 100
    private var visitCost = 0
    private var armatureCost = 0
    private var canApplyCostToRequest = true

    private fun buildDescription(): String {
        val itemIds = allDamageItemIdsInDisplayOrder()
        // With no items and no armature or visit cost the description is empty, so the request
        // gets no constructor block at all.
        if (itemIds.isEmpty() && armatureCost <= 0 && visitCost <= 0) return ""
        return buildString {
            appendLine("Конструктор повреждений")
            // The state travels inside the description text behind this marker. NO_WRAP keeps the
            // Base64 on a single line so the marker line holds the whole state, and UTF-8 is
            // needed because the values carry Cyrillic text.
            appendLine("[[DAMAGE_CONSTRUCTOR_STATE:]]${Base64.encodeToString(buildStateJson().toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)}")
            appendLine("Вид работ: $workType")
            appendLine("Класс автомобиля: $carClass")
            appendLine("Уровень стоимости: $priceLevelPercent%")
            appendLine("Базовая стоимость PDR: ${DamageConstructorPricing.formatRub(calculateBaseDamageTotal())}")
            appendLine("Стоимость PDR с уровнем: ${DamageConstructorPricing.formatRub(calculateAdjustedDamageTotal())}")

            if (itemIds.isEmpty()) appendLine("Кузовные детали не выбраны")
            itemIds.forEach { itemId ->
                val zoneId = detailZoneIds[itemId] ?: return@forEach
                val detail = details[itemId] ?: return@forEach
                appendLine("• ${zoneName(zoneId)} — ${detailSummaryForDescription(detail)}")
            }

            if (armatureCost > 0) appendLine("Арматурные работы: ${DamageConstructorPricing.formatRub(armatureCost)}")
            if (visitCost > 0) appendLine("Выезд мастера: ${DamageConstructorPricing.formatRub(visitCost)}")
            val total = calculateTotal()
            appendLine("Итог конструктора: ${DamageConstructorPricing.formatRub(total)}")
            // This uses append rather than appendLine because the next append supplies its own
            // leading newline. The total counts as applied only when applying is allowed, the
            // switch is on and the total is above zero. Otherwise "нет" is written.
            append("Включено в стоимость заявки: ${if (canApplyCostToRequest && binding.switchApplyDamageCost.isChecked && total > 0) DamageConstructorPricing.formatRub(total) else "нет"}")
            append("\nПредварительный расчёт: круг/овал — базовая цена по эквивалентному диаметру с интерполяцией; полоса — по матрице площади; град — по цене одной вмятины и количеству. Затем применяются действующие коэффициенты. Уровень стоимости применяется к рассчитанной стоимости PDR, включая град; арматура и выезд считаются отдельно. Итог можно изменить в заявке.")
        }
    }

    private fun detailSummaryForDescription(detail: DamageDetail): String = buildString {
        append("${detail.type}; ${detail.size}")
        if (detail.type == "Град") {
            // The hail count shown here is clamped to 1..999. detailSummary only raises it to at
            // least 1, and the JSON keeps the raw quantity.
            append("; количество: ${detail.quantity.coerceIn(1, 999)}")
        } else {
            if (detail.heightMm > 0 || detail.widthMm > 0) {
                append("; размер мм: ${detail.heightMm}×${detail.widthMm}")
                // Geometry is computed only when both sides are positive. If just one is set, the
                // raw dimensions are printed without area, shape or base price.
                if (detail.heightMm > 0 && detail.widthMm > 0) {
                    val geometry = DamageConstructorSettings.geometryMatrixResult(requireContext(), detail.heightMm, detail.widthMm, detail.shapeOverride.normalizeShapeOverrideValue())
                    append("; площадь: ${geometry.areaMm2} мм²")
                    append("; соотношение сторон: ${formatAspectRatio(geometry.aspectRatio)}")
                    if (geometry.usesDiameterCurve) {
                        append("; экв. диаметр: ${formatEquivalentDiameter(geometry.equivalentDiameterMm)} мм")
                    }
                    append("; форма: ${geometry.shape}")
                    if (detail.shapeOverride.normalizeShapeOverrideValue() != null) append(" (вручную)")
                    append("; базовая цена: ${DamageConstructorPricing.formatRub(geometry.basePrice)}")
                }
            }
            append("; сложность: ${normalizeComplexity(detail)}")
            append("; срочность: ${normalizeItemUrgency(detail.itemUrgency)}")
        }
        append("; материал: ${normalizeMaterial(detail)}")
        append("; ЛКП: ${normalizePaintFinish(detail.paintFinish)}")
        if (detail.type != "Град") {
            append("; базовая стоимость ремонта: ${DamageConstructorPricing.formatRub(baseItemTotal(detail))}")
            append("; уровень стоимости: $priceLevelPercent%")
            append("; стоимость ремонта: ${DamageConstructorPricing.formatRub(itemTotal(detail))}")
        }
        if (detail.armatureWorks.isNotEmpty()) {
            append("; арматура: ")
            append(detail.armatureWorks.joinToString(" + ") { "${it.name} (${DamageConstructorPricing.formatRub(it.price)})" })
        } else {
            append("; арматура: Без арматурных работ")
        }
        append("; цена: ${DamageConstructorPricing.formatRub(itemTotalWithArmature(detail))}")
        if (detail.comment.isNotBlank()) {
            append("; комментарий: ${detail.comment.replace("\n", " ").trim()}")
        }
    }

    private fun detailSummary(detail: DamageDetail): String = buildString {
        append(detail.type)
        if (detail.type == "Град") {
            append("; ${detail.size}; ${detail.quantity.coerceAtLeast(1)} шт.")
        } else {
            if (detail.heightMm > 0 || detail.widthMm > 0) {
                append("; ${detail.heightMm}×${detail.widthMm} мм")
                if (detail.heightMm > 0 && detail.widthMm > 0) {
                    val geometry = DamageConstructorSettings.geometryMatrixResult(requireContext(), detail.heightMm, detail.widthMm, detail.shapeOverride.normalizeShapeOverrideValue())
                    append("; ${geometry.shape}")
                    if (detail.shapeOverride.normalizeShapeOverrideValue() != null) append(" (вручную)")
                }
            }
            append("; ${normalizeComplexity(detail)}")
            append("; ${normalizeItemUrgency(detail.itemUrgency)}")
        }
        append("; ${normalizeMaterial(detail)}")
        append("; ${normalizePaintFinish(detail.paintFinish)}")
        if (detail.armatureWorks.isNotEmpty()) append("; арматура: ${detail.armatureWorks.joinToString(", ") { it.name }}")
        if (detail.comment.isNotBlank()) {
            val short = detail.comment.replace("\n", " ").trim()
            // A long comment is cut to 70 characters plus "…". For example, a 75-character comment
            // shows its first 70 characters followed by the ellipsis.
            append("; ${short.take(70)}")
            if (short.length > 70) append("…")
        }
    }

    private fun buildStateJson(): JSONObject = JSONObject().apply {
        // This version is written with every state block. Readers of the block can use it to tell
        // layouts apart.
        put("schemaVersion", 2)
        put("bodyType", bodyType.name)
        put("workType", workType)
        put("carClass", carClass)
        put("priceLevelPercent", priceLevelPercent)
        put("visitCost", visitCost)
        // This flag matches the "Включено в стоимость заявки" line, since it needs both the
        // permission and the switch.
        put("applyCost", canApplyCostToRequest && binding.switchApplyDamageCost.isChecked)
        val itemIds = allDamageItemIdsInDisplayOrder()
        val itemsArray = JSONArray()
        itemIds.forEach { itemId ->
            val zoneId = detailZoneIds[itemId] ?: return@forEach
            val detail = details[itemId] ?: return@forEach
            itemsArray.put(JSONObject().apply {
                put("id", itemId)
                put("zoneId", zoneId)
                put("zoneName", zoneName(zoneId))
                put("type", detail.type)
                put("size", detail.size)
                put("quantity", detail.quantity)
                put("heightMm", detail.heightMm)
                put("widthMm", detail.widthMm)
                // Automatic shape detection is stored as an empty string, because
                // normalizeShapeOverrideValue returns null for it.
                put("shapeOverride", detail.shapeOverride.normalizeShapeOverrideValue().orEmpty())
                put("complexity", normalizeComplexity(detail))
                put("material", normalizeMaterial(detail))
                put("paintFinish", normalizePaintFinish(detail.paintFinish))
                put("urgency", normalizeItemUrgency(detail.itemUrgency))
                put("comment", detail.comment)
                put("basePrice", baseItemTotal(detail))
                put("adjustedPrice", itemTotal(detail))
                put("totalPrice", itemTotalWithArmature(detail))
                put("armatureWorks", JSONArray().apply {
                    detail.armatureWorks.forEach { work ->
                        put(JSONObject().apply {
                            put("id", work.id)
                            put("name", work.name)
                            put("price", work.price)
                        })
                    }
                })
            })
        }
        put("items", itemsArray)
        put("baseDamageTotal", calculateBaseDamageTotal())
        put("adjustedDamageTotal", calculateAdjustedDamageTotal())
        put("armatureTotal", armatureCost)
        put("total", calculateTotal())
    }

    /**
     * Matching ignores case and surrounding spaces, and Locale.ROOT keeps lowercasing independent
     * of the device locale. Any other value falls back to "Авто".
     */
    private fun String.normalizeShapeOverrideLabel(): String = when (trim().lowercase(Locale.ROOT)) {
        "полоса" -> "Полоса"
        "овал" -> "Овал"
        "круг" -> "Круг"
        else -> "Авто"
    }

    // Returns null when the shape is detected automatically.
    private fun String.normalizeShapeOverrideValue(): String? = when (normalizeShapeOverrideLabel()) {
        "Полоса" -> "полоса"
        "Овал" -> "овал"
        "Круг" -> "круг"
        else -> null
    }

    /**
     * Any value other than "Град" becomes "Парковочная". Matching trims spaces and ignores case.
     */
    private fun String.normalizeDamageType(): String = if (trim().equals("Град", ignoreCase = true)) {
        "Град"
    } else {
        "Парковочная"
    }

    /**
     * Unlike the other normalizers, this match is case-sensitive after trimming. Anything
     * unrecognised becomes "Мелкий".
     */
    private fun String.normalizeHailSize(): String = when (trim()) {
        "Средний" -> "Средний"
        "Крупный" -> "Крупный"
        else -> "Мелкий"
    }
}
