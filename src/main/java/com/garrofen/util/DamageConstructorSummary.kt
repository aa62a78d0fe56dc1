/*
 * Keeps a description text in step with a damage-estimate block, which starts at a header line,
 * and a marker line that holds the JSON state in Base64. Server state enters through
 * mergeServerStateIntoDescription, and stored text goes through normalizedPersistenceDescription,
 * which reads the marker already in the text. Both paths then either remove the block, re-insert
 * only the marker, or rebuild the visible block from state. A rebuild happens only when
 * schemaVersion is at least 2 and every item object has all three price keys. Block bounds come
 * from constructorBlockEnd, which scans down from the header while lines match known block
 * prefixes. parse, visibleDescription and the StateJson readers all work on this normalized form,
 * so any kept marker sits on the line right after the header.
 */
package com.garrofen.util

import java.util.Base64
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable state: every member is a function of its string or JSON arguments.
 */
object DamageConstructorSummary {
    /**
     * parse matches this header by exact equality after trimming, while insert, replace and remove
     * match it ignoring case.
     */
    private const val HEADER = "Конструктор повреждений"
    /**
     * A marker line is this prefix followed by Base64 of the UTF-8 state JSON. stripStateMarker
     * drops every such line before insertStateMarker adds one, so at most one marker survives a
     * rewrite.
     */
    private const val STATE_MARKER = "[[DAMAGE_CONSTRUCTOR_STATE:]]"

    /**
     * Used only by selectedIds; selectedIdsFromStateJson returns zone ids without checking them
     * against this set.
     */
    private val knownZoneIds = setOf(
        "bumper_f",
        "hood",
        "fender_fl",
        "fender_fr",
        "roof",
        "pillar_fl",
        "pillar_fr",
        "pillar_cl",
        "pillar_cr",
        "door_fl",
        "door_fr",
        "pillar_rl",
        "pillar_rr",
        "door_rl",
        "door_rr",
        "sill_l",
        "sill_r",
        "fender_rl",
        "fender_rr",
        "trunk",
        "bumper_r"
    )

    /**
     * parseItem uses these labels only to decide whether an item's second piece is an unlabelled
     * size or already a labelled field.
     */
    private val itemFieldPrefixes = listOf(
        "количество:",
        "сложность:",
        "срочность:",
        "материал:",
        "ЛКП:",
        "доступ:",
        "базовая стоимость ремонта:",
        "уровень стоимости:",
        "стоимость ремонта:",
        "арматура:",
        "цена:",
        "комментарий:"
    )

    /**
     * Each string field is the visible line's text after its colon, or a fallback taken from the
     * decoded state. An empty string means neither source had a value.
     */
    data class Parsed(
        val baseDescription: String,
        val bodyType: String,
        val workType: String,
        val carClass: String,
        val urgency: String,
        val armature: String,
        val visit: String,
        val total: String,
        val items: List<Item>
    )

    /**
     * flags collects every piece without a label handled in parseItem, such as complexity,
     * material, paint, base price and price level. Prices stay as the formatted strings shown in
     * the text.
     */
    data class Item(
        val name: String,
        val damageType: String,
        val size: String,
        val quantity: Int,
        val access: String,
        val flags: List<String>,
        val repairPrice: String,
        val armatureWorks: List<ArmatureWork>,
        val price: String,
        val comment: String,
        val rawDetails: String
    )

    data class ArmatureWork(
        val name: String,
        val price: String
    )

    /**
     * A null, blank, "null" or unparseable stateJson falls back to normalizing whatever marker the
     * description already holds. Example: an empty state (no items, zero totals) with
     * schemaVersion 2 removes the whole block, while the same state with schemaVersion 1 only
     * strips marker lines and keeps the visible text.
     */
    fun mergeServerStateIntoDescription(description: String, stateJson: String?): String {
        val state = parseStateJson(stateJson) ?: return normalizedPersistenceDescription(description)
        val schemaVersion = state.optInt("schemaVersion", 0)

        if (!hasMeaningfulState(state)) {
            return if (schemaVersion >= 2) {
                removeConstructorBlock(description)
            } else {
                stripStateMarker(description).trim()
            }
        }

        return if (schemaVersion >= 2) {
            // If any item lacks basePrice, adjustedPrice or totalPrice, the visible text is kept
            // as it is and only the marker is replaced. The block is rebuilt only when every item
            // object has all three keys.
            if (!hasCalculatedItemPrices(state)) {
                insertStateMarker(stripStateMarker(description), state)
            } else {
                val visibleBlock = buildVisibleBlockFromState(state)
                insertStateMarker(replaceConstructorBlock(description, visibleBlock), state)
            }
        } else {
            // Below schema 2 the visible block is never rewritten; only the marker is refreshed.
            insertStateMarker(stripStateMarker(description), state)
        }
    }

    /**
     * Follows the same decision tree as mergeServerStateIntoDescription, but the state comes from
     * the marker line inside the text. Without a decodable marker, the text loses only its marker
     * lines.
     */
    fun normalizedPersistenceDescription(description: String): String {
        val state = decodeStateFromDescription(description) ?: return stripStateMarker(description).trim()
        val schemaVersion = state.optInt("schemaVersion", 0)

        // Unlike the merge path, a schema below 2 keeps its marker here even when the state has no
        // items or amounts.
        if (schemaVersion < 2) {
            return insertStateMarker(stripStateMarker(description), state)
        }

        if (!hasMeaningfulState(state)) {
            return removeConstructorBlock(description)
        }

        if (!hasCalculatedItemPrices(state)) {
            return insertStateMarker(stripStateMarker(description), state)
        }

        val visibleBlock = buildVisibleBlockFromState(state)
        return insertStateMarker(replaceConstructorBlock(description, visibleBlock), state)
    }

    /**
     * Normalizes first so a rebuild with full prices is applied, then drops the marker, leaving
     * only human-readable lines.
     */
    fun visibleDescription(description: String): String {
        val normalized = normalizedPersistenceDescription(description)
        return normalized
            .lineSequence()
            .filterNot { it.trim().startsWith(STATE_MARKER) }
            .joinToString("\n")
            .trim()
    }

    /**
     * Returns null for a missing, invalid or pre-2 state, and "" when there is no items array.
     * Otherwise it returns unique trimmed zone ids in first-seen order, using "id" when "zoneId"
     * is missing. Example: zoneId "hood", zoneId " hood ", then id "roof" gives "hood,roof".
     */
    fun selectedIdsFromStateJson(stateJson: String?): String? {
        val state = parseStateJson(stateJson) ?: return null
        if (state.optInt("schemaVersion", 0) < 2) return null
        val items = state.optJSONArray("items") ?: return ""
        val ids = linkedSetOf<String>()
        for (i in 0 until items.length()) {
            val item = items.optJSONObject(i) ?: continue
            val zoneId = item.optString("zoneId", item.optString("id"))
            if (zoneId.trim().isNotBlank()) ids.add(zoneId.trim())
        }
        return ids.joinToString(",")
    }

    fun bodyTypeFromStateJson(stateJson: String?): String? {
        val state = parseStateJson(stateJson) ?: return null
        if (state.optInt("schemaVersion", 0) < 2) return null
        val value = state.optString("bodyType").trim()
        return value.takeIf { it.isNotBlank() }
    }

    /**
     * Returns a value only when applyCost is true. The NaN default and negative totals both yield
     * null, so a missing total never becomes 0.
     */
    fun appliedTotalFromStateJson(stateJson: String?): Double? {
        val state = parseStateJson(stateJson) ?: return null
        if (state.optInt("schemaVersion", 0) < 2) return null
        if (!state.optBoolean("applyCost", false)) return null
        val total = state.optDouble("total", Double.NaN)
        return total.takeIf { it.isFinite() && it >= 0.0 }
    }

    /**
     * Parses the normalized text, so a schema-2 state with full prices has already replaced the
     * block by this point. Returns null when no line equals the header exactly after trimming.
     */
    fun parse(description: String): Parsed? {
        val normalized = normalizedPersistenceDescription(description)
        val lines = normalized.lines()
        val headerIndex = lines.indexOfFirst { it.trim() == HEADER }
        if (headerIndex < 0) return null

        // blockEnd is inclusive: the index of the last line that belongs to the block.
        val blockEnd = constructorBlockEnd(lines, headerIndex)

        // The base description is everything outside the block, with any stray marker lines
        // removed.
        val base = lines
            .filterIndexed { index, _ -> index < headerIndex || index > blockEnd }
            .filterNot { it.trim().startsWith(STATE_MARKER) }
            .joinToString("\n")
            .trim()

        val block = lines
            .subList(headerIndex, blockEnd + 1)
            .map { it.trim() }

        // isConstructorLine accepts marker lines, so the marker inserted after the header lies
        // inside this block.
        val state = decodeState(block)

        // Takes the first block line that starts with the label and returns the text after its
        // first colon. Item lines start with "• ", so their lowercase labels never match here.
        fun field(prefix: String): String =
            block.firstOrNull { it.startsWith(prefix) }?.substringAfter(':')?.trim().orEmpty()

        // Bullet lines that parseItem rejects are dropped silently.
        val items = block
            .filter { it.startsWith("• ") }
            .mapNotNull { parseItem(it) }

        return Parsed(
            baseDescription = base,
            bodyType = field("Тип кузова:").ifBlank { state?.optString("bodyType").orEmpty() },
            workType = field("Вид работ:").ifBlank { normalizeWorkType(state?.optString("workType").orEmpty()) },
            carClass = field("Класс автомобиля:").ifBlank { state?.optString("carClass").orEmpty() },
            urgency = field("Срочность:"),
            armature = field("Арматурные работы:").ifBlank {
                // Falls back to state only when the visible line is missing. Zero or negative
                // amounts give an empty string rather than a zero sum.
                state?.optDouble("armatureTotal", 0.0)
                    ?.takeIf { it > 0.0 }
                    ?.let { formatMoney(it) }
                    .orEmpty()
            },
            visit = field("Выезд мастера:").ifBlank {
                state?.optDouble("visitCost", 0.0)
                    ?.takeIf { it > 0.0 }
                    ?.let { formatMoney(it) }
                    .orEmpty()
            },
            total = field("Итог конструктора:").ifBlank {
                state?.optDouble("total", 0.0)
                    ?.takeIf { it > 0.0 }
                    ?.let { formatMoney(it) }
                    .orEmpty()
            },
            items = items
        )
    }

    /**
     * Every line written here starts with a prefix that isConstructorLine accepts, and the closing
     * note goes last. The next constructorBlockEnd scan therefore finds the whole rebuilt block
     * and stops exactly at its end.
     */
    private fun buildVisibleBlockFromState(state: JSONObject): String {
        val items = state.optJSONArray("items") ?: JSONArray()
        // Default 100; values outside 1..1000 are clamped, so 0 becomes 1 and 5000 becomes 1000.
        val priceLevelPercent = state.optInt("priceLevelPercent", 100).coerceIn(1, 1000)
        val baseDamageTotal = state.optDouble("baseDamageTotal", 0.0).coerceAtLeast(0.0)
        val adjustedDamageTotal = state.optDouble("adjustedDamageTotal", 0.0).coerceAtLeast(0.0)
        val armatureTotal = state.optDouble("armatureTotal", 0.0).coerceAtLeast(0.0)
        val visitCost = state.optDouble("visitCost", 0.0).coerceAtLeast(0.0)
        // Negative amounts become 0. The total line is always written, even when the total is 0.
        val total = state.optDouble("total", 0.0).coerceAtLeast(0.0)
        val applyCost = state.optBoolean("applyCost", false)

        val sb = StringBuilder()
        sb.appendLine(HEADER)
        sb.appendLine("Вид работ: ${normalizeWorkType(state.optString("workType"))}")

        val carClass = state.optString("carClass").trim()
        if (carClass.isNotBlank()) {
            sb.appendLine("Класс автомобиля: $carClass")
        }

        sb.appendLine("Уровень стоимости: $priceLevelPercent%")
        if (baseDamageTotal > 0.0) sb.appendLine("Базовая стоимость PDR: ${formatMoney(baseDamageTotal)}")
        if (adjustedDamageTotal > 0.0) sb.appendLine("Стоимость PDR с уровнем: ${formatMoney(adjustedDamageTotal)}")

        if (items.length() == 0) {
            sb.appendLine("Кузовные детали не выбраны")
        } else {
            for (i in 0 until items.length()) {
                val item = items.optJSONObject(i) ?: continue
                sb.appendLine(buildItemLine(item, priceLevelPercent))
            }
        }

        if (armatureTotal > 0.0) {
            sb.appendLine("Арматурные работы: ${formatMoney(armatureTotal)}")
        }
        if (visitCost > 0.0) {
            sb.appendLine("Выезд мастера: ${formatMoney(visitCost)}")
        }
        sb.appendLine("Итог конструктора: ${formatMoney(total)}")
        // Shows "нет" unless applyCost is set and the total is positive.
        sb.appendLine("Включено в стоимость заявки: ${if (applyCost && total > 0.0) formatMoney(total) else "нет"}")
        sb.append("Предварительный расчёт: данные восстановлены из сохранённого состояния Конструктора. Итог можно изменить в заявке.")
        return sb.toString().trim()
    }

    /**
     * Builds "• name — type; piece; piece", the format parseItem splits: the name before the first
     * " — ", then pieces separated by semicolons. The default name and type also apply when the
     * keys are present but blank.
     */
    private fun buildItemLine(item: JSONObject, priceLevelPercent: Int): String {
        val zoneName = item.optString("zoneName", "Повреждение").trim().ifBlank { "Повреждение" }
        val damageType = item.optString("type", "Парковочная").trim().ifBlank { "Парковочная" }
        val height = item.optInt("heightMm", 0).coerceAtLeast(0)
        val width = item.optInt("widthMm", 0).coerceAtLeast(0)
        val size = item.optString("size").trim()
        val quantity = item.optInt("quantity", 1).coerceAtLeast(1)
        val complexity = item.optString("complexity").trim()
        val urgency = item.optString("urgency").trim()
        val material = item.optString("material").trim()
        val paintFinish = item.optString("paintFinish").trim()
        val basePrice = item.optDouble("basePrice", Double.NaN)
        val adjustedPrice = item.optDouble("adjustedPrice", Double.NaN)
        val totalPrice = item.optDouble("totalPrice", Double.NaN)
        // Line breaks in the comment become spaces so the whole item stays on one bullet line that
        // the block scan can recognise.
        val comment = item.optString("comment").replace(Regex("\r\n|[\r\n]"), " ").trim()
        val armature = item.optJSONArray("armatureWorks")

        val parts = mutableListOf<String>()
        parts.add("$zoneName — $damageType")

        // Exact dimensions win only when both are positive. For example, height 30 with width 0
        // falls back to the size text, if there is any.
        if (height > 0 && width > 0) {
            parts.add("$height×$width мм")
        } else if (size.isNotBlank()) {
            parts.add(size)
        }

        // The quantity is always shown for hail damage (type matched ignoring case). Otherwise it
        // is shown only above 1, since it defaults to and is clamped at a minimum of 1.
        if (damageType.equals("Град", true) || quantity > 1) {
            parts.add("количество: $quantity")
        }

        if (complexity.isNotBlank()) parts.add("сложность: $complexity")
        if (urgency.isNotBlank()) parts.add("срочность: $urgency")
        if (material.isNotBlank()) parts.add("материал: $material")
        if (paintFinish.isNotBlank()) parts.add("ЛКП: $paintFinish")
        // The NaN default marks a missing key, so absent prices are left out while an explicit 0
        // is still printed.
        if (basePrice.isFinite() && basePrice >= 0.0) parts.add("базовая стоимость ремонта: ${formatMoney(basePrice)}")
        parts.add("уровень стоимости: $priceLevelPercent%")
        if (adjustedPrice.isFinite() && adjustedPrice >= 0.0) parts.add("стоимость ремонта: ${formatMoney(adjustedPrice)}")

        // Works without a name are skipped. The price appears in parentheses only when it is
        // positive, and parseArmatureWorks later keeps only entries that have a parenthesised
        // price.
        val armatureCodes = mutableListOf<String>()
        if (armature != null) {
            for (i in 0 until armature.length()) {
                val work = armature.optJSONObject(i) ?: continue
                val name = work.optString("name").trim()
                if (name.isNotBlank()) {
                    val price = work.optDouble("price", 0.0).coerceAtLeast(0.0)
                    armatureCodes.add(if (price > 0.0) "$name (${formatMoney(price)})" else name)
                }
            }
        }
        // This piece is always present, with placeholder text when no named work exists.
        parts.add("арматура: ${if (armatureCodes.isEmpty()) "Без арматурных работ" else armatureCodes.joinToString(" + ")}")

        // totalPrice wins when it is valid, then adjustedPrice plus the armature sum, then the
        // armature sum alone. Example: no totalPrice, adjustedPrice 3000, armature prices 500 and
        // -200 gives 3000 + 500 + 0 = 3500.
        val resolvedTotalPrice = when {
            totalPrice.isFinite() && totalPrice >= 0.0 -> totalPrice
            adjustedPrice.isFinite() && adjustedPrice >= 0.0 -> adjustedPrice + armaturePrice(armature)
            else -> armaturePrice(armature)
        }
        parts.add("цена: ${formatMoney(resolvedTotalPrice)}")
        if (comment.isNotBlank()) parts.add("комментарий: $comment")

        return "• ${parts.joinToString("; ")}"
    }

    /**
     * Each price is clamped at 0 before summing, and works with blank names are counted too.
     */
    private fun armaturePrice(armature: JSONArray?): Double {
        if (armature == null) return 0.0
        var sum = 0.0
        for (i in 0 until armature.length()) {
            val work = armature.optJSONObject(i) ?: continue
            sum += work.optDouble("price", 0.0).coerceAtLeast(0.0)
        }
        return sum
    }

    /**
     * Maps known codes to one of two labels, ignoring case. An unknown non-blank value is kept
     * trimmed, and a blank value becomes the workshop label.
     */
    private fun normalizeWorkType(raw: String): String {
        val trimmed = raw.trim()
        return when (trimmed.lowercase()) {
            "on_site", "onsite", "visit", "на выезде" -> "На выезде"
            "в мастерской", "pdr", "workshop", "in_workshop" -> "В мастерской"
            else -> trimmed.ifBlank { "В мастерской" }
        }
    }

    /**
     * The literal "null" counts as absent. Parse failures, including JSON that is not an object,
     * return null instead of throwing.
     */
    private fun parseStateJson(stateJson: String?): JSONObject? {
        val source = stateJson?.trim()?.takeIf { it.isNotBlank() && it != "null" } ?: return null
        return runCatching { JSONObject(source) }.getOrNull()
    }

    /**
     * Uses the first marker line anywhere in the text. Bad Base64 or bad JSON yields null, so
     * callers treat the text as having no state.
     */
    private fun decodeStateFromDescription(description: String): JSONObject? {
        val line = description
            .lineSequence()
            .map { it.trim() }
            .firstOrNull { it.startsWith(STATE_MARKER) }
        val base64 = line?.substringAfter(STATE_MARKER)?.trim()?.takeIf { it.isNotBlank() } ?: return null
        return runCatching {
            val json = String(Base64.getDecoder().decode(base64), Charsets.UTF_8)
            JSONObject(json)
        }.getOrNull()
    }

    /**
     * Same decoding as decodeStateFromDescription, but over block lines that parse has already
     * trimmed.
     */
    private fun decodeState(block: List<String>): JSONObject? {
        val line = block.firstOrNull { it.startsWith(STATE_MARKER) }
        val base64 = line?.substringAfter(STATE_MARKER)?.trim()?.takeIf { it.isNotBlank() } ?: return null
        return runCatching {
            val json = String(Base64.getDecoder().decode(base64), Charsets.UTF_8)
            JSONObject(json)
        }.getOrNull()
    }

    /**
     * Example: an empty items array with total 0 and visitCost 500 still counts as meaningful.
     */
    private fun hasMeaningfulState(state: JSONObject): Boolean {
        val items = state.optJSONArray("items")
        val hasItems = items != null && items.length() > 0
        val total = state.optDouble("total", 0.0)
        val visit = state.optDouble("visitCost", 0.0)
        val armature = state.optDouble("armatureTotal", 0.0)
        return hasItems || total > 0.0 || visit > 0.0 || armature > 0.0
    }

    /**
     * A missing items array returns true, and non-object entries are skipped. Only the presence of
     * the keys is checked, not their values.
     */
    private fun hasCalculatedItemPrices(state: JSONObject): Boolean {
        val items = state.optJSONArray("items") ?: return true
        for (i in 0 until items.length()) {
            val item = items.optJSONObject(i) ?: continue
            if (!item.has("basePrice") || !item.has("adjustedPrice") || !item.has("totalPrice")) {
                return false
            }
        }
        return true
    }

    /**
     * The header is matched ignoring case. Without a header, the text is returned with its markers
     * stripped and the state is not written back into the text.
     */
    private fun insertStateMarker(description: String, state: JSONObject): String {
        val base64 = Base64.getEncoder().encodeToString(state.toString().toByteArray(Charsets.UTF_8))
        val cleaned = stripStateMarker(description)
        val lines = cleaned.lines().toMutableList()
        val headerIndex = lines.indexOfFirst { it.trim().equals(HEADER, ignoreCase = true) }
        if (headerIndex < 0) return cleaned
        // The Base64-encoded JSON state goes on the line right after the header.
        lines.add(headerIndex + 1, STATE_MARKER + base64)
        return lines.joinToString("\n").trim()
    }

    private fun stripStateMarker(description: String): String {
        return description
            .lineSequence()
            .filterNot { it.trim().startsWith(STATE_MARKER) }
            .joinToString("\n")
            .trim()
    }

    /**
     * Without a header, the new block is appended after the existing text. Blank sections are
     * dropped so the joins add no empty lines, while blank lines inside before and after are kept.
     */
    private fun replaceConstructorBlock(description: String, newBlock: String): String {
        val cleaned = stripStateMarker(description)
        val lines = cleaned.lines()
        val headerIndex = lines.indexOfFirst { it.trim().equals(HEADER, ignoreCase = true) }
        if (headerIndex < 0) {
            return listOf(cleaned.trim(), newBlock.trim()).filter { it.isNotBlank() }.joinToString("\n")
        }
        val blockEnd = constructorBlockEnd(lines, headerIndex)
        val before = lines.take(headerIndex).joinToString("\n").trim()
        val after = lines.drop(blockEnd + 1).joinToString("\n").trim()
        return listOf(before, newBlock.trim(), after).filter { it.isNotBlank() }.joinToString("\n")
    }

    /**
     * Without a header, the result is the text with only its marker lines removed.
     */
    private fun removeConstructorBlock(description: String): String {
        val cleaned = stripStateMarker(description)
        val lines = cleaned.lines()
        val headerIndex = lines.indexOfFirst { it.trim().equals(HEADER, ignoreCase = true) }
        if (headerIndex < 0) return cleaned
        val blockEnd = constructorBlockEnd(lines, headerIndex)
        val before = lines.take(headerIndex)
        val after = lines.drop(blockEnd + 1)
        return (before + after).joinToString("\n").trim()
    }

    /**
     * Blank lines count as block lines, so the scan passes through them. Any line starting with
     * one of these prefixes, or containing one of the note phrases, is also taken into the block.
     */
    private fun isConstructorLine(line: String): Boolean {
        val trimmed = line.trim()
        return trimmed.isBlank() ||
            trimmed.equals(HEADER, ignoreCase = true) ||
            trimmed.startsWith(STATE_MARKER) ||
            trimmed.startsWith("• ") ||
            trimmed.startsWith("Тип кузова:") ||
            trimmed.startsWith("Вид работ:") ||
            trimmed.startsWith("Класс автомобиля:") ||
            trimmed.startsWith("Срочность:") ||
            trimmed.startsWith("Уровень стоимости:") ||
            trimmed.startsWith("Базовая стоимость PDR:") ||
            trimmed.startsWith("Стоимость PDR с уровнем:") ||
            trimmed.startsWith("Кузовные детали не выбраны") ||
            trimmed.startsWith("Арматурные работы:") ||
            trimmed.startsWith("Выезд мастера:") ||
            trimmed.startsWith("Итог конструктора:") ||
            trimmed.startsWith("Включено в стоимость заявки:") ||
            trimmed.startsWith("Предварительный расчёт:") ||
            trimmed.contains("Предварительный расчёт по базовой формуле") ||
            trimmed.contains("Предварительный расчёт по таблице расценок и параметров повреждений") ||
            trimmed.contains("Предварительная оценка. Параметры и стоимость требуют подтверждения мастером")
    }

    /**
     * Returns the index of the last accepted line, or headerIndex when no line follows. A closing
     * note line is included and then stops the scan, so later text stays outside even if it starts
     * with a block prefix. Example: header, a work-type line, a blank line, then plain text gives
     * an end of 2.
     */
    private fun constructorBlockEnd(lines: List<String>, headerIndex: Int): Int {
        var end = headerIndex
        for (index in (headerIndex + 1) until lines.size) {
            if (!isConstructorLine(lines[index])) break
            end = index
            val trimmed = lines[index].trim()
            if (trimmed.startsWith("Предварительный расчёт:") ||
                trimmed.contains("Предварительный расчёт по базовой формуле") ||
                trimmed.contains("Предварительный расчёт по таблице расценок и параметров повреждений") ||
                trimmed.contains("Предварительная оценка. Параметры и стоимость требуют подтверждения мастером")
            ) {
                break
            }
        }
        return end
    }

    /**
     * Negative values become 0. The value is rounded to a whole number (HALF_UP in
     * java.util.Formatter) and grouped using the ru-RU locale separator, so 1234.5 shows as 1 235
     * followed by the ruble sign.
     */
    private fun formatMoney(value: Double): String {
        return String.format(Locale.forLanguageTag("ru-RU"), "%,.0f ₽", value.coerceAtLeast(0.0))
    }

    /**
     * Splits at the first " — ". A separator at position 0, or no separator at all, rejects the
     * line.
     */
    private fun parseItem(line: String): Item? {
        val text = line.removePrefix("• ").trim()
        val dash = text.indexOf(" — ")
        if (dash <= 0) return null

        val name = text.substring(0, dash).trim()
        val rawDetails = text.substring(dash + " — ".length).trim()
        if (name.isBlank()) return null

        // The comment is cut off before splitting on semicolons so any semicolons inside it stay
        // intact. substring(commentStart + 1) drops the leading semicolon, leaving a
        // "комментарий:" piece for the loop.
        val commentStart = rawDetails.indexOf("; комментарий:", ignoreCase = true)
        val pieces = (if (commentStart >= 0) rawDetails.substring(0, commentStart) else rawDetails)
            .split(';').map { it.trim() }.filter { it.isNotBlank() } +
            (if (commentStart >= 0) listOf(rawDetails.substring(commentStart + 1).trim()) else emptyList())
        // The first piece is the damage type. The second becomes the size only when it has no
        // known label: for example, "Град; количество: 5" gives an empty size and sends the
        // quantity piece to the loop.
        val damageType = pieces.getOrNull(0).orEmpty()
        val sizePiece = pieces.getOrNull(1)?.takeIf { piece ->
            itemFieldPrefixes.none { piece.startsWith(it, ignoreCase = true) }
        }
        val size = sizePiece.orEmpty()
        var quantity = 1
        var access = ""
        var repairPrice = ""
        var armature = ""
        var price = ""
        var comment = ""
        val flags = mutableListOf<String>()

        // Skips the pieces already used as type and size so they are not added to flags again.
        pieces.drop(if (sizePiece != null) 2 else 1).forEach { piece ->
            when {
                piece.startsWith("количество:", ignoreCase = true) -> {
                    // A non-numeric quantity becomes 1, and values below 1 are clamped to 1.
                    quantity = piece.substringAfter(':').trim().toIntOrNull()?.coerceAtLeast(1) ?: 1
                }
                piece.startsWith("доступ:", ignoreCase = true) -> access = piece.substringAfter(':').trim()
                // The base-price piece starts with "базовая" and does not match this label, so it
                // ends up in flags.
                piece.startsWith("стоимость ремонта:", ignoreCase = true) -> repairPrice = piece.substringAfter(':').trim()
                piece.startsWith("арматура:", ignoreCase = true) -> armature = piece.substringAfter(':').trim()
                piece.startsWith("цена:", ignoreCase = true) -> price = piece.substringAfter(':').trim()
                piece.startsWith("комментарий:", ignoreCase = true) -> comment = piece.substringAfter(':').trim()
                else -> flags.add(piece)
            }
        }

        return Item(
            name = name,
            damageType = damageType,
            size = size,
            quantity = quantity,
            access = access,
            flags = flags,
            repairPrice = repairPrice,
            armatureWorks = parseArmatureWorks(armature),
            price = price,
            comment = comment,
            rawDetails = rawDetails
        )
    }

    /**
     * Splits on " + " and keeps a chunk only when its last " (" comes before its last ")".
     * Example: "A (500 ₽) + B" gives only A with price "500 ₽".
     */
    private fun parseArmatureWorks(value: String): List<ArmatureWork> {
        if (value.isBlank() || value.startsWith("Без арматурных", ignoreCase = true)) return emptyList()
        return value.split(" + ").mapNotNull { chunk ->
            val trimmed = chunk.trim()
            val priceOpen = trimmed.lastIndexOf(" (")
            val priceClose = trimmed.lastIndexOf(')')
            if (priceOpen <= 0 || priceClose <= priceOpen) {
                return@mapNotNull null
            }
            ArmatureWork(
                name = trimmed.substring(0, priceOpen).trim(),
                price = trimmed.substring(priceOpen + 2, priceClose).trim()
            ).takeIf { it.name.isNotBlank() && it.price.isNotBlank() }
        }
    }

    /**
     * Keeps only known zone ids, collapsing duplicates in first-seen order. Blank or unknown input
     * gives an empty set.
     */
    fun selectedIds(raw: String): Set<String> {
        return raw
            .split(',')
            .map { it.trim() }
            .filter { it in knownZoneIds }
            .toSet()
    }
}
