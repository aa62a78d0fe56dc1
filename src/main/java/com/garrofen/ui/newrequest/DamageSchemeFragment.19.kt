package com.garrofen.ui.newrequest

import androidx.fragment.app.Fragment
import com.garrofen.databinding.FragmentDamageSchemeBinding

class DamageSchemeFragment : Fragment() {
    companion object {
        val DAMAGE_TYPES = listOf("Парковочная", "Град")
        val DAMAGE_SIZES = DamageConstructorPricing.sizeOptions
    }

    private var _binding: FragmentDamageSchemeBinding? = null

    private val selectedTopIds = linkedSetOf<String>()
    private val selectedSideIds = linkedSetOf<String>()

    // Damage details keyed by item id; detailZoneIds maps each item id to its zone id.
    private val details = linkedMapOf<String, DamageDetail>()
    internal val detailZoneIds = linkedMapOf<String, String>()

    data class ArmatureSelection(
        val id: String,
        val name: String,
        val price: Int
    )

    private fun normalizeDamageItems() {
        // Drop zone links whose damage item is gone, then give unlinked items a zone by reading
        // the item id itself as a zone id. Items whose id maps to no zone stay unlinked.
        detailZoneIds.keys.retainAll(details.keys)
        details.keys.filterNot { detailZoneIds.containsKey(it) }.forEach { id ->
            canonicalZoneId(id)?.let { detailZoneIds[id] = it }
        }

        // Pruning runs before selections are rebuilt so that items in unsupported zones do not
        // re-select their zone. Such items are removed from both maps.
        val supportedZoneIds = supportedConstructorZoneIds()
        detailZoneIds.filter { (_, zone) ->
            zone !in supportedZoneIds
        }.keys.toList().forEach { id ->
            detailZoneIds.remove(id)
            details.remove(id)
        }

        // Afterwards every selected zone has a detail and every linked zone is selected.
        allSelectedIdSet().forEach { ensureLegacyDetailForZone(it) }
        detailZoneIds.values.forEach { addZoneSelection(it) }
    }

    private fun allDamageItemIdsForZone(zoneId: String): List<String> =
        details.keys.filter { detailZoneIds[it] == zoneId }

    private fun allDamageItemIdsInDisplayOrder(): List<String> {
        val ordered = allIdsInDisplayOrder().flatMap { allDamageItemIdsForZone(it) }
        val organized = ordered.toSet()
        // Items with no zone link are appended at the end in insertion order.
        val remaining = details.keys.filterNot { it in organized }
        return ordered + remaining
    }

    // Maps legacy side-view zone ids onto the corresponding top-view zone ids.
    private fun canonicalZoneId(rawId: String?): String? {
        // A null or blank id gives null. Top-view ids pass through unchanged and unknown ids give
        // null.
        val id = rawId?.trim().orEmpty()
        if (id.isBlank()) {
            return null
        }
        return when {
            id in CarSchemeSvgView.topZoneDefinitions.map { it.id }.toSet() -> id
            id == "side_bumper_f" -> "bumper_f"
            // Side-view parts map to the left-side zones. The windshield maps to the hood and the
            // rear window to the trunk.
            id == "side_fender_f" -> "fender_fl"
            id == "side_door_f" -> "door_fl"
            id == "side_door_r" -> "door_rl"
            id == "side_fender_r" -> "fender_rl"
            id == "side_bumper_r" -> "bumper_r"
            id == "side_sill" -> "sill_l"
            id == "side_hood" -> "hood"
            id == "side_roof" -> "roof"
            id == "side_rear_window" -> "trunk"
            id == "side_windshield" -> "hood"
            id == "side_trunk" -> "trunk"
            else -> null
        }
    }

    private fun allSelectedIdSet(): Set<String> = selectedTopIds + selectedSideIds

    private fun allIdsInDisplayOrder(): List<String> {
        val selected = allSelectedIdSet()
        return allZoneDefinitions()
            .map { it.id }
            .filter { it in selected }
            .let { ordered -> ordered + selected.filter { it !in ordered }.sorted() }
    }

    private fun allZoneDefinitions(): List<CarSchemeSvgView.ZoneDef> = CarSchemeSvgView.topZoneDefinitions + CarSchemeSvgView.sideZoneDefinitions

    private fun defaultZoneName(zoneId: String): String =
        allZoneDefinitions().find { it.id == zoneId }?.displayName?.replace("\n", " ") ?: zoneId

    private fun zoneName(zoneId: String): String = when (zoneId) {
        "bumper_f" -> "Передний бампер"
        "bumper_r" -> "Задний бампер"
        "sill_l" -> "Левый порог"
        "sill_r" -> "Правый порог"
        "hood" -> "Капот"
        "roof" -> "Крыша"
        "trunk" -> "Крышка багажника"
        "door_fl" -> "Передняя левая дверь"
        "door_fr" -> "Передняя правая дверь"
        "door_rl" -> "Задняя левая дверь"
        "door_rr" -> "Задняя правая дверь"
        "fender_fl" -> "Переднее левое крыло"
        "fender_fr" -> "Переднее правое крыло"
        "fender_rl" -> "Заднее левое крыло"
        "fender_rr" -> "Заднее правое крыло"
        "pillar_cl" -> "Левая стойка"
        "pillar_cr" -> "Правая стойка"
        "pillar_fl" -> "Передняя левая стойка"
        "pillar_fr" -> "Передняя правая стойка"
        "pillar_rl" -> "Задняя левая стойка"
        "pillar_rr" -> "Задняя правая стойка"
        else -> defaultZoneName(zoneId)
    }

    override fun onDestroyView() {
        // Listeners are detached while the binding is still reachable, so that no tap or view
        // change arrives after it is cleared.
        _binding?.damageCarTurntable?.setOnViewChanged(null)
        _binding?.damageCarTurntable?.setOnZoneTapped(null)

        super.onDestroyView()
        _binding = null
    }

}
