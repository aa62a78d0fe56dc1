package com.garrofen.ui.newrequest

import android.util.Base64
import androidx.fragment.app.Fragment
import java.util.LinkedHashMap

class DamageSchemeFragment : Fragment() {

    private val details = LinkedHashMap<String, DamageDetail>()
    internal val detailZoneIds = LinkedHashMap<String, String>()

    /**
     * Only digits after the first colon count, so "цена: 1 500" gives 1500. No colon, no digits or
     * an Int overflow gives 0.
     */
    private fun parseMoney(value: String): Int {
        return value.substringAfter(':', "")
            .filter { it.isDigit() }
            .toIntOrNull()
            ?.coerceAtLeast(0)
            ?: 0
    }

    // Each selection is stored as "id~price~base64(name)", selections separated by commas.
    private fun encodeArmatureSelections(selections: List<ArmatureSelection>): String {
        // URL-safe Base64 output never contains ",", "~" or "|", so any name survives both
        // separator levels.
        return selections.joinToString(",") { selection ->
            val safeName = Base64.encodeToString(
                selection.name.toByteArray(Charsets.UTF_8),
                Base64.NO_WRAP or Base64.URL_SAFE
            )
            "${selection.id}~${selection.price}~$safeName"
        }
    }

    private fun decodeArmatureSelections(raw: String): List<ArmatureSelection> {
        return raw.split(',').mapNotNull { token ->
            val parts = token.split('~', limit = 3)
            // limit = 3 keeps everything after the second "~" as the name. Shorter tokens are
            // dropped, including the lone empty token an empty string splits into.
            if (parts.size < 3) return@mapNotNull null
            // A name that fails to decode or is blank drops the token. A bad price becomes 0.
            val name = runCatching {
                String(Base64.decode(parts[2], Base64.NO_WRAP or Base64.URL_SAFE), Charsets.UTF_8)
            }.getOrDefault("")
            if (name.isBlank()) return@mapNotNull null
            ArmatureSelection(
                id = parts[0],
                name = name,
                price = parts[1].toIntOrNull()?.coerceAtLeast(0) ?: 0
            )
        }.toMutableList()
    }

    // Reads entries of the form "name (price)" joined by " + " from the armature block of the payload.
    private fun parseArmatureFromPayload(payload: String): List<ArmatureSelection> {
        val block = payload.substringAfter("арматура:", "")
            .substringBefore("; цена:")
            .trim()
        if (block.isBlank() || block.equals("Без арматурных работ", ignoreCase = true)) return emptyList()

        return block.split(" + ").mapNotNull { encoded ->
            val name = encoded.substringBeforeLast("(").trim()
            val price = encoded.substringAfterLast("(", "")
                .substringBeforeLast(")", "")
                .filter { it.isDigit() }
                .toIntOrNull()
                ?.coerceAtLeast(0)
                ?: 0
            if (name.isBlank()) return@mapNotNull null
            // Equal names map to one id, for example "Снятие фары" becomes "снятие_фары".
            ArmatureSelection(
                id = name.lowercase().replace(" ", "_"),
                name = name,
                price = price
            )
        }
    }

    private fun serializeDetails(): List<String> {
        return allDamageItemIdsInDisplayOrder().mapNotNull { id ->
            val zoneId = detailZoneIds[id] ?: return@mapNotNull null
            val detail = details[id] ?: return@mapNotNull null
            // Fields are positional after the "v2" tag and joined by "|", so reordering shifts
            // every later index. Pipes in the comment become spaces to keep the field count fixed.
            listOf(
                "v2",
                id,
                zoneId,
                detail.type,
                detail.size,
                detail.heightMm.toString(),
                detail.widthMm.toString(),
                detail.quantity.toString(),
                detail.access,
                detail.onEdge.toString(),
                detail.aluminum.toString(),
                detail.glue.toString(),
                detail.paintRisk.toString(),
                encodeArmatureSelections(detail.armatureWorks),
                detail.comment.replace("|", " "),
                normalizeComplexity(detail),
                normalizeMaterial(detail),
                normalizePaintFinish(detail.paintFinish),
                normalizeItemUrgency(detail.itemUrgency),
                normalizeShapeOverrideLabel(detail.shapeOverride)
            ).joinToString("|")
        }
    }

    companion object
}
