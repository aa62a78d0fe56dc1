package com.garrofen.ui.newrequest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.R
import com.garrofen.databinding.FragmentDamageSchemeBinding
import kotlinx.coroutines.launch

class DamageSchemeFragment : Fragment() {

    companion object {
        /**
         * workType is compared against these exact strings, so its default must be one of them.
         */
        private val workTypeOptions = listOf("На выезде", "В мастерской")
        private val CONSTRUCTOR_VIEWS = listOf(
            DamageCarTurntableView.ViewAngle.LEFT,
            DamageCarTurntableView.ViewAngle.RIGHT,
            DamageCarTurntableView.ViewAngle.TOP
        )
    }

    private var _binding: FragmentDamageSchemeBinding? = null
    private var detailsPanelExpanded: Boolean = false

    /**
     * Insertion order is kept and duplicates are dropped. The saved arrays keep that order too.
     */
    private val selectedTopIds = LinkedHashSet<String>()
    private val selectedSideIds = LinkedHashSet<String>()
    private var bodyType = CarSchemeSvgView.BodyType.SEDAN
    private var workType = "В мастерской"
    private var carClass = "Обычный"
    private var urgency = "Без срочности"
    private var visitCost = 0
    private var armatureCost = 0
    private var applyCostToRequest = false
    private var quickPriceSettings = DamageConstructorSettings.defaultQuickPriceAdjustmentSettings()
    private var priceLevelPercent = 100
    private var canApplyCostToRequest = true
    /** Текущий режим схемы (L/R/T) */
    private var currentSchemeMode: CarSchemeSvgView.SchemeMode = CarSchemeSvgView.SchemeMode.LEFT
    private var currentCarView: DamageCarTurntableView.ViewAngle = DamageCarTurntableView.ViewAngle.LEFT

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArray("top_ids", selectedTopIds.toTypedArray())
        outState.putStringArray("side_ids", selectedSideIds.toTypedArray())
        outState.putString("body_type_state", bodyType.name)
        outState.putString("work_type_state", workType)
        outState.putString("car_class_state", carClass)
        outState.putString("urgency_state", urgency)
        outState.putInt("visit_cost_state", visitCost)
        outState.putInt("armature_cost_state", armatureCost)
        outState.putInt("price_level_percent_state", priceLevelPercent)
        // While the view exists, the switch is read. Taps set it directly without updating
        // applyCostToRequest, so the field alone could be stale.
        outState.putBoolean("apply_cost_state", _binding?.switchApplyDamageCost?.isChecked ?: applyCostToRequest)
        outState.putStringArrayList("damage_details_state", ArrayList(serializeDetails()))
        outState.putString("scheme_mode_state", currentSchemeMode.name)
        outState.putString("car_view_state", currentCarView.name)
        outState.putBoolean("details_panel_expanded_state", detailsPanelExpanded)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDamageSchemeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupConstructorSettingsSpinners()
        setupSchemeUi()
        setupActions()
        setupApplyCostSwitch()
        setupPriceLevelUi()
        setupDetailsPanel()
        renderSelectedParts()
        // The pull is tied to the view lifecycle, so it is cancelled when the view is destroyed.
        // On failure, the current settings and prices stay as they are.
        viewLifecycleOwner.lifecycleScope.launch {
            DamageConstructorRemoteSync.pull(requireContext())
                .onSuccess {
                    quickPriceSettings = DamageConstructorSettings.loadQuickPriceAdjustmentSettings(requireContext())
                    setupPriceLevelUi()
                    renderSelectedParts()
                }
        }
    }

    private fun setupConstructorSettingsSpinners() {
        binding.spinnerWorkType.adapter = createSpinnerAdapter(workTypeOptions)
        // indexOf gives -1 for a value not in the list, so that case falls back to the first
        // option.
        binding.spinnerWorkType.setSelection(workTypeOptions.indexOf(workType).coerceAtLeast(0), false)
        binding.spinnerWorkType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // An out-of-range position falls back to the default work type.
                val selected = workTypeOptions.getOrNull(position) ?: "В мастерской"
                // The spinner can report the current position again, for example on first layout.
                // Only a real change re-renders.
                if (selected == workType) return
                workType = selected
                renderSelectedParts()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        binding.spinnerCarClass.adapter = createSpinnerAdapter(DamageConstructorPricing.carClassOptions)
        binding.spinnerCarClass.setSelection(
            DamageConstructorPricing.carClassOptions.indexOf(carClass).coerceAtLeast(0),
            false
        )
        binding.spinnerCarClass.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selected = DamageConstructorPricing.carClassOptions.getOrNull(position) ?: "Обычный"
                if (selected == carClass) return
                carClass = selected
                renderSelectedParts()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    private fun setupSchemeUi() {
        binding.damageCarTurntable.setAvailableViews(CONSTRUCTOR_VIEWS)
        // A restored angle may not be in CONSTRUCTOR_VIEWS, so it is normalized before the mode
        // and button are derived from it.
        currentCarView = normalizeConstructorView(currentCarView)
        currentSchemeMode = modeForView(currentCarView)
        // The toggle is checked before its listener is added, so this initial check does not run
        // updateSchemePreview. The explicit call at the end does that once.
        binding.schemeViewToggle.check(buttonIdForView(currentCarView))
        binding.schemeViewToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            currentCarView = viewForButtonId(checkedId)
            currentSchemeMode = modeForView(currentCarView)
            updateSchemePreview()
        }
        binding.damageCarTurntable.restoreSelectedIds(allSelectedIdSet())
        binding.damageCarTurntable.setOnViewChanged { view ->
            if (currentCarView != view) {
                currentCarView = view
                currentSchemeMode = modeForView(view)
                binding.schemeViewToggle.check(buttonIdForView(view))
                updateSchemeCaption()
            }
        }
        binding.damageCarTurntable.setOnZoneTapped { zoneId ->
            handleDirectZoneTap(zoneId)
        }
        binding.btnSelectDamageElement.setOnClickListener { showZonePicker() }
        updateSchemePreview()
    }

    private fun updateSchemePreview(notify: Boolean = false) {
        // This may be reached after onDestroyView, so it returns when there is no binding.
        if (_binding == null) return
        currentCarView = normalizeConstructorView(currentCarView)
        // Enabled zones follow the normalized view. FRONT_RIGHT, for example, enables the six
        // right-side zones.
        binding.damageCarTurntable.setEnabledZoneIds(allowedZoneIdsForView(currentCarView).toSet())
        binding.damageCarTurntable.setView(currentCarView, notify)
        binding.damageCarTurntable.restoreSelectedIds(allSelectedIdSet())
        updateSchemeCaption()
    }

    private fun updateSchemeCaption() {
        if (_binding == null) return
        binding.btnSelectDamageElement.text =
            "Повреждённый элемент · ${currentCarView.title}"
    }

    private fun handleDirectZoneTap(zoneId: String) {
        // A tap on an id with no canonical form, or on a zone outside the current view, is
        // ignored.
        val canonicalZoneId = canonicalZoneId(zoneId) ?: return
        if (canonicalZoneId !in allowedZoneIdsForView(currentCarView)) return
        val wasSelected = canonicalZoneId in allSelectedIdSet()
        addZoneSelection(canonicalZoneId)
        // The item is created before the dialog opens, so the dialog receives its id.
        val itemId = createDamageItem(canonicalZoneId, DamageDetail(disassemblyRepairer = "Авто"))
        // The switch is turned on only for a zone that was not selected before, only when applying
        // is allowed, and only when the switch is off. Re-tapping an existing zone never changes
        // it.
        if (!wasSelected && canApplyCostToRequest && binding.switchApplyDamageCost.isChecked.not()) {
            binding.switchApplyDamageCost.isChecked = true
        }
        renderSelectedParts()
        // Posting lets the tap and the list dialog finish first. By the time the runnable runs,
        // the view may already be destroyed, so the binding is checked again.
        binding.root.post {
            if (_binding == null) return@post
            showDetailDialog(itemId, canonicalZoneId, removeOnCancel = true)
        }
    }

    private fun currentZoneOptions(): List<ZoneOption> =
        allowedZoneIdsForView(currentCarView).map { ZoneOption(it, zoneName(it)) }

    private fun showZonePicker() {
        val options = currentZoneOptions()
        if (options.isEmpty()) return
        val selectedIds = allSelectedIdSet()
        val labels = options.map { option ->
            val prefix = if (option.id in selectedIds) "✓ " else ""
            prefix + option.title
        }.toTypedArray()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Повреждённый элемент")
            .setItems(labels) { _, which ->
                val option = options.getOrNull(which) ?: return@setItems
                val wasSelected = option.id in allSelectedIdSet()
                addZoneSelection(option.id)
                val itemId = createDamageItem(
                    option.id,
                    DamageDetail(disassemblyRepairer = "Авто")
                )
                // The rule matches the direct tap: only a newly selected zone can turn the switch
                // on.
                if (!wasSelected && canApplyCostToRequest && binding.switchApplyDamageCost.isChecked.not()) {
                    binding.switchApplyDamageCost.isChecked = true
                }
                renderSelectedParts()
                // Deferred for the same reason as a direct tap: the picker closes first, and the
                // binding may be gone when the runnable runs.
                binding.root.post {
                    if (_binding == null) return@post
                    showDetailDialog(itemId, option.id, removeOnCancel = true)
                }
            }
            .show()
    }

    /**
     * The view is normalized first, so REAR_RIGHT, for example, checks the right button.
     */
    private fun buttonIdForView(view: DamageCarTurntableView.ViewAngle): Int =
        when (normalizeConstructorView(view)) {
            DamageCarTurntableView.ViewAngle.RIGHT -> R.id.btn_view_right
            DamageCarTurntableView.ViewAngle.TOP -> R.id.btn_view_top
            else -> R.id.btn_view_left
        }

    /**
     * Any unknown button id maps to LEFT.
     */
    private fun viewForButtonId(buttonId: Int): DamageCarTurntableView.ViewAngle =
        when (buttonId) {
            R.id.btn_view_right -> DamageCarTurntableView.ViewAngle.RIGHT
            R.id.btn_view_top -> DamageCarTurntableView.ViewAngle.TOP
            else -> DamageCarTurntableView.ViewAngle.LEFT
        }

    private fun modeForView(view: DamageCarTurntableView.ViewAngle): CarSchemeSvgView.SchemeMode =
        when (normalizeConstructorView(view)) {
            DamageCarTurntableView.ViewAngle.RIGHT -> CarSchemeSvgView.SchemeMode.RIGHT
            DamageCarTurntableView.ViewAngle.TOP -> CarSchemeSvgView.SchemeMode.TOP
            else -> CarSchemeSvgView.SchemeMode.LEFT
        }

    private fun defaultViewForMode(mode: CarSchemeSvgView.SchemeMode): DamageCarTurntableView.ViewAngle =
        when (mode) {
            CarSchemeSvgView.SchemeMode.RIGHT -> DamageCarTurntableView.ViewAngle.RIGHT
            CarSchemeSvgView.SchemeMode.TOP -> DamageCarTurntableView.ViewAngle.TOP
            else -> DamageCarTurntableView.ViewAngle.LEFT
        }

    private fun normalizeSchemeMode(mode: CarSchemeSvgView.SchemeMode?): CarSchemeSvgView.SchemeMode =
        when (mode) {
            CarSchemeSvgView.SchemeMode.RIGHT -> CarSchemeSvgView.SchemeMode.RIGHT
            CarSchemeSvgView.SchemeMode.TOP -> CarSchemeSvgView.SchemeMode.TOP
            else -> CarSchemeSvgView.SchemeMode.LEFT
        }

    // Every right-side angle collapses to RIGHT, top stays TOP, everything else (and null) becomes LEFT.
    private fun normalizeConstructorView(view: DamageCarTurntableView.ViewAngle?): DamageCarTurntableView.ViewAngle =
        when (view) {
            DamageCarTurntableView.ViewAngle.RIGHT -> DamageCarTurntableView.ViewAngle.RIGHT
            DamageCarTurntableView.ViewAngle.TOP -> DamageCarTurntableView.ViewAngle.TOP
            DamageCarTurntableView.ViewAngle.FRONT_RIGHT,
            DamageCarTurntableView.ViewAngle.REAR_RIGHT -> DamageCarTurntableView.ViewAngle.RIGHT
            else -> DamageCarTurntableView.ViewAngle.LEFT
        }

    /**
     * With three views, the zones are 6 on the right, 6 on the left and 3 on top.
     */
    private fun allowedZoneIdsForView(view: DamageCarTurntableView.ViewAngle): List<String> =
        when (normalizeConstructorView(view)) {
            DamageCarTurntableView.ViewAngle.RIGHT -> listOf(
                "fender_fr",
                "door_fr",
                "door_rr",
                "fender_rr",
                "pillar_cr",
                "sill_r"
            )
            DamageCarTurntableView.ViewAngle.TOP -> listOf("roof", "hood", "trunk")
            else -> listOf(
                "fender_fl",
                "door_fl",
                "door_rl",
                "fender_rl",
                "pillar_cl",
                "sill_l"
            )
        }

    /**
     * The union across the three views has 15 ids, with no overlap between views.
     */
    private fun supportedConstructorZoneIds(): Set<String> =
        CONSTRUCTOR_VIEWS.flatMap { allowedZoneIdsForView(it) }.toSet()

}
