package com.garrofen.ui.newrequest

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Ref

class DamageSchemeFragment : Fragment() {

    private var priceLevelPercent = 100

    // With both dimensions entered, the size tier follows them and its spinner is locked.
    private fun applyDimensionTier(
        widthInput: EditText,
        heightInput: EditText,
        sizeTierSpinner: Spinner,
        fragment: DamageSchemeFragment,
        sizeTiers: List<DamageConstructorSettings.SizeTier>,
        typeSpinner: Spinner
    ) {
        // Hail ignores dimensions, so the tier spinner's enabled state and selection are left as
        // they are.
        if (isHail(typeSpinner)) return

        // Negative input becomes 0 and non-numeric input falls back to 0, so "-5" or an empty
        // field counts as no dimension.
        val width = widthInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
        val height = heightInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
        val hasDimensions = width > 0 && height > 0

        sizeTierSpinner.isEnabled = !hasDimensions
        sizeTierSpinner.alpha = if (hasDimensions) 0.65f else 1f

        if (!hasDimensions) return

        val selectedTier = DamageConstructorSettings.sizeTierForMm(fragment.requireContext(), width, height)
        val targetIndex = sizeTiers.indexOfFirst { it.id == selectedTier.id }
        // An index of -1 means the computed tier id is not in sizeTiers, and the current selection
        // is kept. Passing false selects without animating.
        if (targetIndex >= 0 && sizeTierSpinner.selectedItemPosition != targetIndex) {
            sizeTierSpinner.setSelection(targetIndex, false)
        }
    }

    /**
     * For hail, width and height are stored as 0 and the tier label comes from the spinner passed
     * as sizeTierSpinner. With both dimensions above 0 the label is computed from millimetres.
     * Otherwise it comes from tierSpinner.
     */
    private fun draftDetail(
        widthInput: EditText,
        heightInput: EditText,
        sizeTierPairs: List<Pair<String, Int>>,
        sizeTierSpinner: Spinner,
        fragment: DamageSchemeFragment,
        sizeTiers: List<DamageConstructorSettings.SizeTier>,
        tierSpinner: Spinner,
        complexitySpinner: Spinner,
        urgencySpinner: Spinner,
        materialSpinner: Spinner,
        paintSpinner: Spinner,
        shapeSpinner: Spinner,
        detail: DamageDetail,
        quantityInput: EditText,
        selectedArmatureRef: Ref.ObjectRef<List<ArmatureSelection>>,
        noteInput: EditText,
        typeSpinner: Spinner
    ): DamageDetail {
        val hailSelected = isHail(typeSpinner)
        val width = if (hailSelected) 0 else widthInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
        val height = if (hailSelected) 0 else heightInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
        val selectedTierLabel = if (hailSelected) {
            val selected = sizeTierSpinner.selectedItemPosition
            sizeTierPairs.getOrNull(selected)?.first ?: sizeTierPairs.first().first
        } else if (width > 0 && height > 0) {
            DamageConstructorSettings.sizeTierForMm(fragment.requireContext(), width, height).label
        } else {
            sizeTiers.getOrNull(tierSpinner.selectedItemPosition)?.label ?: sizeTiers.first().label
        }
        // Hail fixes complexity, urgency and shape to their defaults, but material and paint are
        // still read from their spinners.
        val complexityLabel = if (hailSelected) {
            "Лёгкая — Плавная деформация"
        } else {
            complexityOptions.getOrElse(complexitySpinner.selectedItemPosition) { "Лёгкая — Плавная деформация" }
        }
        val urgencyLabel = if (hailSelected) {
            "Стандарт (1–2 дня)"
        } else {
            parkingUrgencyOptions.getOrElse(urgencySpinner.selectedItemPosition) { "Стандарт (1–2 дня)" }
        }
        val materialLabel = materialOptions.getOrElse(materialSpinner.selectedItemPosition) { "Сталь" }
        val paintLabel = paintOptions.getOrElse(paintSpinner.selectedItemPosition) { "Глянец" }
        val shapeLabel = if (hailSelected) "Авто" else {
            shapeOptions.getOrElse(shapeSpinner.selectedItemPosition) { "Авто" }
        }
        val type = if (hailSelected) "Град" else "Парковочная"
        val qty = if (hailSelected) {
            // The quantity is clamped to 1..999: "0" gives 1, "1500" gives 999 and "abc" gives 1.
            // Parking damage always counts as one.
            quantityInput.text.toString().toIntOrNull()?.coerceIn(1, 999) ?: 1
        } else {
            1
        }

        return detail.copy(
            type = type,
            sizeTier = selectedTierLabel,
            widthMm = width,
            heightMm = height,
            shapeLabel = shapeLabel,
            quantity = qty,
            complexityLabel = complexityLabel,
            materialLabel = materialLabel,
            paintTypeLabel = paintLabel,
            urgencyLabel = urgencyLabel,
            complexityLevel = when (complexityLabel) {
                "Средняя — Выраженная деформация" -> "Средний"
                "Высокая — Острый центр / залом",
                "Очень высокая — Сложная геометрия / доступ" -> "Сложный"
                else -> "Лёгкий"
            },
            expressedDeformation = complexityLabel == "Средняя — Выраженная деформация",
            isAluminum = materialLabel == "Алюминий",
            warmPainting = paintLabel != "Глянец",
            armatureRepairs = selectedArmatureRef.element.toMutableList(),
            customNote = noteInput.text.toString().trim()
        )
    }

    private fun updateTypeVisibility(
        regularSection: View,
        hailSection: View,
        parkingSection: View,
        typeSpinner: Spinner,
        widthInput: EditText,
        heightInput: EditText,
        sizeTierSpinner: Spinner,
        fragment: DamageSchemeFragment,
        sizeTiers: List<DamageConstructorSettings.SizeTier>
    ) {
        val hailSelected = isHail(typeSpinner)
        // The regular and parking sections are always shown together, and the hail section is
        // shown only when both are hidden.
        regularSection.visibility = if (hailSelected) View.GONE else View.VISIBLE
        hailSection.visibility = if (hailSelected) View.VISIBLE else View.GONE
        parkingSection.visibility = if (hailSelected) View.GONE else View.VISIBLE
        if (!hailSelected) {
            applyDimensionTier(widthInput, heightInput, sizeTierSpinner, fragment, sizeTiers, typeSpinner)
        }
    }

    private fun updatePricePreview(
        fragment: DamageSchemeFragment,
        priceText: TextView,
        detailTotalText: TextView,
        regularSection: View,
        hailSection: View,
        parkingSection: View,
        typeSpinner: Spinner,
        widthInput: EditText,
        heightInput: EditText,
        sizeTierSpinner: Spinner,
        sizeTiers: List<DamageConstructorSettings.SizeTier>,
        sizeTierPairs: List<Pair<String, Int>>,
        hailSizeSpinner: Spinner,
        complexitySpinner: Spinner,
        urgencySpinner: Spinner,
        materialSpinner: Spinner,
        paintSpinner: Spinner,
        shapeSpinner: Spinner,
        detail: DamageDetail,
        quantityInput: EditText,
        selectedArmatureRef: Ref.ObjectRef<List<ArmatureSelection>>,
        noteInput: EditText
    ) {
        // Visibility and the tier lock are applied before the draft is built, so the spinners are
        // in their final state when draftDetail reads them.
        updateTypeVisibility(regularSection, hailSection, parkingSection, typeSpinner, widthInput, heightInput, sizeTierSpinner, fragment, sizeTiers)
        val draftDetail = draftDetail(
            widthInput, heightInput, sizeTierPairs, hailSizeSpinner, fragment, sizeTiers, sizeTierSpinner, complexitySpinner, urgencySpinner, materialSpinner, paintSpinner, shapeSpinner, detail, quantityInput, selectedArmatureRef, noteInput, typeSpinner
        )
        val unitPrice = fragment.itemUnitPrice(draftDetail)
        val baseDamageTotal = fragment.baseItemTotal(draftDetail)
        val damageTotal = fragment.itemTotal(draftDetail)
        val armatureTotal = fragment.detailArmatureTotal(draftDetail)
        val itemTotal = fragment.itemTotalWithArmature(draftDetail)
        priceText.text = if (draftDetail.type == "Град") {
            "Стоимость: ${DamageConstructorPricing.formatRub(itemTotal)} — град"
        } else {
            val calculation = fragment.parkingCalculation(draftDetail)
            "Стоимость: ${DamageConstructorPricing.formatRub(itemTotal)} — ${calculation.geometry.shape}"
        }
        val totalText = buildString {
            if (draftDetail.type == "Град") {
                // At exactly 100% one line shows unit × quantity. Any other level shows the base
                // total, the percent and the adjusted total.
                if (fragment.priceLevelPercent == 100) {
                    append("Град: ${DamageConstructorPricing.formatRub(unitPrice)} × ${draftDetail.quantity} = ${DamageConstructorPricing.formatRub(damageTotal)}")
                } else {
                    append("Базовая стоимость града: ${DamageConstructorPricing.formatRub(baseDamageTotal)}")
                    append("\nУровень стоимости: ${fragment.priceLevelPercent}%")
                    append("\nСтоимость града: ${DamageConstructorPricing.formatRub(damageTotal)}")
                }
            } else {
                val calculation = fragment.parkingCalculation(draftDetail)
                // The geometry line is added only when the calculated area is positive.
                if (calculation.geometry.areaMm2 > 0) {
                    append("Геометрия: ${calculation.geometry.areaMm2} мм² · стороны ${fragment.formatAspectRatio(calculation.geometry.aspectRatio)}")
                    if (calculation.geometry.usesDiameterCurve) {
                        append(" · экв. диаметр ${fragment.formatEquivalentDiameter(calculation.geometry.equivalentDiameterMm)} мм")
                    }
                    append(" · ${calculation.geometry.shape} · база ${DamageConstructorPricing.formatRub(calculation.basePrice)}")
                    if (calculation.geometry.aboveConfiguredRange) append(" · выше настроенного диапазона")
                    append("\n")
                }
                if (fragment.priceLevelPercent == 100) {
                    append("Ремонт: ${DamageConstructorPricing.formatRub(damageTotal)}")
                } else {
                    append("Базовая стоимость ремонта: ${DamageConstructorPricing.formatRub(baseDamageTotal)}")
                    append("\nУровень стоимости: ${fragment.priceLevelPercent}%")
                    append("\nСтоимость ремонта: ${DamageConstructorPricing.formatRub(damageTotal)}")
                }
            }
            // The armature line appears only for a positive sum, while the per-detail total is
            // always appended.
            if (armatureTotal > 0) {
                append("\nАрматурные работы: ${DamageConstructorPricing.formatRub(armatureTotal)}")
            }
            append("\nИтого по детали: ${DamageConstructorPricing.formatRub(itemTotal)}")
        }
        detailTotalText.text = totalText
    }

    companion object {
        /**
         * List order matches spinner positions, and each first entry equals the fallback used when
         * a position is out of range.
         */
        private val shapeOptions = listOf("Авто", "Круг", "Овал", "Полоса")
        private val materialOptions = listOf("Сталь", "Алюминий")
        private val paintOptions = listOf("Глянец", "Матовый", "В плёнке")
    }
}
