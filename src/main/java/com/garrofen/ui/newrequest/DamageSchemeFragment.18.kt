package com.garrofen.ui.newrequest

import androidx.fragment.app.Fragment

class DamageSchemeFragment : Fragment() {

    /**
     * Linked sets keep zones in selection order and ignore repeats. A zone with several items is
     * listed once.
     */
    private val selectedTopIds = linkedSetOf<String>()
    private val selectedSideIds = linkedSetOf<String>()
    /**
     * Keyed by item id. Every key here has a matching key in detailZoneIds, which gives the item's
     * zone.
     */
    private val details = linkedMapOf<String, DamageDetail>()
    private val detailZoneIds = linkedMapOf<String, String>()

    // Rows are '|'-separated. "v2" rows carry their own item id; older formats use the zone id as item id.
    private fun restoreDetails(rows: List<String>) {
        rows.forEach { row ->
            val parts = row.split('|')
            if (parts.isEmpty()) return@forEach

            // Formats are tried from the widest row down, so order matters. A row starting with
            // "v2" but holding fewer than 19 fields falls through to the untagged size checks
            // below.
            if (parts.firstOrNull() == "v2" && parts.size >= 19) {
                // A blank stored id gets a fresh UUID. uniqueDamageItemId can still replace it if
                // that id is already taken.
                val itemId = parts[1].trim().ifBlank { java.util.UUID.randomUUID().toString() }
                val zoneId = canonicalZoneId(parts[2]) ?: return@forEach
                DamageDetail(
                    type = normalizeDamageType(parts[3]),
                    size = if (normalizeDamageType(parts[3]) == "Град") normalizeHailSize(parts[4]) else parts[4],
                    areaHundredths = parts[5].toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    edgeMeters = parts[6].toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    shapeOverride = if (parts.size >= 20) normalizeShapeOverrideLabel(parts[19]) else "Авто",
                    count = parts[7].toIntOrNull()?.coerceIn(1, 999) ?: 1,
                    complexity = parts[15]
                        .let(::normalizeComplexityValue)
                        .ifBlank { "Лёгкая — Плавная деформация" },
                    material = parts[16].let { raw -> materialOptions.firstOrNull { it == raw } ?: "Сталь" },
                    paintFinish = normalizePaintFinish(parts[17]),
                    itemUrgency = normalizeItemUrgency(parts[18]),
                    access = DamageConstructorPricing.normalizeAccess(parts[8]),
                    onEdge = parts[9].toBoolean(),
                    aluminum = parts[10].toBoolean(),
                    door = parts[11].toBoolean(),
                    paint = parts[12].toBoolean(),
                    selectedArmatures = decodeArmatureSelections(parts[13]),
                    notes = parts[14]
                ).also { parsed ->
                    createDamageItem(
                        preferredZoneWhenEmpty = zoneId,
                        detail = parsed,
                        preferredItemId = itemId
                    )
                }
                return@forEach
            }

            // Untagged 17+ field rows have the zone at index 0 and reuse it as the item id. Here
            // notes is the single field at index 12, so it is not rejoined.
            if (parts.size >= 17) {
                val zoneWhenEmpty = canonicalZoneId(parts[0]) ?: return@forEach
                DamageDetail(
                    type = normalizeDamageType(parts[1]),
                    size = if (normalizeDamageType(parts[1]) == "Град") normalizeHailSize(parts[2]) else parts[2],
                    areaHundredths = parts[3].toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    edgeMeters = parts[4].toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    shapeOverride = if (parts.size >= 18) normalizeShapeOverrideLabel(parts[17]) else "Авто",
                    count = parts[5].toIntOrNull()?.coerceIn(1, 999) ?: 1,
                    complexity = parts[13]
                        .let(::normalizeComplexityValue)
                        .ifBlank { "Лёгкая — Плавная деформация" },
                    material = parts[14].let { raw -> materialOptions.firstOrNull { it == raw } ?: "Сталь" },
                    paintFinish = normalizePaintFinish(parts[15]),
                    itemUrgency = normalizeItemUrgency(parts[16]),
                    access = DamageConstructorPricing.normalizeAccess(parts[6]),
                    onEdge = parts[7].toBoolean(),
                    aluminum = parts[8].toBoolean(),
                    door = parts[9].toBoolean(),
                    paint = parts[10].toBoolean(),
                    selectedArmatures = decodeArmatureSelections(parts[11]),
                    notes = parts[12]
                ).also { parsed ->
                    createDamageItem(
                        preferredZoneWhenEmpty = zoneWhenEmpty,
                        detail = parsed,
                        preferredItemId = zoneWhenEmpty
                    )
                }
                return@forEach
            }

            // 13–16 field rows predate complexity, material, finish and urgency. Notes run to the
            // end of the row, so '|' inside notes is rejoined.
            if (parts.size >= 13) {
                val zoneWhenEmpty = canonicalZoneId(parts[0]) ?: return@forEach
                val oldType = parts[1]
                val oldAccess = DamageConstructorPricing.normalizeAccess(parts[6])
                val oldOnEdge = parts[7].toBoolean()
                val oldAluminum = parts[8].toBoolean()
                // An edge dent wins over everything else. Otherwise hard access, or a type
                // containing "Залом" or "Растяжение", counts as high complexity. For example,
                // onEdge=true with access "Сложный" gives "Средняя".
                val oldComplexity = if (oldOnEdge) {
                    "Средняя — Выраженная деформация"
                } else if (oldAccess == "Сложный" ||
                    oldType.contains("Залом", ignoreCase = true) ||
                    oldType.contains("Растяжение", ignoreCase = true)
                ) {
                    "Высокая — Острый центр / залом"
                } else {
                    "Лёгкая — Плавная деформация"
                }
                DamageDetail(
                    type = normalizeDamageType(oldType),
                    size = if (oldType == "Град") normalizeHailSize(parts[2]) else parts[2],
                    areaHundredths = parts[3].toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    edgeMeters = parts[4].toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    count = parts[5].toIntOrNull()?.coerceIn(1, 999) ?: 1,
                    complexity = oldComplexity,
                    material = if (oldAluminum) "Алюминий" else "Сталь",
                    paintFinish = "Глянец",
                    itemUrgency = "Стандарт (1–2 дня)",
                    access = oldAccess,
                    onEdge = oldOnEdge,
                    aluminum = oldAluminum,
                    door = parts[9].toBoolean(),
                    paint = parts[10].toBoolean(),
                    selectedArmatures = decodeArmatureSelections(parts[11]),
                    notes = parts.drop(12).joinToString("|")
                ).also { parsed ->
                    createDamageItem(
                        preferredZoneWhenEmpty = zoneWhenEmpty,
                        detail = parsed,
                        preferredItemId = zoneWhenEmpty
                    )
                }
                return@forEach
            }

            // Rows under 9 fields cannot fill the oldest layout and are dropped.
            if (parts.size < 9) return@forEach
            val zoneWhenEmpty = canonicalZoneId(parts[0]) ?: return@forEach

            // The oldest layouts differ at index 4. A literal "true"/"false" there means it is
            // onEdge, and index 5 is a boolean mapped to "Сложный"/"Лёгкий". Any other value means
            // index 4 holds the access label.
            val isNewFormat = parts[4] == "true" || parts[4] == "false"
            val detail = if (isNewFormat) {
                val type = normalizeDamageType(parts[1])
                DamageDetail(
                    type = type,
                    size = DamageConstructorPricing.normalizeSize(parts[2]),
                    count = parts[3].toIntOrNull()?.coerceIn(1, 999) ?: 1,
                    access = if (parts[5].toBoolean()) "Сложный" else "Лёгкий",
                    onEdge = parts[4].toBoolean(),
                    aluminum = false,
                    door = parts[6].toBoolean(),
                    paint = parts[7].toBoolean(),
                    notes = parts.drop(8).joinToString("|")
                )
            } else if (parts.size >= 10) {
                // Ten or more fields in the access-label layout include an aluminum column at
                // index 6. Nine fields have none, and aluminum is false.
                val type = normalizeDamageType(parts[1])
                DamageDetail(
                    type = type,
                    size = DamageConstructorPricing.normalizeSize(parts[2]),
                    count = parts[3].toIntOrNull()?.coerceIn(1, 999) ?: 1,
                    access = DamageConstructorPricing.normalizeAccess(parts[4]),
                    onEdge = parts[5].toBoolean(),
                    aluminum = parts[6].toBoolean(),
                    door = parts[7].toBoolean(),
                    paint = parts[8].toBoolean(),
                    notes = parts.drop(9).joinToString("|")
                )
            } else {
                DamageDetail(
                    type = normalizeDamageType(parts[1]),
                    size = DamageConstructorPricing.normalizeSize(parts[2]),
                    count = parts[3].toIntOrNull()?.coerceIn(1, 999) ?: 1,
                    access = DamageConstructorPricing.normalizeAccess(parts[4]),
                    onEdge = parts[5].toBoolean(),
                    aluminum = false,
                    door = parts[6].toBoolean(),
                    paint = parts[7].toBoolean(),
                    notes = parts.drop(8).joinToString("|")
                )
            }.also { parsed ->
                parsed.complexity = if (parsed.onEdge) {
                    "Средняя — Выраженная деформация"
                } else if (DamageConstructorPricing.normalizeAccess(parsed.access) == "Сложный" ||
                    parts[1].contains("Залом", ignoreCase = true) ||
                    parts[1].contains("Растяжение", ignoreCase = true)
                ) {
                    "Высокая — Острый центр / залом"
                } else {
                    "Лёгкая — Плавная деформация"
                }
                // Fields missing from the oldest layouts are derived. Material follows the
                // aluminum flag, and finish and urgency use the defaults. Complexity follows the
                // same rule as the 13-field format.
                parsed.material = if (parsed.aluminum) "Алюминий" else "Сталь"
                parsed.paintFinish = "Глянец"
                parsed.itemUrgency = "Стандарт (1–2 дня)"
            }

            createDamageItem(
                preferredZoneWhenEmpty = zoneWhenEmpty,
                detail = detail,
                preferredItemId = zoneWhenEmpty
            )
        }
    }

    /**
     * Ids must be unique across both maps. A preferred id is used only if it is non-blank after
     * trimming and not already a key. Otherwise UUIDs are drawn until one is free. For example,
     * two legacy rows for "hood" give "hood" and then a random UUID.
     */
    private fun uniqueDamageItemId(preferred: String? = null): String {
        val cleanPreferred = preferred?.trim().orEmpty()
        if (cleanPreferred.isNotBlank() && !details.containsKey(cleanPreferred) && !detailZoneIds.containsKey(cleanPreferred)) {
            return cleanPreferred
        }
        var id: String
        do {
            id = java.util.UUID.randomUUID().toString()
        } while (details.containsKey(id) || detailZoneIds.containsKey(id))
        return id
    }

    private fun addZoneSelection(zoneId: String) {
        if (zoneId in TOP_ZONE_IDS) selectedTopIds += zoneId else selectedSideIds += zoneId
    }

    /**
     * The id is chosen before the detail is inserted, so it cannot collide with itself. The zone
     * is also marked selected.
     */
    private fun createDamageItem(
        preferredZoneWhenEmpty: String,
        detail: DamageDetail = DamageDetail(shapeOverride = "Авто"),
        preferredItemId: String? = null
    ): String {
        // If the id has no canonical form, the raw value is kept, so the item is still stored
        // under some zone.
        val preferredZone = canonicalZoneId(preferredZoneWhenEmpty) ?: preferredZoneWhenEmpty
        val itemId = uniqueDamageItemId(preferredItemId)
        details[itemId] = detail
        detailZoneIds[itemId] = preferredZone
        addZoneSelection(preferredZone)
        return itemId
    }

    /**
     * Adds an empty item only when no item maps to this zone. The zone id is offered as the item
     * id, and a UUID is used if that id is taken.
     */
    private fun ensureLegacyDetailForZone(zoneId: String) {
        val hasDetail = detailZoneIds.values.any { it == zoneId }
        if (!hasDetail) {
            createDamageItem(zoneId, DamageDetail(), zoneId)
        }
    }

    companion object {
        /**
         * Zones outside this set are counted as side zones.
         */
        private val TOP_ZONE_IDS = setOf("roof", "hood", "trunk")
        private val materialOptions = listOf("Сталь", "Алюминий")
    }
}
