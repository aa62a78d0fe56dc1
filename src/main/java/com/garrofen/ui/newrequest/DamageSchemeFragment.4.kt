package com.garrofen.ui.newrequest

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.R
import com.garrofen.databinding.FragmentDamageSchemeBinding
import com.garrofen.util.UserSession

class DamageSchemeFragment : Fragment() {

    private var _binding: FragmentDamageSchemeBinding? = null

    private var bodyType: CarSchemeSvgView.BodyType = CarSchemeSvgView.BodyType.SEDAN
    private var canApplyCostToRequest: Boolean = true
    private var armatureCost: Int = 0
    private var visitCost: Int = 0

    private val selectedTopIds: LinkedHashSet<String> = LinkedHashSet()
    private val selectedSideIds: LinkedHashSet<String> = LinkedHashSet()
    /**
     * Keyed by damage item id. The linked maps and sets keep insertion order, so iteration order
     * stays stable.
     */
    private val details: LinkedHashMap<String, DamageDetail> = linkedMapOf()
    /**
     * Maps each damage item id to the zone it belongs to.
     */
    private val detailZoneIds: LinkedHashMap<String, String> = linkedMapOf()

    private fun setupActions() {
        binding.btnPricingSettings.setOnClickListener {
            if (UserSession.getRole(requireContext()) == UserSession.Role.ADMIN) {
                showVisitCostDialog()
            } else {
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle("Выезд мастера")
                    .setMessage("Стоимость выезда может менять только мастер.")
                    .setPositiveButton("ОК", null)
                    .show()
            }
        }

        // Clearing also resets the armature and visit costs, not just the selected parts.
        binding.btnClearDamage.setOnClickListener {
            selectedTopIds.clear()
            selectedSideIds.clear()
            details.clear()
            detailZoneIds.clear()
            armatureCost = 0
            visitCost = 0
            updateSchemePreview(false)
            renderSelectedParts()
        }

        binding.btnApplyDamage.setOnClickListener {
            val total = calculateTotal()
            // The cost is applied only when this screen allows it, the switch is on and the total
            // is above zero, so a zero total is never pushed into the request.
            val shouldApplyToRequest =
                canApplyCostToRequest && binding.switchApplyDamageCost.isChecked && total > 0

            // The result goes to the activity's fragment manager under "damage_scheme_result", so
            // the listener must register on that same manager and key. The selected ids are sent
            // as one comma-joined string.
            requireActivity().supportFragmentManager.setFragmentResult(
                "damage_scheme_result",
                bundleOf(
                    "damage_text" to buildDescription(),
                    "selected_ids" to allIdsInDisplayOrder().joinToString(","),
                    "body_type" to bodyType.name,
                    "damage_constructor_total" to total,
                    "damage_constructor_apply_cost" to shouldApplyToRequest,
                )
            )
            // Going back happens after the result is set, so the listener receives the result as
            // this screen closes.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun renderSelectedParts() {
        // Dialog callbacks can call this after the view is destroyed, so it does nothing without a
        // binding.
        if (_binding == null) return
        val ids = allIdsInDisplayOrder()
        val damageIds = allDamageItemIdsInDisplayOrder()
        val total = calculateTotal()

        binding.tvSelectedParts.text =
            if (damageIds.isEmpty()) "Ничего не выбрано"
            else "Повреждений: ${damageIds.size} · деталей: ${ids.size}. Нажмите «Изменить» для настройки."

        binding.tvDamageTotal.text = DamageConstructorPricing.formatRub(total)
        updatePriceLevelUi()
        binding.btnPricingSettings.text =
            if (visitCost > 0) "Выезд мастера: ${DamageConstructorPricing.formatRub(visitCost)}" else "Выезд мастера"
        
        binding.btnClearDamage.isEnabled = damageIds.isNotEmpty() || armatureCost > 0 || visitCost > 0
        binding.btnApplyDamage.isEnabled = true
        
        binding.damageCarTurntable.restoreSelectedIds(allSelectedIdSet())
        // Rows are rebuilt from scratch on each render so they are never duplicated.
        binding.containerDamageItems.removeAllViews()
        // Damage items per zone; zones with several items get numbered titles.
        val grouped = damageIds.groupingBy { detailZoneIds[it] ?: it }.eachCount()
        val occurrence = mutableMapOf<String, Int>()
        damageIds.forEach { itemId ->
            val zoneId = detailZoneIds[itemId] ?: return@forEach
            val detail = details[itemId] ?: return@forEach
            val current = (occurrence[zoneId] ?: 0) + 1
            occurrence[zoneId] = current
            val count = grouped[zoneId] ?: 0
            val title = if (count > 1) "${zoneName(zoneId)} · повреждение $current" else zoneName(zoneId)
            val row = layoutInflater.inflate(R.layout.item_damage_constructor_part, binding.containerDamageItems, false)
            row.findViewById<android.widget.TextView>(R.id.tv_damage_part_name).text = title
            row.findViewById<android.widget.TextView>(R.id.tv_damage_part_summary).text = detailSummary(detail)
            row.findViewById<android.widget.TextView>(R.id.tv_damage_part_price).text = "Итого: ${DamageConstructorPricing.formatRub(itemTotalWithArmature(detail))}"
            row.findViewById<View>(R.id.btn_edit_damage_part).setOnClickListener { showDetailDialog(itemId, zoneId) }
            row.findViewById<View>(R.id.btn_add_damage_same_part).setOnClickListener { handleDirectZoneTap(zoneId) }
            row.findViewById<View>(R.id.btn_remove_damage_part).setOnClickListener { removeDamageItem(itemId) }
            binding.containerDamageItems.addView(row)
        }
    }

    private fun showVisitCostDialog() {
        val input = EditText(requireContext()).apply {
            hint = "Стоимость выезда, ₽"
            inputType = InputType.TYPE_CLASS_NUMBER
            // A zero cost shows as an empty field, so the hint stays visible.
            setText(visitCost.takeIf { it > 0 }?.toString().orEmpty())
            setSingleLine(true)
        }
        val d = resources.displayMetrics.density
        // Converts 24dp to pixels. For example, at density 2.0 this is 48px.
        val pad = (24 * d).toInt()
        val container = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, (8 * d).toInt(), pad, 0)
            addView(input, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ))
            addView(TextView(requireContext()).apply {
                text = "Выезд относится только к текущей заявке и добавляется к итогу Конструктора отдельно от стоимости ремонта."
                textSize = 12f
                setPadding(0, (8 * d).toInt(), 0, 0)
            })
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Выезд мастера")
            .setView(container)
            .setNegativeButton("Отмена", null)
            .setNeutralButton("Очистить") { _, _ ->
                visitCost = 0
                renderSelectedParts()
            }
            .setPositiveButton("Сохранить") { _, _ ->
                visitCost = input.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
                renderSelectedParts()
            }
            .show()
    }

    private fun showSettingsHelp(title: String, message: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Закрыть", null)
            .show()
    }

    private fun createSettingsHelpButton(title: String, message: String): MaterialButton {
        // It is inflated without a parent, so the caller must supply layout params when adding it.
        return (layoutInflater.inflate(R.layout.view_damage_settings_help_button, null, false) as MaterialButton).apply {
            contentDescription = "Справка: $title"
            setOnClickListener { showSettingsHelp(title, message) }
        }
    }
}
