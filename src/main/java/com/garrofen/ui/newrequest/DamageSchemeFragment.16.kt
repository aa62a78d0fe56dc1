package com.garrofen.ui.newrequest

import android.util.Base64
import androidx.fragment.app.Fragment
import java.util.Locale
import org.json.JSONObject

class DamageSchemeFragment : Fragment() {

    private val selectedTopIds = linkedSetOf<String>()
    private val selectedSideIds = linkedSetOf<String>()

    private var carClass: String = "Обычный"
    private var workType: String = "В мастерской"
    private var priceLevelPercent: Int = 100
    private var visitCost: Int = 0
    private var urgency: String = "Без срочности"
    private var applyCostToRequest: Boolean = false
    private var armatureCost: Int = 0

    private var bodyType: CarSchemeSvgView.BodyType = CarSchemeSvgView.BodyType.SEDAN

    private val details = linkedMapOf<String, DamageDetail>()
    private val detailZoneIds = linkedMapOf<String, String>()

    // Reads a saved damage description back into the screen state: the constructor state, the work type,
    // the car class, the urgency, the price level and the damage items.
    private fun parseExistingDescription(description: String) {
        val lines = description.lineSequence()
            .map { it.trim() }
            .toList()
        // Set when the encoded state already restored the damage items, so the bullet list is not parsed again.
        var restoredFromState = false

        // The constructor state is Base64 of a UTF-8 JSON object. If decoding or parsing fails,
        // stateJson is null and every field keeps its current value.
        val editorStateLine = lines.firstOrNull { it.startsWith("[[DAMAGE_CONSTRUCTOR_STATE:]]") }
        if (editorStateLine != null) {
            val encodedState = editorStateLine.substringAfter("[[DAMAGE_CONSTRUCTOR_STATE:]]")
            val stateJson = runCatching {
                JSONObject(String(Base64.decode(encodedState, Base64.DEFAULT), Charsets.UTF_8))
            }.getOrNull()

            if (stateJson != null) {
                priceLevelPercent = stateJson.optInt("priceLevelPercent", priceLevelPercent)
                visitCost = stateJson.optInt("visitCost", visitCost)
                // An unknown body type name keeps the current bodyType instead of throwing.
                bodyType = runCatching {
                    CarSchemeSvgView.BodyType.valueOf(stateJson.optString("bodyType", bodyType.name))
                }.getOrDefault(bodyType)
                val rawWorkType = stateJson.optString("workType", workType)
                // English and Russian aliases map onto the two display labels. Any other value
                // that is not in workTypeOptions keeps the current work type.
                workType = when (rawWorkType.trim().lowercase(Locale.ROOT)) {
                    "workshop", "in_workshop", "pdr", "в мастерской" -> "В мастерской"
                    "visit", "on_site", "onsite", "на выезде" -> "На выезде"
                    else -> rawWorkType.takeIf { it in workTypeOptions } ?: workType
                }
                carClass = stateJson.optString("carClass", carClass)
                applyCostToRequest = stateJson.optBoolean("applyCost", applyCostToRequest)

                // A present "items" array replaces all selections and items, even when it is
                // empty.
                val stateArray = stateJson.optJSONArray("items")
                if (stateArray != null) {
                    selectedTopIds.clear()
                    selectedSideIds.clear()
                    details.clear()
                    detailZoneIds.clear()
                    for (i in 0 until stateArray.length()) {
                        val item = stateArray.optJSONObject(i) ?: continue
                        // Falls back to "id" when "zoneId" is missing. Items whose zone cannot be
                        // made canonical are skipped.
                        val zoneId = canonicalZoneId(item.optString("zoneId", item.optString("id"))) ?: continue
                        val armatureWorks = mutableListOf<ArmatureSelection>()
                        val armatureArray = item.optJSONArray("armatureWorks")
                        if (armatureArray != null) {
                            for (a in 0 until armatureArray.length()) {
                                val work = armatureArray.optJSONObject(a) ?: continue
                                armatureWorks += ArmatureSelection(
                                    id = work.optString("id"),
                                    name = work.optString("name"),
                                    price = work.optInt("price")
                                )
                            }
                        }

                        // Missing fields get the same defaults as a new item, and quantity is
                        // never below 1.
                        val detail = DamageDetail(
                            type = item.optString("type", "Парковочная"),
                            size = item.optString("size", "Мелкое (до 10 см)"),
                            heightMm = item.optInt("heightMm", 0),
                            widthMm = item.optInt("widthMm", 0),
                            shapeOverride = normalizeShapeOverrideLabel(item.optString("shapeOverride", "Авто")),
                            quantity = item.optInt("quantity", 1).coerceAtLeast(1),
                            complexity = normalizeComplexityValue(item.optString("complexity"))
                                .ifBlank {
                                    "Лёгкая — Плавная деформация"
                                },
                            material = item.optString("material", "Сталь"),
                            paintFinish = item.optString("paintFinish", "Глянец"),
                            itemUrgency = item.optString("urgency", "Стандарт (1–2 дня)"),
                            armatureWorks = armatureWorks,
                            comment = item.optString("comment")
                        )
                        // A blank id becomes null, so createDamageItem is given no explicit id.
                        val itemId = item.optString("id").trim().ifBlank { null }
                        createDamageItem(zoneId, detail, itemId)
                    }
                    // An empty array still clears the items, but it leaves the bullet list below
                    // to be parsed.
                    restoredFromState = stateArray.length() > 0
                }
            }
        }

        // Only applies when the constructor header line is present. A missing or unparsable
        // settings line resets the level to 100 and overrides the value from the state. For
        // example, "Уровень стоимости: 120%" gives 120.
        if (lines.any { it.equals("Конструктор повреждений", ignoreCase = true) }) {
            val settingsLine = lines.firstOrNull { it.startsWith("Уровень стоимости:", ignoreCase = true) }
            priceLevelPercent = settingsLine?.substringAfter(':')?.filter { it.isDigit() }?.toIntOrNull()?.coerceIn(1, 1000) ?: 100
        }

        // These text lines run after the state and override it. Values not in the allowed lists
        // are ignored.
        lines.forEach { line ->
            when {
                line.startsWith("Вид работ:") -> {
                    val raw = line.substringAfter(':').trim()
                    if (raw in workTypeOptions) workType = raw
                }
                line.startsWith("Класс автомобиля:") -> carClass = DamageConstructorPricing.normalizeCarClass(line.substringAfter(':').trim())
                line.startsWith("Срочность:") -> {
                    val raw = line.substringAfter(':').trim()
                    if (raw in DamageConstructorPricing.urgencyOptions) urgency = raw
                }
                line.startsWith("Арматурные работы:") -> armatureCost = parseMoney(line)
                line.startsWith("Выезд мастера:") -> visitCost = parseMoney(line)
            }
        }

        if (!restoredFromState) {
            val itemLines = description.lineSequence().map { it.trim() }.filter { it.startsWith("• ") }.toList()
            // Counts bullets per zone, so repeated bullets for one zone fill that zone's existing
            // items in order. A new item is created once the existing ones run out.
            val nextIndexByZone = mutableMapOf<String, Int>()
            itemLines.forEach { line ->
                val lineZoneName = line.substringAfter("• ").substringBefore(" — ").trim()
                // Matches either the current zone name or its default name. Bullets for unknown
                // zones are skipped.
                val matchedZoneId = allZoneDefinitions().map { it.id }.firstOrNull { zoneId ->
                    zoneName(zoneId) == lineZoneName || defaultZoneName(zoneId) == lineZoneName
                } ?: return@forEach
                addZoneSelection(matchedZoneId)
                val nextIndex = nextIndexByZone.getOrDefault(matchedZoneId, 0)
                val itemId = allDamageItemIdsForZone(matchedZoneId).getOrElse(nextIndex) {
                    createDamageItem(
                        matchedZoneId,
                        DamageDetail(shapeOverride = "Авто")
                    )
                }
                nextIndexByZone[matchedZoneId] = nextIndex + 1
                val detail = details[itemId] ?: return@forEach
                // From here on in this lambda, `details` is the text after " — ", not the map
                // field.
                val details = line.substringAfter(" — ")
                val parts = details.split(';').map { it.trim() }
                val parsedType = parts.getOrNull(0).orEmpty()
                detail.type = normalizeDamageType(parsedType)
                parts.getOrNull(1)?.let { rawSize ->
                    detail.size = if (detail.type == "Град") {
                        normalizeHailSize(rawSize)
                    } else {
                        // An exact match with an active size tier label wins. Otherwise the raw
                        // text is normalized.
                        DamageConstructorSettings.activeSizeTiers(requireContext())
                            .firstOrNull { it.label == rawSize }
                            ?.label ?: DamageConstructorPricing.normalizeSize(rawSize)
                    }
                }
                // For example, "количество: 3" gives 3. Values are clamped to 1..999.
                Regex("""количество:\s*(\d+)""").find(details)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let {
                    detail.quantity = it.coerceIn(1, 999)
                }
                // For example, "размер мм: 120×80" gives height 120 and width 80. Unless the type
                // is hail or both values are 0, the size tier is recomputed from these and
                // replaces the size read above.
                Regex("""размер мм:\s*(\d+)×(\d+)""").find(details)?.let { match ->
                    detail.heightMm = match.groupValues.getOrNull(1)?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                    detail.widthMm = match.groupValues.getOrNull(2)?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                    if (detail.type != "Град" && (detail.heightMm > 0 || detail.widthMm > 0)) {
                        detail.size = DamageConstructorSettings.sizeTierForMm(requireContext(), detail.heightMm, detail.widthMm).label
                    }
                }
                detail.armatureWorks = parseArmatureFromPayload(details).toMutableList()
                // Only shapes marked "(вручную)" count. Otherwise an empty label is normalized.
                detail.shapeOverride = normalizeShapeOverrideLabel(
                    Regex("""форма:\s*(круг|овал|полоса)\s*\(вручную\)""", RegexOption.IGNORE_CASE).find(details)?.groupValues?.getOrNull(1)?.trim().orEmpty()
                )
                val parsedComplexity = Regex("""сложность:\s*([^;]+)""", RegexOption.IGNORE_CASE)
                    .find(details)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.trim()
                    .orEmpty()
                // Without an explicit complexity, the keywords are checked in order: "на ребре"
                // wins over "сложный доступ", which wins over the damage type.
                detail.complexity = normalizeComplexityValue(parsedComplexity)
                    .ifBlank {
                        when {
                            details.contains("на ребре", ignoreCase = true) -> "Средняя — Выраженная деформация"
                            details.contains("сложный доступ", ignoreCase = true) -> "Высокая — Острый центр / залом"
                            parsedType.contains("Растяжение", ignoreCase = true) || parsedType.contains("Залом", ignoreCase = true) -> "Высокая — Острый центр / залом"
                            else -> "Лёгкая — Плавная деформация"
                        }
                    }
                // Values outside materialOptions fall back to Aluminum if the text mentions
                // "алюминий" anywhere, otherwise to Steel.
                detail.material = Regex("""материал:\s*([^;]+)""", RegexOption.IGNORE_CASE).find(details)?.groupValues?.getOrNull(1)?.trim()?.takeIf { it in materialOptions }
                    ?: ("алюминий".takeIf { details.contains(it, ignoreCase = true) }?.let { "Алюминий" } ?: "Сталь")
                detail.paintFinish = normalizePaintFinish(Regex("""ЛКП:\s*([^;]+)""", RegexOption.IGNORE_CASE).find(details)?.groupValues?.getOrNull(1)?.trim().orEmpty())
                detail.itemUrgency = normalizeItemUrgency(Regex("""срочность:\s*([^;]+)""", RegexOption.IGNORE_CASE).find(details)?.groupValues?.getOrNull(1)?.trim().orEmpty())
                // Access, edge, aluminum and paint-risk flags are derived from the parsed
                // complexity, material and finish, not read from the text.
                detail.access = when (detail.complexity) {
                    "Высокая — Острый центр / залом", "Очень высокая — Сложная геометрия / доступ" -> "Сложный"
                    "Средняя — Выраженная деформация" -> "Средний"
                    else -> "Лёгкий"
                }
                detail.onEdge = detail.complexity == "Средняя — Выраженная деформация"
                detail.aluminum = detail.material == "Алюминий"
                detail.paintRisk = detail.paintFinish != "Глянец"
                detail.glue = details.contains("клей", ignoreCase = true)
                // Takes everything after "комментарий:" to the end of the line, semicolons
                // included, so the comment has to be the last field.
                detail.comment = details.substringAfter("комментарий:", "").trim()
            }
        }
    }

    companion object {
        private val workTypeOptions = listOf("На выезде", "В мастерской")
        private val materialOptions = listOf("Сталь", "Алюминий")
    }
}
