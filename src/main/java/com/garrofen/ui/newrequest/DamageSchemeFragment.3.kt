package com.garrofen.ui.newrequest

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.Slider
import com.garrofen.R
import com.garrofen.databinding.FragmentDamageSchemeBinding
import com.garrofen.util.UserSession

class DamageSchemeFragment : Fragment() {

    private var _binding: FragmentDamageSchemeBinding? = null

    private var applyCostToRequest = false
    private var detailsPanelExpanded = false

    private val selectedTopIds = linkedSetOf<String>()
    private val selectedSideIds = linkedSetOf<String>()

    private val details = linkedMapOf<String, DamageDetail>()

    private var quickPriceSettings: DamageConstructorSettings.QuickPriceAdjustmentSettings =
        DamageConstructorSettings.defaultQuickPriceAdjustmentSettings()
    private var priceLevelPercent: Int = 100
    private var canApplyCostToRequest: Boolean = true
    private var costTransferDisabledMessage: String = ""

    /**
     * Rebuilds both buckets from their union. Ids that are not supported are dropped, a duplicate
     * id is kept once, and ids in TOP_ZONE_IDS go to the top bucket while the rest go to the side
     * bucket. Selection order is kept, with top ids first.
     */
    private fun normalizeSelectedZoneBuckets() {
        val allowedIds = supportedConstructorZoneIds()

        val selected = selectedTopIds
            .plus(selectedSideIds)
            .filter { it in allowedIds }
            .toSet()

        selectedTopIds.clear()
        selectedSideIds.clear()

        selected.forEach { zoneId ->
            if (zoneId in TOP_ZONE_IDS) {
                selectedTopIds.add(zoneId)
            } else {
                selectedSideIds.add(zoneId)
            }
        }
    }

    private fun setupPriceLevelUi() {
        quickPriceSettings = DamageConstructorSettings.loadQuickPriceAdjustmentSettings(requireContext())
        // Keeps the stored level within 1..1000 before it is used to size the slider range.
        priceLevelPercent = priceLevelPercent.coerceIn(1, 1000)
        val sliderPriceLevel = binding.sliderPriceLevel
        // Setup can run more than once, so old listeners are removed to keep them from stacking.
        binding.sliderPriceLevel.clearOnChangeListeners()
        binding.sliderPriceLevel.clearOnSliderTouchListeners()

        // The configured step is used only if the current level lies on that step grid. For
        // example, with min 50, max 150 and step 10, a level of 105 gives (105-50)%10=5, so the
        // slider stays continuous and can still show 105.
        val configuredRangeFitsCurrentImplementation =
            quickPriceSettings.minimumPercent <= priceLevelPercent &&
                priceLevelPercent <= quickPriceSettings.maximumPercent &&
                (priceLevelPercent - quickPriceSettings.minimumPercent) % quickPriceSettings.stepPercent == 0

        // The step is cleared first so the Material Slider does not check the new range against
        // the previous step.
        binding.sliderPriceLevel.stepSize = 0f
        // The range is widened to include the current level, so the value set below never falls
        // outside it. For example, a level of 200 with max 150 gives valueTo 200.
        binding.sliderPriceLevel.valueFrom = minOf(
            quickPriceSettings.minimumPercent,
            priceLevelPercent
        ).toFloat()
        binding.sliderPriceLevel.valueTo = maxOf(
            quickPriceSettings.maximumPercent,
            priceLevelPercent
        ).toFloat()
        binding.sliderPriceLevel.stepSize = if (configuredRangeFitsCurrentImplementation) {
            quickPriceSettings.stepPercent.toFloat()
        } else {
            0f
        }
        binding.sliderPriceLevel.value = priceLevelPercent.toFloat()

        val role = UserSession.getRole(requireContext())
        val canUseSlider = when (role) {
            UserSession.Role.ADMIN -> true
            UserSession.Role.EMPLOYEE -> quickPriceSettings.employeesAllowed
            UserSession.Role.NONE -> false
        }

        binding.sliderPriceLevel.isEnabled = canUseSlider
        binding.btnResetPriceLevel.isEnabled = canUseSlider
        binding.btnResetPriceLevel.alpha = if (canUseSlider) 1f else 0.45f
        binding.tvPriceLevelPermission.visibility = if (canUseSlider) View.GONE else View.VISIBLE

        // Suppresses listener handling while the slider value is corrected from code.
        var updatingSliderProgrammatically = false

        binding.sliderPriceLevel.addOnChangeListener { _, rawValue, fromUser ->
            if (updatingSliderProgrammatically) return@addOnChangeListener

            val rawPercent = rawValue.toInt()
            val normalizedPercent = DamageConstructorSettings.normalizePriceLevelPercent(
                rawPercent,
                quickPriceSettings
            )

            // Only changes made from code are snapped here. User drags are snapped once in
            // onStopTrackingTouch.
            if (!fromUser && rawPercent != normalizedPercent) {
                // The flag keeps the snapping write from re-entering this listener.
                updatingSliderProgrammatically = true
                sliderPriceLevel.value = normalizedPercent.toFloat()
                updatingSliderProgrammatically = false
            }

            // Skips re-rendering when the normalized level is unchanged, including the callback
            // caused by the snapping write above.
            if (normalizedPercent == priceLevelPercent) return@addOnChangeListener

            priceLevelPercent = normalizedPercent
            renderPriceLevelOnly()
        }

        binding.sliderPriceLevel.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) = Unit

            override fun onStopTrackingTouch(slider: Slider) {
                val rawPercent = slider.value.toInt()
                val normalizedPercent = DamageConstructorSettings.normalizePriceLevelPercent(
                    rawPercent,
                    quickPriceSettings
                )

                if (rawPercent != normalizedPercent) {
                    updatingSliderProgrammatically = true
                    slider.value = normalizedPercent.toFloat()
                    updatingSliderProgrammatically = false
                }

                if (priceLevelPercent != normalizedPercent) {
                    priceLevelPercent = normalizedPercent
                    renderPriceLevelOnly()
                }
            }
        })

        binding.btnResetPriceLevel.setOnClickListener {
            // Kept as a guard in addition to the disabled button.
            if (!canUseSlider) return@setOnClickListener

            val defaultPercent = DamageConstructorSettings.normalizePriceLevelPercent(
                quickPriceSettings.defaultPercent,
                quickPriceSettings
            )

            if (priceLevelPercent == defaultPercent) return@setOnClickListener

            // The level is stored before the slider moves, so the change listener returns early
            // and rendering runs only once.
            priceLevelPercent = defaultPercent
            sliderPriceLevel.value = defaultPercent.toFloat()
            renderPriceLevelOnly()
        }

        binding.btnHelpPriceLevel.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Уровень стоимости")
                .setMessage(
                    "Позволяет быстро увеличить или уменьшить автоматически рассчитанную стоимость PDR-ремонта, включая град.\n\n" +
                        "100% полностью соответствует базовым ценам, коэффициентам и ограничениям из настроек Конструктора. Ползунок не изменяет эти настройки.\n\n" +
                        "Корректировка применяется один раз к рассчитанной стоимости повреждения. Для града она применяется к стоимости выбранного количества вмятин. Арматурные работы и выезд мастера не изменяются.\n\n" +
                        "При каждом перемещении цена заново рассчитывается от исходной базы, поэтому изменения не накапливаются. Значение сохраняется только после нажатия «Применить к заявке»."
                )
                .setPositiveButton("Закрыть", null)
                .show()
        }

        updatePriceLevelUi()
    }

    private fun updatePriceLevelUi() {
        // The view may already be destroyed when this is called.
        if (_binding == null) return

        binding.tvPriceLevelMin.text = "${quickPriceSettings.minimumPercent}%"
        binding.tvPriceLevelMax.text = "${quickPriceSettings.maximumPercent}%"

        binding.tvPriceLevelStatus.text = when {
            priceLevelPercent < 100 -> "−${100 - priceLevelPercent}% · Цена снижена"
            priceLevelPercent > 100 -> "+${priceLevelPercent - 100}% · Цена повышена"
            else -> "100% · Базовая стоимость"
        }

        val baseTotal = calculateBaseDamageTotal()
        val adjustedTotal = calculateAdjustedDamageTotal()

        binding.tvPriceLevelBase.text =
            "Базовая стоимость PDR: ${DamageConstructorPricing.formatRub(baseTotal)}"
        binding.tvPriceLevelAdjusted.text =
            "Стоимость PDR с корректировкой: ${DamageConstructorPricing.formatRub(adjustedTotal)}"
    }

    private fun renderPriceLevelOnly() {
        if (_binding == null) return

        binding.tvDamageTotal.text = DamageConstructorPricing.formatRub(calculateTotal())
        updatePriceLevelUi()

        // This assumes the rows in containerDamageItems follow display order. Only the price texts
        // are refreshed, and missing details or rows are skipped.
        allDamageItemIdsInDisplayOrder().forEachIndexed { index, detailId ->
            val detail = details[detailId] ?: return@forEachIndexed
            val row = binding.containerDamageItems.getChildAt(index) ?: return@forEachIndexed

            row.findViewById<TextView>(R.id.tv_damage_part_price).text =
                "Итого: ${DamageConstructorPricing.formatRub(itemTotalWithArmature(detail))}"
        }
    }

    private fun setupApplyCostSwitch() {
        binding.switchApplyDamageCost.isEnabled = canApplyCostToRequest
        // The switch can only appear checked when the request mode allows cost transfer.
        binding.switchApplyDamageCost.isChecked = applyCostToRequest && canApplyCostToRequest
        binding.tvDamageCostWarning.visibility =
            if (binding.switchApplyDamageCost.isChecked) View.VISIBLE else View.GONE

        binding.switchApplyDamageCost.setOnCheckedChangeListener { _, isChecked ->
            applyCostToRequest = isChecked && canApplyCostToRequest
            binding.tvDamageCostWarning.visibility =
                if (applyCostToRequest) View.VISIBLE else View.GONE
        }

        // When transfer is not allowed, the warning is always shown. A blank message falls back to
        // the default text.
        if (!canApplyCostToRequest) {
            binding.switchApplyDamageCost.text = "Итог сохраняется в описании заявки"
            binding.tvDamageCostWarning.text =
                costTransferDisabledMessage.ifBlank {
                    "Автоматический перенос стоимости недоступен для этого режима заявки."
                }
            binding.tvDamageCostWarning.visibility = View.VISIBLE
        }
    }

    private fun setupDetailsPanel() {
        detailsPanelExpanded = false
        binding.btnToggleDamagePanel.visibility = View.GONE
        applyDetailsPanelState()
    }

    private fun applyDetailsPanelState() {
        if (_binding == null) return

        // The scheme is shown whatever the value of detailsPanelExpanded.
        binding.schemeCard.visibility = View.VISIBLE
        binding.schemeViewToggle.visibility = View.VISIBLE
        binding.btnToggleDamagePanel.visibility = View.GONE
    }

    companion object {
        private val TOP_ZONE_IDS = setOf("roof", "hood", "trunk")
    }
}
