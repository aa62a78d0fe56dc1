package com.garrofen.ui.newrequest

import android.content.DialogInterface
import android.util.SparseBooleanArray
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.R
import kotlin.jvm.internal.Ref
import java.util.Locale

class DamageSchemeFragment : Fragment() {

    private val details = linkedMapOf<String, DamageDetail>()

    private var visitCost = 0
    private var armatureCost = 0
    private var carClass = "Обычный"
    private var priceLevelPercent = 100

    private fun showDetailDialogPickArmatureWorks(
        fragment: DamageSchemeFragment,
        zone: String,
        selectedArmatureWorks: Ref.ObjectRef<List<ArmatureSelection>>,
        armatureSummary: TextView,
        stripPricePreview: TextView,
        gradPricePreview: TextView,
        typeSection: View,
        sizeSection: View,
        shapeSection: View,
        typeSpinner: Spinner,
        heightInput: EditText,
        widthInput: EditText,
        parkingSizeSpinner: Spinner,
        typeLabels: List<String>,
        parkingSizeCodes: List<String>,
        geometryShapeSpinner: Spinner,
        complexitySpinner: Spinner,
        materialSpinner: Spinner,
        paintFinishSpinner: Spinner,
        itemUrgencySpinner: Spinner,
        partAccessSpinner: Spinner,
        detail: DamageDetail,
        commentInput: EditText,
        quantityInput: EditText
    ) {
        val context = fragment.requireContext()
        val armatureWorks =
            DamageConstructorSettings.worksForZone(context, zone)
        // A zone with no armature works opens no dialog, and the current selection stays as it is.
        if (armatureWorks.isEmpty()) {
            return
        }
        val items =
            Array(armatureWorks.size) { index ->
                val work = armatureWorks.get(index)
                work.name + " — " + DamageConstructorPricing.formatRub(work.price)
            }
        val checked = BooleanArray(items.size) { index ->
            val item = armatureWorks.get(index)
            // With nothing selected yet, the first item starts checked. Otherwise an item is
            // checked if it matches a stored selection by id or by name, so a selection still
            // matches after its id changes.
            selectedArmatureWorks.element.isEmpty() && index == 0 ||
                selectedArmatureWorks.element.any { selected ->
                    selected.id == item.id || selected.name == item.name
                }
        }
        val dialog =
            MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle("Арматурные работы")
                .setMultiChoiceItems(items, checked) { dialogInterface, which, isChecked ->
                    val armatureDialog = dialogInterface as? AlertDialog
                    val choiceList = armatureDialog?.listView
                    // The first item and the other items exclude each other.
                    if (which == 0 && isChecked) {
                        for (index in 1 until armatureWorks.size) {
                            choiceList?.setItemChecked(index, false)
                        }
                    } else if (which > 0 && isChecked) {
                        choiceList?.setItemChecked(0, false)
                    }
                }
                .setNegativeButton("Отмена", null)
                .setPositiveButton("Готово", null)
                .create()
        // The positive button gets its click listener here because the button only exists once the
        // dialog is shown. The handler then has to dismiss the dialog itself.
        dialog.setOnShowListener(
            DialogInterface.OnShowListener {
                val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button.setOnClickListener {
                    val checkedPositions: SparseBooleanArray = dialog.listView.checkedItemPositions
                    // The first item is never stored as a selection.
                    selectedArmatureWorks.element = armatureWorks.indices
                        .filter { index -> checkedPositions.get(index, false) && index != 0 }
                        .map { index ->
                            val work = armatureWorks[index]
                            ArmatureSelection(work.id, work.name, work.price)
                        }
                        .toMutableList()
                    // The summary is refreshed and the dialog closed before the price preview is
                    // recomputed with the new selection.
                    showDetailDialogRefreshArmatureSummary(armatureSummary, selectedArmatureWorks)
                    dialog.dismiss()
                    showDetailDialogUpdatePricePreview(
                        fragment,
                        stripPricePreview,
                        gradPricePreview,
                        typeSection,
                        sizeSection,
                        shapeSection,
                        typeSpinner,
                        heightInput,
                        widthInput,
                        parkingSizeSpinner,
                        typeLabels,
                        parkingSizeCodes,
                        geometryShapeSpinner,
                        complexitySpinner,
                        materialSpinner,
                        paintFinishSpinner,
                        itemUrgencySpinner,
                        partAccessSpinner,
                        detail,
                        commentInput,
                        selectedArmatureWorks,
                        quantityInput
                    )
                }
            }
        )
        dialog.show()
    }

    private fun showDetailDialogApplyDraft(
        detail: DamageDetail,
        fragment: DamageSchemeFragment,
        dialog: AlertDialog,
        heightInput: EditText,
        widthInput: EditText,
        typeLabels: List<String>,
        typeSpinner: Spinner,
        parkingSizeCodes: List<String>,
        parkingSizeSpinner: Spinner,
        geometryShapeSpinner: Spinner,
        complexitySpinner: Spinner,
        materialSpinner: Spinner,
        paintFinishSpinner: Spinner,
        itemUrgencySpinner: Spinner,
        commentInput: EditText,
        selectedArmatureWorks: Ref.ObjectRef<List<ArmatureSelection>>,
        quantityInput: EditText,
        partAccessSpinner: Spinner,
    ) {
        val draft = showDetailDialogDraftDetail(
            heightInput,
            widthInput,
            typeLabels,
            typeSpinner,
            fragment,
            parkingSizeCodes,
            parkingSizeSpinner,
            geometryShapeSpinner,
            complexitySpinner,
            materialSpinner,
            paintFinishSpinner,
            itemUrgencySpinner,
            detail,
            commentInput,
            selectedArmatureWorks,
            quantityInput,
            partAccessSpinner
        )
        detail.type = draft.type
        detail.size = draft.size
        detail.heightMm = draft.heightMm
        detail.widthMm = draft.widthMm
        detail.shapeOverride = draft.shapeOverride
        detail.quantity = draft.quantity
        detail.complexity = draft.complexity
        detail.material = draft.material
        detail.paintFinish = draft.paintFinish
        detail.itemUrgency = draft.itemUrgency
        detail.access = draft.access
        detail.onEdge = draft.onEdge
        detail.aluminum = draft.aluminum
        detail.paintRisk = draft.paintRisk
        // This copies the list, so the detail does not share a mutable list with the draft.
        detail.armatureWorks = draft.armatureWorks.toMutableList()
        detail.comment = draft.comment
        // The selected parts are redrawn with the updated detail before the editor dialog closes.
        fragment.renderSelectedParts()
        dialog.dismiss()
    }

    /**
     * The closed spinner and its dropdown rows use different layouts.
     */
    private fun createSpinnerAdapter(items: List<String>): ArrayAdapter<String> =
        ArrayAdapter(requireContext(), R.layout.item_damage_spinner_selected, items).apply {
            setDropDownViewResource(R.layout.item_damage_spinner_dropdown)
        }

    private fun parkingCalculation(detail: DamageDetail): ParkingCalculation {
        // Measured geometry is used only when both sides are positive. Otherwise the size tier's
        // maxMm becomes the side of a square, with a minimum of 10, so a tier with maxMm 0 is
        // priced as 10×10.
        val geometry = if (detail.heightMm > 0 && detail.widthMm > 0) {
            DamageConstructorSettings.geometryMatrixResult(
                requireContext(),
                detail.heightMm,
                detail.widthMm,
                normalizeShapeOverrideValue(detail.shapeOverride)
            )
        } else {
            val tier = DamageConstructorSettings.sizeTierByLabel(requireContext(), detail.size)
            val side = tier.maxMm.coerceAtLeast(10)
            DamageConstructorSettings.geometryMatrixResult(
                requireContext(),
                side,
                side,
                normalizeShapeOverrideValue(detail.shapeOverride)
            )
        }
        val modifiers = DamageConstructorSettings.loadPricingModifiers(requireContext())
        val surchargePercents = mutableListOf<Int>()
        // Only these three complexity levels add a surcharge. Any other value adds nothing.
        when (normalizeComplexity(detail)) {
            "Высокая — Острый центр / залом" -> surchargePercents.add(modifiers.highComplexityPercent)
            "Очень высокая — Сложная геометрия / доступ" ->
                surchargePercents.add(modifiers.veryHighComplexityPercent)
            "Средняя — Выраженная деформация" ->
                surchargePercents.add(modifiers.mediumComplexityPercent)
        }
        if (normalizeMaterial(detail) == "Алюминий") surchargePercents.add(
            modifiers.aluminumPercent
        )
        // The car class percent is always added, even when it is 0.
        surchargePercents.add(
            DamageConstructorPricing.carClassPercent(
                carClass,
                modifiers.newCarPercent,
                modifiers.premiumCarPercent
            )
        )
        when (normalizePaintFinish(detail.paintFinish)) {
            "Матовый" -> surchargePercents.add(modifiers.mattePercent)
            "В плёнке" -> surchargePercents.add(modifiers.filmPercent)
        }
        if (normalizeItemUrgency(detail.itemUrgency) == "Срочная (в день обращения)") {
            surchargePercents.add(modifiers.urgentPercent)
        }
        // Other percent is added only when it is positive.
        if (modifiers.otherPercent > 0) surchargePercents.add(modifiers.otherPercent)
        // The elongation factor applies only to the "полоса" shape. Every other shape keeps its
        // matrix base price.
        val geometryBasePrice = if (geometry.shape == "полоса") {
            DamageConstructorPricing.applyStripElongationFactor(
                geometry.basePrice,
                geometry.aspectRatio,
                modifiers.stripElongationPercentPerUnit,
                modifiers.stripElongationMaximumPercent
            )
        } else geometry.basePrice
        val finalPrice = DamageConstructorPricing.parkingGeometryPrice(
            geometryBasePrice,
            surchargePercents.toIntArray(),
            modifiers.minimumParkingPrice,
            modifiers.maximumParkingPrice,
            modifiers.fixedParkingSurcharge
        )
        return ParkingCalculation(
            geometry,
            geometryBasePrice,
            finalPrice
        )
    }

    private fun baseItemUnitPrice(detail: DamageDetail): Int {
        val modifiers = DamageConstructorSettings.loadPricingModifiers(requireContext())
        // Only hail skips the parking geometry calculation. Its base is a fixed price per hail
        // size, and any unrecognised size falls back to the small price.
        if (detail.type != "Град") return parkingCalculation(detail).finalPrice
        val basePrice = when (normalizeHailSize(detail.size)) {
            "Средний" -> modifiers.hailMediumPrice
            "Крупный" -> modifiers.hailLargePrice
            else -> modifiers.hailSmallPrice
        }
        val percents = mutableListOf<Int>()
        if (normalizeMaterial(detail) == "Алюминий") {
            percents.add(modifiers.aluminumPercent)
        }
        when (normalizePaintFinish(detail.paintFinish)) {
            "Матовый" -> percents.add(modifiers.mattePercent)
            "В плёнке" -> percents.add(modifiers.filmPercent)
        }
        // For hail, the car class percent is passed separately from the other percents.
        val carClassPercent = DamageConstructorPricing.carClassPercent(
            carClass,
            modifiers.newCarPercent,
            modifiers.premiumCarPercent
        )
        return DamageConstructorPricing.applyIndependentPercentModifiers(
            basePrice,
            carClassPercent,
            percents.toIntArray()
        )
    }

    /**
     * For non-hail items the price level is applied to the unit price. For hail it is applied once
     * to the multiplied total in itemTotal.
     */
    private fun itemUnitPrice(detail: DamageDetail): Int =
        if (detail.type != "Град")
            DamageConstructorPricing.applyPriceLevel(baseItemUnitPrice(detail), priceLevelPercent)
        else baseItemUnitPrice(detail)

    private fun formatAspectRatio(value: Double): String {
        return when {
            // A value of zero or less is shown as a dash.
            value <= 0 -> "—"
            else -> String.format(Locale.US, "%.2f", value)
        }
    }
    private fun formatEquivalentDiameter(value: Double): String {
        return when {
            value <= 0 -> "—"
            else -> String.format(Locale.US, "%.0f", value)
        }
    }

    private fun baseItemTotal(detail: DamageDetail): Int {
        // Quantity counts only for hail and is clamped to 1..999. Every other type counts as a
        // single item.
        val quantity = if (detail.type == "Град") detail.quantity.coerceIn(1, 999) else 1
        // The product is computed as Long and capped at Int.MAX_VALUE, so a large price times 999
        // cannot wrap negative.
        return (baseItemUnitPrice(detail).toLong() * quantity)
            .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    private fun itemTotal(detail: DamageDetail): Int {
        if (detail.type != "Град") return itemUnitPrice(detail)
        val base = baseItemTotal(detail)
        // At 100% the base total is returned as is, without going through the Double conversion.
        if (priceLevelPercent == 100) return base
        // Example: a base total of 4500 at a 110% level gives ceilMoney(4950.0).
        return DamageConstructorPricing.ceilMoney(base.toDouble() * priceLevelPercent / 100.0)
    }

    /**
     * Negative armature prices count as 0, so they cannot lower the total.
     */
    private fun detailArmatureTotal(detail: DamageDetail): Int =
        detail.armatureWorks.sumOf { it.price.coerceAtLeast(0) }.coerceAtLeast(0)

    private fun itemTotalWithArmature(detail: DamageDetail): Int {
        return (itemTotal(detail).toLong() + detailArmatureTotal(detail))
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()
    }

    /**
     * The total is the standalone armature cost plus every detail's armature works, summed as Long
     * and capped.
     */
    private fun totalArmatureCost(): Int =
        (armatureCost.toLong() + details.values.sumOf { detailArmatureTotal(it).toLong() })
            .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    private fun calculateTotal(): Int {
        // This local name shadows the details map. The total is the price-level-adjusted damage
        // plus the visit and armature costs, and the price level is not applied to those last two.
        val details = calculateAdjustedDamageTotal()
        return (details.toLong() + visitCost + totalArmatureCost())
            .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    private fun calculateBaseDamageTotal(): Int =
        details.values.sumOf { baseItemTotal(it).toLong() }
            .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    private fun calculateAdjustedDamageTotal(): Int =
        details.values.sumOf { itemTotal(it).toLong() }
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()


}
