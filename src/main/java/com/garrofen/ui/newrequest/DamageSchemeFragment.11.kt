package com.garrofen.ui.newrequest

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.R

class DamageSchemeFragment : Fragment() {

    /**
     * Entries are keyed by item id, and the linked map keeps them in the order they were added.
     */
    private val details = linkedMapOf<String, DamageDetail>()

    // Shows the detail dialog for one damage item: fills the inputs from its DamageDetail,
    // keeps the price preview in sync with every change and writes the values back on save.
    private fun showDetailDialog(itemId: String, zoneId: String, removeOnCancel: Boolean) {
        // An unknown itemId opens nothing.
        val detail = details[itemId] ?: return
        // The normalized type is written back to the item right away, so it persists even if the
        // dialog is then cancelled.
        detail.type = normalizeDamageType(detail.type)
        // A freshly added item always starts with the automatic shape, while an existing one
        // reopens with its stored override.
        val initialAutoShape = if (removeOnCancel) "Авто" else normalizeShapeOverrideLabel(detail.shapeOverride)
        val view = layoutInflater.inflate(R.layout.dialog_damage_part_details, null, false)
        val typeSpinner = view.findViewById<Spinner>(R.id.sp_damage_type)
        val parkingGroup = view.findViewById<View>(R.id.group_damage_parking)
        val hailGroup = view.findViewById<View>(R.id.group_damage_hail)
        val sizeSpinner = view.findViewById<Spinner>(R.id.sp_damage_size)
        val hailSizeSpinner = view.findViewById<Spinner>(R.id.sp_damage_hail_size)
        val complexitySpinner = view.findViewById<Spinner>(R.id.sp_damage_complexity)
        val parkingUrgencySpinner = view.findViewById<Spinner>(R.id.sp_damage_parking_urgency)
        val materialSpinner = view.findViewById<Spinner>(R.id.sp_damage_material)
        val paintSpinner = view.findViewById<Spinner>(R.id.sp_damage_paint_finish)
        val heightInput = view.findViewById<EditText>(R.id.et_damage_height_mm)
        val widthInput = view.findViewById<EditText>(R.id.et_damage_width_mm)
        val shapeSpinner = view.findViewById<Spinner>(R.id.sp_damage_shape)
        val stickyShapeGroup = view.findViewById<View>(R.id.group_damage_sticky_shape)
        val stickyShapePriceValue = view.findViewById<TextView>(R.id.tv_damage_sticky_price)
        val quantityInput = view.findViewById<EditText>(R.id.et_damage_quantity)
        val armatureSummary = view.findViewById<TextView>(R.id.tv_damage_armature_summary)
        val armatureButton = view.findViewById<View>(R.id.btn_damage_armature)
        val commentInput = view.findViewById<EditText>(R.id.et_damage_comment)
        val priceValue = view.findViewById<TextView>(R.id.tv_damage_price_preview)
        val sizeTiers = DamageConstructorSettings.activeSizeTiers(requireContext())
        val modifiers = DamageConstructorSettings.loadPricingModifiers(requireContext())
        val hailSizeOptions = listOf(
            "Мелкий" to modifiers.hailSmallPrice,
            "Средний" to modifiers.hailMediumPrice,
            "Крупный" to modifiers.hailLargePrice
        )

        // The listeners below capture this var by reference, so once the armature dialog replaces
        // the list, both the price preview and save see the new selection.
        var selectedArmatures = detail.armatureWorks.toMutableList()

        typeSpinner.adapter = createSpinnerAdapter(DAMAGE_TYPES)
        sizeSpinner.adapter = createSpinnerAdapter(sizeTiers.map { it.label })
        hailSizeSpinner.adapter = createSpinnerAdapter(hailSizeOptions.map { (label, price) ->
            "$label — ${DamageConstructorPricing.formatRub(price)}"
        })
        complexitySpinner.adapter = createSpinnerAdapter(complexityOptions)
        parkingUrgencySpinner.adapter = createSpinnerAdapter(parkingUrgencyOptions)
        materialSpinner.adapter = createSpinnerAdapter(materialOptions)
        paintSpinner.adapter = createSpinnerAdapter(paintOptions)
        shapeSpinner.adapter = createSpinnerAdapter(shapeOptions)

        // Each initial selection falls back to position 0 when the stored value is not in its
        // option list (indexOf gives -1). Passing false skips the selection animation.
        typeSpinner.setSelection(DAMAGE_TYPES.indexOf(normalizeDamageType(detail.type)).coerceAtLeast(0), false)
        // This matches the precedence used on save: millimetres pick the tier only when both are
        // positive. Otherwise the tier is looked up from the saved size text.
        val tier = if (detail.heightMm > 0 && detail.widthMm > 0) {
            DamageConstructorSettings.sizeTierForMm(requireContext(), detail.heightMm, detail.widthMm)
        } else {
            DamageConstructorSettings.sizeTierByLabel(requireContext(), detail.size)
        }
        val tierIndex = sizeTiers.indexOfFirst { it.id == tier.id }
        sizeSpinner.setSelection(tierIndex.coerceAtLeast(0), false)
        val hailIndex = hailSizeOptions.indexOfFirst { it.first == normalizeHailSize(detail.size) }
        hailSizeSpinner.setSelection(hailIndex.coerceAtLeast(0), false)
        complexitySpinner.setSelection(complexityOptions.indexOf(normalizeComplexity(detail)).coerceAtLeast(0), false)
        parkingUrgencySpinner.setSelection(parkingUrgencyOptions.indexOf(normalizeItemUrgency(detail.itemUrgency)).coerceAtLeast(0), false)
        materialSpinner.setSelection(materialOptions.indexOf(normalizeMaterial(detail)).coerceAtLeast(0), false)
        paintSpinner.setSelection(paintOptions.indexOf(normalizePaintFinish(detail.paintFinish)).coerceAtLeast(0), false)
        shapeSpinner.setSelection(shapeOptions.indexOf(initialAutoShape).coerceAtLeast(0), false)
        heightInput.setText(if (detail.heightMm > 0) detail.heightMm.toString() else "")
        widthInput.setText(if (detail.widthMm > 0) detail.widthMm.toString() else "")
        quantityInput.inputType = InputType.TYPE_CLASS_NUMBER
        quantityInput.setText(detail.quantity.coerceAtLeast(1).toString())
        commentInput.setText(detail.comment)

        // Zones whose category is "none" take no armature work. The working list is emptied, so
        // saving writes an empty list to detail.armatureWorks even if the item had entries before.
        if (DamageConstructorSettings.categoryForZone(zoneId) == "none") {
            selectedArmatures.clear()
            armatureButton.isEnabled = false
            armatureButton.alpha = 0.45f
            armatureSummary.text = "Без арматурных работ"
        } else {
            armatureButton.setOnClickListener {
                // A snapshot is passed, so the working list changes only when the callback hands
                // back the new selection.
                showArmatureMultiDialog(zoneId, selectedArmatures.toList()) { selected ->
                    selectedArmatures = selected.toMutableList()
                    refreshArmatureSummary(armatureSummary, selectedArmatures)
                    updatePricePreview(
                        stickyShapePriceValue,
                        priceValue,
                        parkingGroup,
                        hailGroup,
                        stickyShapeGroup,
                        typeSpinner,
                        heightInput,
                        widthInput,
                        sizeSpinner,
                        sizeTiers,
                        hailSizeOptions,
                        hailSizeSpinner,
                        complexitySpinner,
                        parkingUrgencySpinner,
                        materialSpinner,
                        paintSpinner,
                        shapeSpinner,
                        detail,
                        quantityInput,
                        selectedArmatures,
                        commentInput
                    )
                }
            }
            refreshArmatureSummary(armatureSummary, selectedArmatures)
        }

        // One listener drives the preview for all eight spinners, and losing the selection
        // recomputes it too.
        val pricingListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                updatePricePreview(
                    stickyShapePriceValue,
                    priceValue,
                    parkingGroup,
                    hailGroup,
                    stickyShapeGroup,
                    typeSpinner,
                    heightInput,
                    widthInput,
                    sizeSpinner,
                    sizeTiers,
                    hailSizeOptions,
                    hailSizeSpinner,
                    complexitySpinner,
                    parkingUrgencySpinner,
                    materialSpinner,
                    paintSpinner,
                    shapeSpinner,
                    detail,
                    quantityInput,
                    selectedArmatures,
                    commentInput
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                updatePricePreview(
                    stickyShapePriceValue,
                    priceValue,
                    parkingGroup,
                    hailGroup,
                    stickyShapeGroup,
                    typeSpinner,
                    heightInput,
                    widthInput,
                    sizeSpinner,
                    sizeTiers,
                    hailSizeOptions,
                    hailSizeSpinner,
                    complexitySpinner,
                    parkingUrgencySpinner,
                    materialSpinner,
                    paintSpinner,
                    shapeSpinner,
                    detail,
                    quantityInput,
                    selectedArmatures,
                    commentInput
                )
            }
        }
        typeSpinner.onItemSelectedListener = pricingListener
        sizeSpinner.onItemSelectedListener = pricingListener
        hailSizeSpinner.onItemSelectedListener = pricingListener
        complexitySpinner.onItemSelectedListener = pricingListener
        parkingUrgencySpinner.onItemSelectedListener = pricingListener
        materialSpinner.onItemSelectedListener = pricingListener
        paintSpinner.onItemSelectedListener = pricingListener
        shapeSpinner.onItemSelectedListener = pricingListener

        val priceWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                updatePricePreview(
                    stickyShapePriceValue,
                    priceValue,
                    parkingGroup,
                    hailGroup,
                    stickyShapeGroup,
                    typeSpinner,
                    heightInput,
                    widthInput,
                    sizeSpinner,
                    sizeTiers,
                    hailSizeOptions,
                    hailSizeSpinner,
                    complexitySpinner,
                    parkingUrgencySpinner,
                    materialSpinner,
                    paintSpinner,
                    shapeSpinner,
                    detail,
                    quantityInput,
                    selectedArmatures,
                    commentInput
                )
            }
        }
        heightInput.addTextChangedListener(priceWatcher)
        widthInput.addTextChangedListener(priceWatcher)
        quantityInput.addTextChangedListener(priceWatcher)
        // This renders the preview for the loaded values before the dialog appears, instead of
        // waiting for the first change.
        updatePricePreview(
            stickyShapePriceValue,
            priceValue,
            parkingGroup,
            hailGroup,
            stickyShapeGroup,
            typeSpinner,
            heightInput,
            widthInput,
            sizeSpinner,
            sizeTiers,
            hailSizeOptions,
            hailSizeSpinner,
            complexitySpinner,
            parkingUrgencySpinner,
            materialSpinner,
            paintSpinner,
            shapeSpinner,
            detail,
            quantityInput,
            selectedArmatures,
            commentInput
        )

        val deleteButton = view.findViewById<View>(R.id.btn_damage_delete)
        val cancelButton = view.findViewById<View>(R.id.btn_damage_cancel)
        val saveButton = view.findViewById<View>(R.id.btn_damage_save)

        // Delete, cancel and save live in the custom view, not the dialog's own buttons. Their
        // listeners are attached after create() so they can dismiss this dialog.
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(zoneName(zoneId))
            .setView(view)
            .create()

        // Delete removes the item whether it is new or existing.
        deleteButton.setOnClickListener {
            removeDamageItem(itemId)
            dialog.dismiss()
        }
        cancelButton.setOnClickListener {
            // dismiss() does not invoke the cancel listener set below, so a new item dropped
            // through this button has to be removed here explicitly.
            if (removeOnCancel) removeDamageItem(itemId)
            dialog.dismiss()
        }
        saveButton.setOnClickListener {
            val autoDamageType = DAMAGE_TYPES.getOrElse(typeSpinner.selectedItemPosition) { "Парковочная" }

            val parsedHeight = heightInput.text.toString().trim().toIntOrNull() ?: 0
            val parsedWidth = widthInput.text.toString().trim().toIntOrNull() ?: 0

            // Typed millimetres win over the size spinner. With height 30 and width 50 both
            // entered, the tier comes from sizeTierForMm and the spinner choice is ignored. If
            // either field is 0, the spinner position is used, falling back to the first tier.
            val resolvedTier = if (parsedHeight > 0 && parsedWidth > 0) {
                DamageConstructorSettings.sizeTierForMm(requireContext(), parsedHeight, parsedWidth)
            } else {
                sizeTiers.getOrElse(sizeSpinner.selectedItemPosition) { sizeTiers.first() }
            }

            detail.type = autoDamageType
            // Hail stores the hail size name plus the tier bound, e.g. "Мелкий до 50×30 мм" for a
            // tier with widthMm 50 and heightMm 30. Other types store the tier label with the same
            // bound. In both, width is written before height.
            detail.size = if (isHail(typeSpinner)) {
                hailSizeOptions.getOrElse(hailSizeSpinner.selectedItemPosition) { hailSizeOptions.first() }
                    .let { (name, _) -> "$name до ${resolvedTier.widthMm}×${resolvedTier.heightMm} мм" }
            } else {
                "${resolvedTier.label} — до ${resolvedTier.widthMm}×${resolvedTier.heightMm} мм"
            }
            // Blank or non-numeric input is kept as 0, so on the next opening the tier is taken
            // from the stored size text instead of millimetres.
            detail.heightMm = parsedHeight
            detail.widthMm = parsedWidth
            detail.shapeOverride = normalizeShapeOverrideLabel(shapeSpinner.selectedItem?.toString().orEmpty())
            detail.complexity = complexityOptions.getOrElse(complexitySpinner.selectedItemPosition) { "Базовая" }
            detail.itemUrgency = parkingUrgencyOptions.getOrElse(parkingUrgencySpinner.selectedItemPosition) { "Обычная" }
            detail.material = materialOptions.getOrElse(materialSpinner.selectedItemPosition) { "Сталь" }
            detail.paintFinish = paintOptions.getOrElse(paintSpinner.selectedItemPosition) { "Глянец" }
            // An empty, non-numeric, zero or negative quantity is stored as 1.
            detail.quantity = quantityInput.text.toString().trim().toIntOrNull()?.coerceAtLeast(1) ?: 1
            // A separate list is stored, so the item does not share the dialog's working list.
            detail.armatureWorks = selectedArmatures.toMutableList()
            detail.comment = commentInput.text.toString().trim()
            dialog.dismiss()
        }
        // Back press or a tap outside cancels rather than dismisses, so a newly added item
        // (removeOnCancel) is discarded just as with the cancel button. Save and delete only
        // dismiss, so they never reach this.
        dialog.setOnCancelListener {
            if (removeOnCancel) removeDamageItem(itemId)
        }
        dialog.show()
    }

    private fun refreshArmatureSummary(view: TextView, items: List<ArmatureSelection>) {
        view.text = armatureText(items)
    }

    companion object {
        /**
         * Spinner positions index straight into these lists, so their order is the order shown.
         * The first entry is the fallback for an unmatched stored value.
         */
        private val DAMAGE_TYPES = listOf("Парковочная", "Град")
        private val shapeOptions = listOf("Авто", "Круг", "Овал", "Полоса")
        private val materialOptions = listOf("Сталь", "Алюминий")
        private val paintOptions = listOf("Глянец", "Матовый", "В плёнке")

        private fun armatureText(items: List<ArmatureSelection>): String =
            if (items.isEmpty()) "Без арматурных работ"
            else items.joinToString("\n") { "${it.name} — ${DamageConstructorPricing.formatRub(it.price)}" }

        /**
         * A position of -1 (nothing selected) is read as index 0, so it counts as not hail.
         */
        private fun isHail(typeSpinner: Spinner): Boolean =
            DAMAGE_TYPES.getOrElse(typeSpinner.selectedItemPosition.takeIf { it >= 0 } ?: 0) { "Парковочная" } == "Град"
    }
}
