package com.garrofen.ui.newrequest

import androidx.fragment.app.Fragment

class DamageSchemeFragment : Fragment() {

    companion object {
        private val materialOptions = listOf("Сталь", "Алюминий")
    }

    /**
     * Returns an empty string when nothing matches, which normalizeComplexity treats as "no
     * explicit value". Spellings with and without ё are both accepted.
     */
    private fun normalizeComplexityValue(value: String): String = when {
        value.trim().equals("Лёгкая — Плавная деформация", ignoreCase = true) ||
            value.trim().startsWith("Лёгкая", ignoreCase = true) ||
            value.trim().startsWith("Легкая", ignoreCase = true) -> "Лёгкая — Плавная деформация"

        value.trim().equals("Средняя — Выраженная деформация", ignoreCase = true) ||
            value.trim().startsWith("Средняя", ignoreCase = true) -> "Средняя — Выраженная деформация"

        value.trim().equals("Высокая — Острый центр / залом", ignoreCase = true) ||
            value.trim().startsWith("Высокая", ignoreCase = true) -> "Высокая — Острый центр / залом"

        value.trim().equals("Очень высокая — Сложная геометрия / доступ", ignoreCase = true) ||
            value.trim().startsWith("Очень высокая", ignoreCase = true) ||
            value.trim().startsWith("Очень сложно", ignoreCase = true) ||
            value.trim().startsWith("Очень сложная", ignoreCase = true) -> "Очень высокая — Сложная геометрия / доступ"

        else -> ""
    }

    private fun normalizeComplexity(detail: DamageDetail): String {
        val explicit = normalizeComplexityValue(detail.complexity)
        if (explicit.isNotBlank()) return explicit
        return when {
            // An explicit complexity always wins. Otherwise an edge dent outranks difficult
            // access, so onEdge with "Сложный" access gives "Средняя".
            detail.onEdge -> "Средняя — Выраженная деформация"
            DamageConstructorPricing.normalizeAccess(detail.access) == "Сложный" -> "Высокая — Острый центр / залом"
            else -> "Лёгкая — Плавная деформация"
        }
    }

    /**
     * A material outside materialOptions falls back to the aluminum flag.
     */
    private fun normalizeMaterial(detail: DamageDetail): String = when (detail.material) {
        in materialOptions -> detail.material
        else -> if (detail.aluminum) "Алюминий" else "Сталь"
    }

    /**
     * Unknown or blank finishes default to gloss. Both spellings of the film finish are stored in
     * the ё form.
     */
    private fun normalizePaintFinish(value: String): String =
        when (value.trim()) {
            "В плёнке", "В пленке" -> "В плёнке"
            "Матовый" -> "Матовый"
            else -> "Глянец"
        }

    /**
     * Only an exact match after trimming keeps the urgent label, since the comparison is
     * case-sensitive. Anything else, blank included, becomes the standard term.
     */
    private fun normalizeItemUrgency(value: String): String =
        if (value.trim() == "Срочная (в день обращения)") "Срочная (в день обращения)" else "Стандарт (1–2 дня)"
}
