package com.garrofen.ui.newrequest

import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.util.UserSession

class DamageSchemeFragment : Fragment() {

    /**
     * Insertion order is kept, so iteration follows the order parts were added. detailZoneIds uses
     * the same shape-id keys.
     */
    private val details = LinkedHashMap<String, DamageDetail>()
    private val detailZoneIds = LinkedHashMap<String, String>() // shape-id -> zoneId

    private fun numberField(value: Long, hint: String): Pair<FrameLayout, EditText> {
        val density = resources.displayMetrics.density
        val rightPad = (10 * density).toInt()
        val input = EditText(requireContext()).apply {
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
            // Negative stored values are shown as 0.
            setText(value.coerceAtLeast(0L).toString())
            setSingleLine(true)
            // The wide right padding keeps typed digits from running under the hint label overlaid
            // at the end of the field.
            setPadding(paddingLeft, paddingTop, (175 * density).toInt(), paddingBottom)
        }
        val hintView = TextView(requireContext()).apply {
            text = hint
            textSize = 12f
            setTextColor(input.hintTextColors)
            gravity = android.view.Gravity.CENTER_VERTICAL or android.view.Gravity.END
            setPadding(rightPad, 0, rightPad, 0)
            isClickable = false
            isFocusable = false
        }
        val wrapper = android.widget.FrameLayout(requireContext()).apply {
            addView(input, android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT))
            addView(hintView, android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.view.Gravity.END))
        }
        // Returns the wrapper for layout and the EditText for reading the value back.
        return wrapper to input
    }

    private fun addCurvePoint(
        container: LinearLayout,
        editors: MutableList<CurveEditor>,
        point: DamageConstructorPricing.DiameterPricePoint
    ) {
        val pointView = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, 8, 0, 8)
        }
        val header = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        header.addView(TextView(requireContext()).apply {
            text = "Точка шкалы"
            textSize = 13f
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val deleteBtn = MaterialButton(requireContext()).apply {
            setText("Удалить")
            isAllCaps = false
        }
        header.addView(deleteBtn)
        pointView.addView(header)
        val (diameterWrap, diameterEdit) = numberField(point.diameterMm, "Диаметр, мм")
        val (priceWrap, priceEdit) = numberField(point.price, "Базовая цена, ₽")
        pointView.addView(diameterWrap)
        pointView.addView(priceWrap)
        container.addView(pointView)
        val editor = CurveEditor(pointView, diameterEdit, priceEdit)
        editors.add(editor)
        // A curve keeps at least two points
        deleteBtn.setOnClickListener {
            if (editors.size <= 2) return@setOnClickListener
            editors.remove(editor)
            container.removeView(pointView)
        }
    }

    private fun addStripRow(
        container: LinearLayout,
        editors: MutableList<StripRowEditor>,
        row: DamageConstructorSettings.AreaShapePriceRow
    ) {
        val rowView = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, 12, 0, 12)
        }
        val header = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        header.addView(TextView(requireContext()).apply {
            text = "Диапазон площади полосы"
            textSize = 14f
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val deleteBtn = MaterialButton(requireContext()).apply {
            setText("Удалить")
            isAllCaps = false
        }
        header.addView(deleteBtn)
        rowView.addView(header)
        val (minWrap, minEdit) = numberField(row.minAreaMm2, "От площади, мм²")
        val (maxWrap, maxEdit) = numberField(row.maxAreaMm2Exclusive, "До площади, мм²")
        val (priceWrap, priceEdit) = numberField(row.stripPrice, "Полоса, ₽")
        listOf(minWrap, maxWrap, priceWrap).forEach { rowView.addView(it) }
        container.addView(rowView)
        val editor = StripRowEditor(row, rowView, minEdit, maxEdit, priceEdit)
        editors.add(editor)
        deleteBtn.setOnClickListener {
            // A strip table keeps at least one row, so delete is ignored on the last one.
            if (editors.size <= 1) return@setOnClickListener
            editors.remove(editor)
            container.removeView(rowView)
        }
    }

    private fun showShapePriceTableEditor() {
        // This editor is admin-only and returns without feedback for any other role.
        if (UserSession.getRole(requireContext()) != UserSession.Role.ADMIN) return
        val rows = DamageConstructorSettings.loadShapePriceTable(requireContext())
        val container = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 8, 24, 8)
        }
        val priceEdits = mutableListOf<EditText>()
        container.addView(TextView(requireContext()).apply {
            text = "Размер, форма, площадь и соотношение сторон сохранены как в исходной таблице. Редактируется только цена. Справочник используется как минимальная базовая цена для вытянутых/площадных повреждений."
            textSize = 12f
            setPadding(0, 6, 0, 10)
        })
        rows.forEach { row ->
            container.addView(TextView(requireContext()).apply {
                text = "${row.widthMm}×${row.heightMm} мм · ${row.shape} · ${row.areaMm2} мм² · ${row.aspectRatio}"
                textSize = 13f
                setPadding(0, 14, 0, 2)
            })
            val priceEdit = EditText(requireContext()).apply {
                hint = "Цена, ₽"
                inputType = android.text.InputType.TYPE_CLASS_NUMBER
                setText(row.price.coerceAtLeast(0).toString())
                setSingleLine(true)
            }
            container.addView(priceEdit)
            priceEdits.add(priceEdit)
        }
        val scroll = ScrollView(requireContext()).apply { addView(container) }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Форма, площадь и стороны")
            .setView(scroll)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить") { _, _ ->
                val saved = rows.mapIndexed { i, row ->
                    row.copy(price = priceEdits[i].text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0)
                }
                DamageConstructorSettings.saveShapePriceTable(requireContext(), saved)
                // Re-render so the selected parts reflect the new prices.
                renderSelectedParts()
            }
            .show()
    }

    private fun showArmatureCategoryPicker() {
        // This picker is admin-only and returns without feedback for any other role.
        if (UserSession.getRole(requireContext()) != UserSession.Role.ADMIN) return
        val categories = listOf(
            "front_fender" to "Переднее крыло",
            "rear_fender" to "Заднее крыло",
            "door" to "Передняя / задняя дверь",
            "roof" to "Крыша",
            "hood" to "Капот",
            "trunk" to "Багажник"
        )
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Арматурные работы")
            .setItems(categories.map { it.second }.toTypedArray()) { _, which ->
                val selected = categories.getOrNull(which) ?: return@setItems
                showArmatureCatalogEditor(selected.first, selected.second)
            }
            .show()
    }

    private fun showArmatureCatalogEditor(category: String, title: String) {
        // Repeats the admin check because this editor can be called directly.
        if (UserSession.getRole(requireContext()) != UserSession.Role.ADMIN) return
        val catalog = DamageConstructorSettings.loadArmatureCatalog(requireContext()).toMutableMap()
        // A category missing from the catalog starts as an empty list. On save it still gets the
        // "w0" entry.
        val works = (catalog[category] ?: emptyList()).toMutableList()
        val container = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 8, 24, 8)
        }
        rebuildCatalogEditor(container, works, this)
        val scroll = ScrollView(requireContext()).apply { addView(container) }
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setView(scroll)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", null)
            .create()
        dialog.setOnShowListener {
            // The click handler is attached in the show listener because getButton returns null
            // before the dialog is shown. Overriding it also means the dialog closes only through
            // the explicit dismiss below.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Copies the current field values into works before they are read. Without this,
                // unsynced edits would be lost.
                syncArmatureRows(container, works)
                // The first catalog entry is always rebuilt as the fixed "w0" no-armature option
                // at price 0, and drop(1) discards whatever the first edited entry was.
                // Blank-named works are removed and negative prices become 0.
                val updated = mutableListOf(DamageConstructorSettings.ArmatureWork("w0", "Без арматурных работ", 0))
                updated += works
                    .drop(1)
                    .filter { it.name.isNotBlank() }
                    .map { it.copy(price = it.price.coerceAtLeast(0)) }
                catalog[category] = updated
                DamageConstructorSettings.saveArmatureCatalog(requireContext(), catalog)
                // Пересинхронизировать выбранные арматурные работы автомобиля по новым ценам и именам.
                details.forEach { (shapeId, detail) ->
                    val zoneId = detailZoneIds[shapeId] ?: return@forEach
                    // Only details whose zone maps to the edited category are re-synced. Details
                    // without a recorded zone are skipped.
                    if (DamageConstructorSettings.categoryForZone(zoneId) != category) return@forEach
                    val currentSelections = detail.armatureWorks
                    // Saved selections are matched to the new catalog by id or by name. Selections
                    // with no match (removed or blanked works) are dropped, and matched ones take
                    // the new id, name and price.
                    detail.armatureWorks = currentSelections.mapNotNull { saved ->
                        updated.firstOrNull { it.id == saved.id || it.name == saved.name }
                            ?.let { ArmatureSelection(it.id, it.name, it.price) }
                    }.toMutableList()
                }
                // Re-render so the re-synced selections and prices show.
                renderSelectedParts()
                dialog.dismiss()
            }
        }
        dialog.show()
    }

}
