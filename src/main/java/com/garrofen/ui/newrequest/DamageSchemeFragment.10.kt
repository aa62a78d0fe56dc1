package com.garrofen.ui.newrequest

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID

// This file shows one part of the DamageSchemeFragment class. It holds the selection and detail
// fields, the armature catalog editor that rebuilds its rows, and the removal of a damage item.
// Members used here but declared in other parts of the class:
//   private fun updateSchemePreview(notify: Boolean)
//   private fun renderSelectedParts()
//   private fun showDetailDialog(itemId: String, zoneId: String, removeOnCancel: Boolean = false)
//   class DamageDetail
class DamageSchemeFragment : Fragment() {
    private val selectedTopIds = LinkedHashSet<String>()
    private val selectedSideIds = LinkedHashSet<String>()
    private val details = LinkedHashMap<String, DamageDetail>()
    private val detailZoneIds = LinkedHashMap<String, String>()

    private fun rebuildArmatureCatalogEditor(
        container: LinearLayout,
        works: MutableList<DamageConstructorSettings.ArmatureWork>,
        scheme: DamageSchemeFragment,
    ) {
        // Clear old rows so a rebuild does not duplicate them.
        container.removeAllViews()
        works.forEachIndexed { index, work ->
            val rowLayout = LinearLayout(scheme.requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(0, 8, 0, 8)
            }
            val nameInput = EditText(scheme.requireContext()).apply {
                hint = "Название работы"
                setText(work.name)
                // The first work is fixed: its fields are locked and its remove button is hidden.
                isEnabled = index != 0
                tag = "name"
            }
            val priceInput = EditText(scheme.requireContext()).apply {
                hint = "Цена, ₽"
                inputType = InputType.TYPE_CLASS_NUMBER
                setText(work.price.toString())
                isEnabled = index != 0
                tag = "price"
            }
            val removeButton = MaterialButton(scheme.requireContext()).apply {
                text = "Удалить"
                isEnabled = index != 0
                visibility = if (index == 0) View.GONE else View.VISIBLE
                setOnClickListener {
                    works.removeAt(index)
                    rebuildArmatureCatalogEditor(container, works, scheme)
                }
            }
            rowLayout.addView(nameInput)
            rowLayout.addView(priceInput)
            rowLayout.addView(removeButton)
            rowLayout.tag = index
            container.addView(rowLayout)
        }
        val addButton = MaterialButton(scheme.requireContext()).apply {
            text = "Добавить работу"
            setOnClickListener {
                // Copy the typed text back into works first, because the rebuild recreates every
                // row from the list and would otherwise drop unsaved edits.
                scheme.syncArmatureRows(container, works)
                works += DamageConstructorSettings.ArmatureWork(UUID.randomUUID().toString(), "Новая работа", 0)
                rebuildArmatureCatalogEditor(container, works, scheme)
            }
        }
        container.addView(addButton)
    }

    private fun syncArmatureRows(container: LinearLayout, works: MutableList<DamageConstructorSettings.ArmatureWork>) {
        var editIndex = 0
        for (childIndex in 0 until container.childCount) {
            // Only row layouts count; the trailing add button is not a LinearLayout and is
            // skipped, so editIndex follows the order of works.
            val row = container.getChildAt(childIndex) as? LinearLayout ?: continue
            if (editIndex >= works.size) break
            val nameInput = (0 until row.childCount).map { row.getChildAt(it) }
                .filterIsInstance<EditText>().firstOrNull { it.tag == "name" }
            val priceInput = (0 until row.childCount).map { row.getChildAt(it) }
                .filterIsInstance<EditText>().firstOrNull { it.tag == "price" }
            if (nameInput == null || priceInput == null) continue
            val defaultWork = works[editIndex]
            // A blank name keeps the current name rather than saving an empty one.
            val workName = nameInput.text.toString().trim().ifBlank { defaultWork.name }
            // Non-numeric or empty input becomes 0 and negatives are clamped, so "-5", "abc" and
            // "" all give price 0.
            val workPrice = priceInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
            works[editIndex] = defaultWork.copy(name = workName, price = workPrice)
            editIndex += 1
        }
    }

    private fun removeDamageItem(itemId: String) {
        // Unknown item ids return early without touching the selection or the view.
        val zoneId = detailZoneIds.remove(itemId) ?: return
        details.remove(itemId)
        // Several items can share a zone, so the zone stays selected until no remaining item
        // points to it.
        if (detailZoneIds.values.none { it == zoneId }) {
            selectedTopIds.remove(zoneId)
            selectedSideIds.remove(zoneId)
        }
        updateSchemePreview(notify = false)
        renderSelectedParts()
    }

}
