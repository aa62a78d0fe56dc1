package com.garrofen.ui.newrequest

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Base64
import android.util.SparseBooleanArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.garrofen.R
import com.garrofen.databinding.FragmentDamageSchemeBinding
import com.garrofen.ui.newrequest.DamageConstructorPricing.DiameterPricePoint
import com.garrofen.ui.newrequest.DamageConstructorSettings.AreaShapePriceRow
import com.garrofen.util.UserSession
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.Slider
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * All screen state sits in plain fields, and the views are rebuilt from those fields. The binding
 * exists only between onCreateView and onDestroyView, so methods that can run after the view is
 * gone (posted dialogs, the remote sync callback) check _binding before using it.
 */
class DamageSchemeFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws a NullPointerException if
     * it is read while this is null.
     */
    private var _binding: FragmentDamageSchemeBinding? = null
    private val binding get() = _binding!!
    /**
     * Whether the constructor total should be copied into the request cost. onCreate forces it to
     * false when canApplyCostToRequest is false. Once the view exists, the switch's checked state
     * is the live value, and this field follows it through the switch listener.
     */
    private var applyCostToRequest: Boolean = false
    /**
     * A request-level armature amount that belongs to no item. It is only filled from a parsed
     * "Арматурные работы:" description line or a saved bundle, and the clear button zeroes it.
     * totalArmatureCost adds it to the per-item armature prices.
     */
    private var armatureCost: Int = 0
    /**
     * Saved and restored across recreation, but setupDetailsPanel resets it to false each time the
     * view is built.
     */
    private var detailsPanelExpanded: Boolean = false
    /**
     * Visit fee in whole rubles, kept at zero or above. calculateTotal adds it after the price
     * level is applied, so the slider never scales it.
     */
    private var visitCost: Int = 0

    /**
     * One damage item. The same instance stays in details and is edited in place by the detail
     * dialog on save, while price previews work on copy() so an unsaved edit never touches it.
     * access, onEdge, aluminum, glue and paintRisk mirror older formats. normalizeComplexity and
     * normalizeMaterial fall back to them only when the complexity or material label is not
     * recognised.
     */
    data class DamageDetail(
        var type: String = "Парковочная",
        var size: String = "Мелкое (до 10 см)",
        var heightMm: Int = 0,
        var widthMm: Int = 0,
        var shapeOverride: String = "Авто",
        var quantity: Int = 1,
        var complexity: String = "Лёгкая — Плавная деформация",
        var material: String = "Сталь",
        var paintFinish: String = "Глянец",
        var itemUrgency: String = "Стандарт (1–2 дня)",
        var access: String = "Лёгкий",
        var onEdge: Boolean = false,
        var aluminum: Boolean = false,
        var glue: Boolean = false,
        var paintRisk: Boolean = false,
        var armatureWorks: MutableList<ArmatureSelection> = mutableListOf(),
        var comment: String = "",
        var shape: String = SHAPE_AUTO,
        var damageType: String = "",
        var bodyGeometryBlow: String = "",
        var damageSize: String = "",
        var doorManipulationRequired: String = "",
        var repairComplexity: String = "",
        var bodyMaterial: String = "",
        var paintType: String = ""
    )

    /**
     * Zone ids of the top bucket. addZoneSelection and normalizeSelectedZoneBuckets decide the
     * bucket with TOP_ZONE_IDS, so a zone id is in at most one of the two sets.
     */
    private val selectedTopIds = mutableSetOf<String>()
    private val selectedSideIds = mutableSetOf<String>()
    /**
     * Item id to damage values. mutableMapOf is a LinkedHashMap, so iteration follows creation
     * order, and allDamageItemIdsForZone relies on that order to number several items on one
     * panel.
     */
    private val details = mutableMapOf<String, DamageDetail>()
    /**
     * Item id to canonical zone id. Every key here is expected to exist in details too.
     * removeDamageItem deletes from both maps, and normalizeDamageItems repairs mismatches after a
     * restore.
     */
    private val detailZoneIds = mutableMapOf<String, String>()
    /**
     * Passed through to the fragment result and the encoded state, and sent to no pricing call in
     * this class.
     */
    private var bodyType: CarSchemeSvgView.BodyType = CarSchemeSvgView.BodyType.SEDAN
    private var workType: String = WORK_TYPE_WORKSHOP
    /**
     * Normalized through DamageConstructorPricing.normalizeCarClass. It feeds the car-class
     * percent into both parking and hail prices.
     */
    private var carClass: String = "Обычный"
    private var urgency: String = "Без срочности"
    /**
     * Reloaded from DamageConstructorSettings in onCreate, in every setupPriceLevelUi call and
     * after a successful remote pull. Range and step changes therefore reach the slider without
     * recreating the screen.
     */
    private var quickPriceSettings = DamageConstructorSettings.defaultQuickPriceAdjustmentSettings()
    /**
     * Price level in percent: 100 leaves prices at base. Restored values are clamped to 1..1000.
     * itemUnitPrice applies it to a parking unit price, and itemTotal applies it to a whole hail
     * total.
     */
    private var priceLevelPercent: Int = 100

    /**
     * From the ARG_CAN_APPLY_COST argument, true when the argument is absent. When false, the
     * switch is disabled and applyCostToRequest is forced off.
     */
    private var canApplyCostToRequest: Boolean = true
    private var costTransferDisabledMessage: String = ""

    /**
     * Derived from currentCarView through modeForView at every change. It is saved and restored so
     * the two can be rebuilt together.
     */
    private var currentSchemeMode: CarSchemeSvgView.SchemeMode = CarSchemeSvgView.SchemeMode.LEFT
    /**
     * The scheme angle the user is looking at, kept to LEFT, RIGHT or TOP by
     * normalizeConstructorView. It decides which zones can be tapped or picked.
     */
    private var currentCarView: DamageCarTurntableView.ViewAngle = DamageCarTurntableView.ViewAngle.LEFT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before anything else, because the final applyCostToRequest guard at the end of
        // onCreate depends on it.
        canApplyCostToRequest = arguments?.getBoolean(ARG_CAN_APPLY_COST, true) ?: true
        costTransferDisabledMessage = arguments?.getString(ARG_COST_TRANSFER_DISABLED_MESSAGE).orEmpty()
        // The settings are loaded before priceLevelPercent is seeded, so a fresh screen starts at
        // the configured default percent rather than 100.
        quickPriceSettings = DamageConstructorSettings.loadQuickPriceAdjustmentSettings(requireContext())
        priceLevelPercent = quickPriceSettings.defaultPercent
        // A fresh start takes the arguments, and a recreation takes the bundle. The arguments'
        // initial ids and description are ignored on recreation, because the bundle already holds
        // whatever the user changed.
        if (savedInstanceState == null) {
            currentSchemeMode = CarSchemeSvgView.SchemeMode.LEFT
            currentCarView = DamageCarTurntableView.ViewAngle.LEFT
        } else {
            // The restored ids may include zones that are no longer supported.
            // normalizeSelectedZoneBuckets prunes them at the end of onCreate.
            savedInstanceState.getStringArray(STATE_TOP_IDS)?.forEach { selectedTopIds.add(it) }
            savedInstanceState.getStringArray(STATE_SIDE_IDS)?.forEach { selectedSideIds.add(it) }
            // valueOf throws for unknown names. runCatching turns such a name into null, so a
            // renamed enum constant falls back to SEDAN instead of crashing the restore.
            bodyType = savedInstanceState.getString(STATE_BODY_TYPE)?.let { name ->
                runCatching { CarSchemeSvgView.BodyType.valueOf(name) }.getOrNull()
            } ?: CarSchemeSvgView.BodyType.SEDAN
            // Only the two known work-type labels are accepted; anything else becomes the workshop
            // option.
            workType = savedInstanceState.getString(STATE_WORK_TYPE)
                ?.takeIf { it in workTypeOptions }
                ?: WORK_TYPE_WORKSHOP
            carClass = savedInstanceState.getString(STATE_CAR_CLASS)
                ?.let(DamageConstructorPricing::normalizeCarClass)
                ?: "Обычный"
            urgency = savedInstanceState.getString(STATE_URGENCY)
                ?.takeIf { it in DamageConstructorPricing.urgencyOptions }
                ?: "Без срочности"
            // Negative stored amounts become 0, so totals never subtract.
            armatureCost = savedInstanceState.getInt(STATE_ARMATURE_COST, 0).coerceAtLeast(0)
            visitCost = savedInstanceState.getInt(STATE_VISIT_COST, 0).coerceAtLeast(0)
            // A missing key falls back to the configured default percent, and the result is
            // clamped to 1..1000. Example: a stored 1500 is restored as 1000.
            priceLevelPercent = savedInstanceState.getInt(
                STATE_PRICE_LEVEL_PERCENT,
                quickPriceSettings.defaultPercent
            )
                .coerceIn(1, 1000)
            // When the bundle lacks the key, the argument default is used. The final guard below
            // still turns it off if cost transfer is not allowed.
            applyCostToRequest = savedInstanceState.getBoolean(
                STATE_APPLY_COST,
                arguments?.getBoolean(ARG_DEFAULT_APPLY_COST, false) ?: false
            )
            // restoreDetails accepts the current v2 rows and older row layouts, and creates items
            // through createDamageItem.
            restoreDetails(savedInstanceState.getStringArrayList(STATE_DETAILS) ?: emptyList())
            // Restores the view first and the mode second. A saved view wins. Without one, the
            // view is derived from the saved mode. The view is then normalized and the mode
            // derived again, so the two always agree. Example: a saved FRONT_RIGHT view becomes
            // RIGHT, and the mode becomes RIGHT.
            currentSchemeMode = normalizeSchemeMode(
                savedInstanceState.getString(STATE_SCHEME_MODE)
                    ?.let { name -> runCatching { CarSchemeSvgView.SchemeMode.valueOf(name) }.getOrNull() }
            )
            currentCarView = savedInstanceState.getString(STATE_CAR_VIEW)
                ?.let { name -> runCatching { DamageCarTurntableView.ViewAngle.valueOf(name) }.getOrNull() }
                ?: defaultViewForMode(currentSchemeMode)
            currentCarView = normalizeConstructorView(currentCarView)
            currentSchemeMode = modeForView(currentCarView)
            detailsPanelExpanded = savedInstanceState.getBoolean(STATE_DETAILS_PANEL_EXPANDED, false)
        }

        if (savedInstanceState == null) {
            // Only the fresh-start branch reads the body type argument. Unknown names fall back to
            // SEDAN, as in the restore branch.
            bodyType = arguments?.getString(ARG_BODY_TYPE)?.let { runCatching { CarSchemeSvgView.BodyType.valueOf(it) }.getOrNull() }
                ?: CarSchemeSvgView.BodyType.SEDAN
            applyCostToRequest = arguments?.getBoolean(ARG_DEFAULT_APPLY_COST, false) ?: false
            // ARG_INITIAL_IDS is a comma list. Blanks are dropped and legacy side ids are mapped.
            // Example: " side_door_f, hood ,," yields door_fl and hood, each selected with one
            // item whose id is the zone id.
            arguments?.getString(ARG_INITIAL_IDS).orEmpty()
                .split(',')
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .mapNotNull(::canonicalZoneId)
                .forEach { st ->
                    addZoneSelection(st)
                    // Gives each preselected zone one item, keyed by the zone id when that id is
                    // free, so the scheme never shows a selected panel without an item.
                    ensureLegacyDetailForZone(st)
                }
            // Runs after the initial ids. An encoded state line in the description replaces those
            // items entirely. Without one, bullet lines reuse the items created above before
            // creating new ones.
            parseExistingDescription(arguments?.getString(ARG_EXISTING_DESCRIPTION).orEmpty())
        }
        // The final gate: neither arguments, bundle nor description can enable cost transfer when
        // the request mode forbids it.
        applyCostToRequest = applyCostToRequest && canApplyCostToRequest

        // Runs before normalizeDamageItems because that step creates an item for every selected
        // zone. Pruning unsupported zones first keeps such zones from getting items.
        normalizeSelectedZoneBuckets()

        normalizeDamageItems()
    }

    /**
     * The literal keys here must stay equal to the STATE_ constants that onCreate reads; renaming
     * one side alone silently loses that value on recreation.
     */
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
        // Prefers the live switch, which the user may have toggled, and uses the field only when
        // the view is already gone.
        outState.putBoolean("apply_cost_state", _binding?.switchApplyDamageCost?.isChecked ?: applyCostToRequest)
        // One '|'-joined v2 row per item, in display order. restoreDetails reads these rows back.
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

    /**
     * Setup order matters. The spinners, scheme, actions, switch and slider must exist before
     * renderSelectedParts fills the texts and rows, and setupPriceLevelUi reads the price level
     * that onCreate settled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupConstructorSettingsSpinners()
        setupSchemeUi()
        setupActions()
        setupApplyCostSwitch()
        setupPriceLevelUi()
        setupDetailsPanel()
        renderSelectedParts()
        // Launched in the view's lifecycle scope, so it is cancelled when the view is destroyed.
        // Only success is handled, and a failed pull leaves the local settings in use. On success
        // the slider is rebuilt and every price recomputed, because the pull may have changed the
        // stored settings.
        viewLifecycleOwner.lifecycleScope.launch {
            DamageConstructorRemoteSync.pull(requireContext())
                .onSuccess {
                    quickPriceSettings = DamageConstructorSettings.loadQuickPriceAdjustmentSettings(requireContext())
                    setupPriceLevelUi()
                    renderSelectedParts()
                }
        }
    }

    /**
     * Captures the application context before launching, so the coroutine does not call
     * requireContext on a fragment that may be detached by then. It runs in the fragment's scope
     * rather than the view's, so it survives a dialog closing or the view being rebuilt.
     */
    private fun pushSettings() {
        val app = requireContext().applicationContext
        lifecycleScope.launch { DamageConstructorRemoteSync.push(app) }
    }

    private fun setupConstructorSettingsSpinners() {
        binding.spinnerWorkType.adapter = createSpinnerAdapter(workTypeOptions)
        // indexOf returns -1 for an unknown value, which is coerced to the first entry. false
        // skips the selection animation.
        binding.spinnerWorkType.setSelection(workTypeOptions.indexOf(workType).coerceAtLeast(0), false)
        // A Spinner also reports its initial selection once laid out. The equality check turns
        // that first callback into a no-op instead of an extra render.
        binding.spinnerWorkType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selected = workTypeOptions.getOrNull(position) ?: "В мастерской"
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
                // A position outside the list falls back to the default car class.
                val selected = DamageConstructorPricing.carClassOptions.getOrNull(position) ?: "Обычный"
                if (selected == carClass) return
                carClass = selected
                renderSelectedParts()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    private fun setupSchemeUi() {
        // Only the three constructor angles are offered, matching CONSTRUCTOR_VIEWS and the three
        // toggle buttons.
        binding.damageCarTurntable.setAvailableViews(CONSTRUCTOR_VIEWS)
        currentCarView = normalizeConstructorView(currentCarView)
        currentSchemeMode = modeForView(currentCarView)
        // The button is checked before the listener is attached, so this first check does not
        // trigger a preview refresh; updateSchemePreview is called explicitly at the end instead.
        binding.schemeViewToggle.check(buttonIdForView(currentCarView))
        // A single-selection toggle group reports the button that lost its check as well as the
        // one that gained it, so only the checked event is handled.
        binding.schemeViewToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            currentCarView = viewForButtonId(checkedId)
            currentSchemeMode = modeForView(currentCarView)
            updateSchemePreview()
        }
        // Restores the highlights for zones chosen before the view existed, such as those from the
        // arguments or the bundle.
        binding.damageCarTurntable.restoreSelectedIds(allSelectedIdSet())
        // The turntable can report any angle. When the matching button changes, checking it fires
        // the toggle listener above, which normalizes the view and refreshes the preview.
        // Otherwise only the caption is updated here.
        binding.damageCarTurntable.onViewChanged = { view ->
            if (currentCarView != view) {
                currentCarView = view
                currentSchemeMode = modeForView(view)
                binding.schemeViewToggle.check(buttonIdForView(view))
                updateSchemeCaption()
            }
        }
        // Taps go through handleDirectZoneTap, which ignores zones outside the current view.
        binding.damageCarTurntable.onZoneTapped = { zoneId ->
            handleDirectZoneTap(zoneId)
        }
        binding.btnSelectDamageElement.setOnClickListener { showZonePicker() }
        updateSchemePreview()
    }

    /**
     * Order matters. Only the zones of the normalized view are enabled before the angle is set,
     * and the selection highlights are restored after it. notify is passed to setView and defaults
     * to false, so refreshing from code does not call onViewChanged back into this fragment.
     */
    private fun updateSchemePreview(notify: Boolean = false) {
        if (_binding == null) return
        currentCarView = normalizeConstructorView(currentCarView)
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

    /**
     * Each accepted tap creates a new item, even on a panel that already has items. Tapping the
     * door twice gives two damage items there. Ids that are not canonical, or that belong to
     * another view, are ignored.
     */
    private fun handleDirectZoneTap(zoneId: String) {
        val canonicalZoneId = canonicalZoneId(zoneId) ?: return
        if (canonicalZoneId !in allowedZoneIdsForView(currentCarView)) return
        // Taken before addZoneSelection, so only the first item on a panel can switch cost
        // transfer on automatically.
        val wasSelected = canonicalZoneId in allSelectedIdSet()
        addZoneSelection(canonicalZoneId)
        val itemId = createDamageItem(canonicalZoneId, DamageDetail(shapeOverride = "Авто"))
        // Turns cost transfer on for a newly damaged panel, but only when transfer is allowed and
        // the switch is still off; the switch listener then updates applyCostToRequest.
        if (!wasSelected && canApplyCostToRequest && binding.switchApplyDamageCost.isChecked.not()) {
            binding.switchApplyDamageCost.isChecked = true
        }
        renderSelectedParts()
        // The dialog is posted so it opens after the current tap handling and re-render finish.
        // The binding check covers the view being destroyed before the post runs. removeOnCancel
        // drops the fresh item if the user backs out.
        binding.root.post {
            if (_binding == null) return@post
            showDetailDialog(itemId, canonicalZoneId, removeOnCancel = true)
        }
    }

    /**
     * Options follow the current view's allowed list, so the picker and the scheme offer the same
     * zones.
     */
    private fun currentZoneOptions(): List<ZoneOption> =
        allowedZoneIdsForView(currentCarView).map { ZoneOption(it, zoneName(it)) }

    /**
     * A picker alternative to tapping the scheme. The chosen panel gets a new item and its detail
     * dialog, exactly as a direct tap does.
     */
    private fun showZonePicker() {
        val options = currentZoneOptions()
        if (options.isEmpty()) return
        val selectedIds = allSelectedIdSet()
        // Panels that already hold items are marked with a check-mark prefix but stay selectable,
        // so another damage can be added to them.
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
                    DamageDetail(shapeOverride = "Авто")
                )
                if (!wasSelected && canApplyCostToRequest && binding.switchApplyDamageCost.isChecked.not()) {
                    binding.switchApplyDamageCost.isChecked = true
                }
                renderSelectedParts()
                binding.root.post {
                    if (_binding == null) return@post
                    showDetailDialog(itemId, option.id, removeOnCancel = true)
                }
            }
            .show()
    }

    /**
     * Normalizes first, so the diagonal right angles map to the right button; every other angle
     * maps to the left one.
     */
    private fun buttonIdForView(view: DamageCarTurntableView.ViewAngle): Int =
        when (normalizeConstructorView(view)) {
            DamageCarTurntableView.ViewAngle.RIGHT -> R.id.btn_view_right
            DamageCarTurntableView.ViewAngle.TOP -> R.id.btn_view_top
            else -> R.id.btn_view_left
        }

    /**
     * Any id other than the right and top buttons yields LEFT, including ids from a future button.
     */
    private fun viewForButtonId(buttonId: Int): DamageCarTurntableView.ViewAngle =
        when (buttonId) {
            R.id.btn_view_right -> DamageCarTurntableView.ViewAngle.RIGHT
            R.id.btn_view_top -> DamageCarTurntableView.ViewAngle.TOP
            else -> DamageCarTurntableView.ViewAngle.LEFT
        }

    /**
     * Collapses any angle into one of the three scheme modes after the same normalization as the
     * button mapping.
     */
    private fun modeForView(view: DamageCarTurntableView.ViewAngle): CarSchemeSvgView.SchemeMode =
        when (normalizeConstructorView(view)) {
            DamageCarTurntableView.ViewAngle.RIGHT -> CarSchemeSvgView.SchemeMode.RIGHT
            DamageCarTurntableView.ViewAngle.TOP -> CarSchemeSvgView.SchemeMode.TOP
            else -> CarSchemeSvgView.SchemeMode.LEFT
        }

    /**
     * Inverse of modeForView, used only when a restored bundle has a mode but no view.
     */
    private fun defaultViewForMode(mode: CarSchemeSvgView.SchemeMode): DamageCarTurntableView.ViewAngle =
        when (mode) {
            CarSchemeSvgView.SchemeMode.RIGHT -> DamageCarTurntableView.ViewAngle.RIGHT
            CarSchemeSvgView.SchemeMode.TOP -> DamageCarTurntableView.ViewAngle.TOP
            else -> DamageCarTurntableView.ViewAngle.LEFT
        }

    /**
     * Null or any other mode becomes LEFT, so a missing or unknown saved mode still gives a valid
     * mode.
     */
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
     * The panels selectable from each angle. Right and left are mirror lists of six ids each, and
     * the three top ids match TOP_ZONE_IDS. Editing a list changes what the scheme enables, what
     * the picker offers and, through supportedConstructorZoneIds, which restored items survive.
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
     * The union of the three views: 15 distinct ids. normalizeSelectedZoneBuckets and
     * normalizeDamageItems drop anything outside it.
     */
    private fun supportedConstructorZoneIds(): Set<String> =
        CONSTRUCTOR_VIEWS.flatMap { allowedZoneIdsForView(it) }.toSet()

    /**
     * Rebuilds both buckets from their union. Unsupported ids are dropped, and each kept id goes
     * to the bucket TOP_ZONE_IDS dictates. Example: roof saved in the side set moves to the top
     * set, and bumper_f disappears.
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

    /**
     * May run more than once (again after a remote pull). Existing listeners are therefore cleared
     * first, and the range, step and permissions are set again from freshly loaded settings.
     */
    private fun setupPriceLevelUi() {
        quickPriceSettings = DamageConstructorSettings.loadQuickPriceAdjustmentSettings(requireContext())
        priceLevelPercent = priceLevelPercent.coerceIn(1, 1000)
        val sliderPriceLevel = binding.sliderPriceLevel
        binding.sliderPriceLevel.clearOnChangeListeners()
        binding.sliderPriceLevel.clearOnSliderTouchListeners()

        // True only when the current level lies on the configured grid. Example: min 50, max 150,
        // step 10 and level 120 fit (70 is a multiple of 10). Level 105 does not fit, and the
        // slider then runs without a step so the value can still be shown.
        val configuredRangeFitsCurrentImplementation =
            quickPriceSettings.minimumPercent <= priceLevelPercent &&
                priceLevelPercent <= quickPriceSettings.maximumPercent &&
                (priceLevelPercent - quickPriceSettings.minimumPercent) % quickPriceSettings.stepPercent == 0

        // The step is cleared before the range is changed, so the Material slider does not check
        // the new bounds against the old step in between.
        binding.sliderPriceLevel.stepSize = 0f
        // The range is widened to include the current level. A level restored outside the
        // configured range (for example 200 when the maximum is 150) still fits on the slider.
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

        // Admins always control the slider. Employees control it only when the settings allow
        // them, and users without a role never do; the permission hint is shown instead.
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

        // Every change is normalized by DamageConstructorSettings.normalizePriceLevelPercent. A
        // value set from code that does not normalize cleanly is written back under the
        // suppression flag, so the listener does not react to its own correction. Only a changed
        // level triggers the cheap price refresh.
        binding.sliderPriceLevel.addOnChangeListener { _, rawValue, fromUser ->
            if (updatingSliderProgrammatically) return@addOnChangeListener

            val rawPercent = rawValue.toInt()
            val normalizedPercent = DamageConstructorSettings.normalizePriceLevelPercent(
                rawPercent,
                quickPriceSettings
            )

            if (!fromUser && rawPercent != normalizedPercent) {
                updatingSliderProgrammatically = true
                sliderPriceLevel.value = normalizedPercent.toFloat()
                updatingSliderProgrammatically = false
            }

            if (normalizedPercent == priceLevelPercent) return@addOnChangeListener

            priceLevelPercent = normalizedPercent
            renderPriceLevelOnly()
        }

        // When the drag ends, the final value is normalized once more and written back. This snaps
        // the thumb onto an allowed level even when the slider has no step set.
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

        // Resets to the configured default after normalizing it. The slider value is set directly,
        // and the listener sees the same level and returns early, so the refresh runs exactly
        // once.
        binding.btnResetPriceLevel.setOnClickListener {
            if (!canUseSlider) return@setOnClickListener

            val defaultPercent = DamageConstructorSettings.normalizePriceLevelPercent(
                quickPriceSettings.defaultPercent,
                quickPriceSettings
            )

            if (priceLevelPercent == defaultPercent) return@setOnClickListener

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

    /**
     * Refreshes the slider captions. Example: level 85 shows "−15% · Цена снижена" and 120 shows
     * "+20% · Цена повышена". The base and adjusted PDR totals exclude armature and the visit fee.
     */
    private fun updatePriceLevelUi() {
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

    /**
     * Updates the total, the slider captions and each row's price without inflating rows again. It
     * relies on the rows that renderSelectedParts built in the same display order, so row i
     * belongs to item i.
     */
    private fun renderPriceLevelOnly() {
        if (_binding == null) return

        binding.tvDamageTotal.text = DamageConstructorPricing.formatRub(calculateTotal())
        updatePriceLevelUi()

        allDamageItemIdsInDisplayOrder().forEachIndexed { index, detailId ->
            val detail = details[detailId] ?: return@forEachIndexed
            val row = binding.containerDamageItems.getChildAt(index) ?: return@forEachIndexed

            row.findViewById<TextView>(R.id.tv_damage_part_price).text =
                "Итого: ${DamageConstructorPricing.formatRub(itemTotalWithArmature(detail))}"
        }
    }

    /**
     * The switch starts from applyCostToRequest and is disabled when transfer is not allowed. In
     * that case the warning text is replaced and always shown, to explain that the total only goes
     * into the description.
     */
    private fun setupApplyCostSwitch() {
        binding.switchApplyDamageCost.isEnabled = canApplyCostToRequest
        binding.switchApplyDamageCost.isChecked = applyCostToRequest && canApplyCostToRequest
        binding.tvDamageCostWarning.visibility =
            if (binding.switchApplyDamageCost.isChecked) View.VISIBLE else View.GONE

        // Keeps the field in step with the switch and shows the warning only while transfer is on.
        binding.switchApplyDamageCost.setOnCheckedChangeListener { _, isChecked ->
            applyCostToRequest = isChecked && canApplyCostToRequest
            binding.tvDamageCostWarning.visibility =
                if (applyCostToRequest) View.VISIBLE else View.GONE
        }

        if (!canApplyCostToRequest) {
            binding.switchApplyDamageCost.text = "Итог сохраняется в описании заявки"
            binding.tvDamageCostWarning.text =
                costTransferDisabledMessage.ifBlank {
                    "Автоматический перенос стоимости недоступен для этого режима заявки."
                }
            binding.tvDamageCostWarning.visibility = View.VISIBLE
        }
    }

    /**
     * Always starts collapsed with the toggle button hidden; the scheme card itself stays visible.
     */
    private fun setupDetailsPanel() {
        detailsPanelExpanded = false
        binding.btnToggleDamagePanel.visibility = View.GONE
        applyDetailsPanelState()
    }

    private fun applyDetailsPanelState() {
        if (_binding == null) return

        binding.schemeCard.visibility = View.VISIBLE
        binding.schemeViewToggle.visibility = View.VISIBLE
        binding.btnToggleDamagePanel.visibility = View.GONE
    }

    private fun setupActions() {
        // Despite the button's name, admins get only the visit-fee dialog here. Everyone else gets
        // an explanation instead of an editor.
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

        // Removes every item and selection and zeroes both the armature and visit amounts. The
        // price level, work type and car class stay as they are.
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

        // Publishes the result under the same keys as the RESULT_ constants, then closes the
        // screen through the back dispatcher.
        binding.btnApplyDamage.setOnClickListener {
            val total = calculateTotal()
            // The total is transferred only when transfer is allowed, the switch is on and the
            // total is positive. A total of 0 is never applied, even with the switch on.
            val shouldApplyToRequest =
                canApplyCostToRequest && binding.switchApplyDamageCost.isChecked && total > 0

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
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Full redraw: summary texts, totals, slider captions, scheme highlights and one inflated row
     * per item. Every state change that affects items or prices ends here.
     */
    private fun renderSelectedParts() {
        if (_binding == null) return
        val ids = allIdsInDisplayOrder()
        val damageIds = allDamageItemIdsInDisplayOrder()
        val total = calculateTotal()

        // Counts items and panels separately. Example: two damages on the hood and one on a door
        // read as 3 damages on 2 parts.
        binding.tvSelectedParts.text =
            if (damageIds.isEmpty()) "Ничего не выбрано"
            else "Повреждений: ${damageIds.size} · деталей: ${ids.size}. Нажмите «Изменить» для настройки."

        binding.tvDamageTotal.text = DamageConstructorPricing.formatRub(total)
        updatePriceLevelUi()
        binding.btnPricingSettings.text =
            if (visitCost > 0) "Выезд мастера: ${DamageConstructorPricing.formatRub(visitCost)}" else "Выезд мастера"
        
        // Clearing is possible while anything would be lost: an item, a request-level armature
        // amount or a visit fee.
        binding.btnClearDamage.isEnabled = damageIds.isNotEmpty() || armatureCost > 0 || visitCost > 0
        binding.btnApplyDamage.isEnabled = true
        
        binding.damageCarTurntable.restoreSelectedIds(allSelectedIdSet())
        // Rows are rebuilt from scratch each time; renderPriceLevelOnly later indexes them in this
        // same order.
        binding.containerDamageItems.removeAllViews()
        // Damage items per zone; zones with several items get numbered titles.
        val grouped = damageIds.groupingBy { detailZoneIds[it] ?: it }.eachCount()
        val occurrence = mutableMapOf<String, Int>()
        // Items lacking a zone or a detail are skipped, so a half-removed item never produces a
        // row.
        damageIds.forEach { itemId ->
            val zoneId = detailZoneIds[itemId] ?: return@forEach
            val detail = details[itemId] ?: return@forEach
            val current = (occurrence[zoneId] ?: 0) + 1
            occurrence[zoneId] = current
            val count = grouped[zoneId] ?: 0
            // Example: two items on the hood are titled "Капот · повреждение 1" and "Капот ·
            // повреждение 2", while a single item shows just "Капот".
            val title = if (count > 1) "${zoneName(zoneId)} · повреждение $current" else zoneName(zoneId)
            val row = layoutInflater.inflate(R.layout.item_damage_constructor_part, binding.containerDamageItems, false)
            row.findViewById<android.widget.TextView>(R.id.tv_damage_part_name).text = title
            row.findViewById<android.widget.TextView>(R.id.tv_damage_part_summary).text = detailSummary(detail)
            row.findViewById<android.widget.TextView>(R.id.tv_damage_part_price).text = "Итого: ${DamageConstructorPricing.formatRub(itemTotalWithArmature(detail))}"
            row.findViewById<View>(R.id.btn_edit_damage_part).setOnClickListener { showDetailDialog(itemId, zoneId) }
            // Adding another damage to the same panel reuses the scheme-tap path, including the
            // new item, the auto switch and the dialog that removes the item on cancel.
            row.findViewById<View>(R.id.btn_add_damage_same_part).setOnClickListener { handleDirectZoneTap(zoneId) }
            row.findViewById<View>(R.id.btn_remove_damage_part).setOnClickListener { removeDamageItem(itemId) }
            binding.containerDamageItems.addView(row)
        }
    }

    /**
     * The visit fee is entered in whole rubles. An empty field means 0, and the hint line explains
     * that the fee is added outside the repair price.
     */
    private fun showVisitCostDialog() {
        val input = EditText(requireContext()).apply {
            hint = "Стоимость выезда, ₽"
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(visitCost.takeIf { it > 0 }?.toString().orEmpty())
            setSingleLine(true)
        }
        // Converts dp to pixels. At density 2.0 the side padding is 48 px and the top padding 16
        // px.
        val d = resources.displayMetrics.density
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

    /**
     * Inflates a prepared help button and gives it an accessibility description that names the
     * topic it explains.
     */
    private fun createSettingsHelpButton(title: String, message: String): MaterialButton {
        return (layoutInflater.inflate(R.layout.view_damage_settings_help_button, null, false) as MaterialButton).apply {
            contentDescription = "Справка: $title"
            setOnClickListener { showSettingsHelp(title, message) }
        }
    }

    private fun showPricingSettingsDialog() {
        val v = layoutInflater.inflate(R.layout.dialog_damage_pricing_settings, null, false)
        val etDamageVisitCost = v.findViewById<EditText>(R.id.et_damage_visit_cost)
        val btnEditSizeGrid = v.findViewById<View>(R.id.btn_edit_damage_size_grid)
        val btnEditModifiers = v.findViewById<View>(R.id.btn_edit_damage_modifiers)
        val btnEditArmatureCatalog = v.findViewById<View>(R.id.btn_edit_damage_armature_catalog)
        val btnHelpSizeGrid = v.findViewById<View>(R.id.btn_help_damage_size_grid)
        val btnHelpModifiers = v.findViewById<View>(R.id.btn_help_damage_modifiers)
        val btnHelpArmatureCatalog = v.findViewById<View>(R.id.btn_help_damage_armature_catalog)
        val btnHelpVisitCost = v.findViewById<View>(R.id.btn_help_damage_visit_cost)
        val armatureCatalogAdminNote = v.findViewById<TextView>(R.id.tv_damage_catalog_admin_note)
        val isAdmin = UserSession.getRole(requireContext()) == UserSession.Role.ADMIN

        etDamageVisitCost.setText(visitCost.takeIf { it > 0 }?.toString().orEmpty())
        etDamageVisitCost.isEnabled = isAdmin
        etDamageVisitCost.alpha = if (isAdmin) 1f else 0.55f
        listOf(btnEditSizeGrid, btnEditModifiers, btnEditArmatureCatalog).forEach { button ->
            button.isEnabled = isAdmin
            button.alpha = if (isAdmin) 1f else 0.45f
        }
        armatureCatalogAdminNote.text = if (isAdmin) {
            "Все цены и коэффициенты Конструктора можно менять только здесь."
        } else {
            "Настройки цен Конструктора доступны только мастеру."
        }

        btnHelpSizeGrid.setOnClickListener {
            showSettingsHelp(
                "Базовые цены парковочных повреждений",
                "Круг и овал теперь используют единую шкалу по эквивалентному диаметру. Для овала приложение считает √(длина × ширина), после чего плавно интерполирует цену между соседними контрольными точками.\n\nЭто позволяет избежать резких скачков по диапазонам площади и не занижает овал вторым коэффициентом за форму.\n\nДля формы «Полоса» сохранена прежняя матрица площади и геометрическая надбавка за вытянутость.\n\nПосле базовой цены по-прежнему применяются существующие коэффициенты сложности, материала, класса автомобиля, покрытия и срочности. Арматурные работы и выезд добавляются отдельно."
            )
        }
        btnHelpModifiers.setOnClickListener {
            showSettingsHelp(
                "Коэффициенты и ограничения",
                "Здесь настраиваются надбавки и ограничения после определения базовой цены.\n\nГрад — цена одной вмятины для мелкого, среднего и крупного размера.\nСложность — отдельная процентная надбавка. Уровень сложности мастер выбирает самостоятельно по фактическому повреждению: «Лёгкая — Плавная деформация», «Средняя — Выраженная деформация», «Высокая — Острый центр / залом», «Очень высокая — Сложная геометрия / доступ».\nАлюминий — надбавка за материал детали.\nНовый / Премиум автомобиль — надбавка по классу автомобиля.\nМатовый ЛКП / плёнка — надбавка за покрытие.\nСрочность — надбавка за срочную работу.\nГеометрический фактор — увеличивает базовую цену длинной формы «полоса», но ограничивается максимальной надбавкой.\nМинимум / максимум — ограничивают стоимость самого PDR-ремонта. Значение 0 отключает ограничение.\nФиксированная доплата — добавляется к расчёту парковочного повреждения.\n\nПроцентные надбавки считаются от базовой цены независимо друг от друга."
            )
        }
        btnHelpArmatureCatalog.setOnClickListener {
            showSettingsHelp(
                "Арматурные работы и цены",
                "Здесь задаётся список разборочно-сборочных работ для каждой детали автомобиля и их фиксированная стоимость.\n\nПри выборе повреждённой детали мастер видит только подходящие для неё арматурные работы. Можно выбрать несколько работ.\n\nАрматурные работы не участвуют в процентных коэффициентах PDR и добавляются к стоимости повреждения отдельно."
            )
        }
        btnHelpVisitCost.setOnClickListener {
            showSettingsHelp(
                "Выезд мастера",
                "Фиксированная стоимость выезда мастера к клиенту. Значение задаётся в рублях.\n\nЭта сумма относится к выездному формату работ и добавляется к итогу Конструктора отдельно от стоимости ремонта повреждений."
            )
        }
        if (isAdmin) {
            btnEditSizeGrid.setOnClickListener { showSizeGridEditor() }
            btnEditModifiers.setOnClickListener { showDamagePricingEditor() }
            btnEditArmatureCatalog.setOnClickListener { showArmatureCategoryPicker() }
        }

        val canEdit = isAdmin
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Настройки стоимости")
            .setView(v)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить") { _, _ ->
                if (canEdit) {
                    // An empty or invalid entry resets the visit cost to 0
                    visitCost = etDamageVisitCost.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
                    renderSelectedParts()
                }
            }
            .show()
    }

    /**
     * Admin-only editor for hail prices, surcharge percents, strip elongation and parking limits.
     * Cancelling leaves the stored modifiers untouched.
     */
    private fun showDamagePricingEditor() {
        if (UserSession.getRole(requireContext()) != UserSession.Role.ADMIN) return

        val modifiers = DamageConstructorSettings.loadPricingModifiers(requireContext())
        val content = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(28, 8, 28, 8)
        }

        // Adds a section heading with a help button that opens the given description.
        fun addTitle(
            title: String,
            description: String
        ) {
            val titleRow = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                setPadding(0, 10, 0, 2)
            }
            titleRow.addView(
                TextView(requireContext()).apply {
                    text = title
                    textSize = 14f
                },
                LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
                )
            )
            titleRow.addView(
                createSettingsHelpButton(title, description),
                LinearLayout.LayoutParams(
                    (48 * resources.displayMetrics.density).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            content.addView(titleRow)
        }

        addTitle(
            "Град — цена одной вмятины",
            "Задаёт базовую цену одной градовой вмятины по размеру. " +
                "Итог града формируется с учётом выбранного размера, количества " +
                "и действующих коэффициентов. Эти значения не используются для " +
                "парковочных повреждений."
        )
        // Each field starts from the stored value. Its EditText is kept so the save listener can
        // read it back.
        val smallInput = addNumberField(
            content,
            "Мелкий град, ₽",
            modifiers.hailSmallPrice
        )
        val mediumInput = addNumberField(
            content,
            "Средний град, ₽",
            modifiers.hailMediumPrice
        )
        val largeInput = addNumberField(
            content,
            "Крупный град, ₽",
            modifiers.hailLargePrice
        )

        addTitle(
            "Коэффициенты — надбавка от базовой цены, %",
            "Каждый процент рассчитывается отдельно от базовой стоимости повреждения. " +
                "Коэффициенты не начисляются друг на друга. 0% означает отсутствие надбавки."
        )
        val mediumComplexityInput = addNumberField(
            content,
            "Средняя сложность, %",
            modifiers.mediumComplexityPercent
        )
        val highComplexityInput = addNumberField(
            content,
            "Высокая сложность, %",
            modifiers.highComplexityPercent
        )
        val veryHighComplexityInput = addNumberField(
            content,
            "Очень высокая, %",
            modifiers.veryHighComplexityPercent
        )
        val aluminumInput = addNumberField(
            content,
            "Алюминий, %",
            modifiers.aluminumPercent
        )
        val newCarInput = addNumberField(
            content,
            "Новый автомобиль, %",
            modifiers.newCarPercent
        )
        val premiumCarInput = addNumberField(
            content,
            "Премиум автомобиль, %",
            modifiers.premiumCarPercent
        )
        val matteInput = addNumberField(
            content,
            "Матовый ЛКП, %",
            modifiers.mattePercent
        )
        val filmInput = addNumberField(
            content,
            "В плёнке, %",
            modifiers.filmPercent
        )
        val urgentInput = addNumberField(
            content,
            "Срочность, %",
            modifiers.urgentPercent
        )
        val otherInput = addNumberField(
            content,
            "Прочие коэффициенты, %",
            modifiers.otherPercent
        )

        addTitle(
            "Геометрический фактор",
            "Используется для формы «полоса». Чем сильнее повреждение вытянуто " +
                "относительно ширины, тем выше геометрическая базовая цена. " +
                "Поле «+% за 1,0 сверх 3,0» задаёт скорость роста, а «максимум " +
                "надбавки» ограничивает этот рост."
        )
        val stripPerUnitInput = addNumberField(
            content,
            "Полоса: +% за 1,0 сверх 3,0",
            modifiers.stripElongationPercentPerUnit
        )
        val stripMaximumInput = addNumberField(
            content,
            "Полоса: максимум надбавки, %",
            modifiers.stripElongationMaximumPercent
        )

        addTitle(
            "Ограничения и фиксированная доплата парковочного ремонта",
            "Минимальная и максимальная стоимость ограничивают рассчитанную цену " +
                "самого PDR-ремонта. Значение 0 отключает соответствующее ограничение. " +
                "Фиксированная доплата добавляется к стоимости парковочного повреждения " +
                "после процентных расчётов."
        )
        val minimumParkingInput = addNumberField(
            content,
            "Минимальная стоимость, ₽",
            modifiers.minimumParkingPrice
        )
        val maximumParkingInput = addNumberField(
            content,
            "Максимальная стоимость, ₽",
            modifiers.maximumParkingPrice
        )
        val fixedSurchargeInput = addNumberField(
            content,
            "Фиксированная доплата, ₽",
            modifiers.fixedParkingSurcharge
        )

        val note = TextView(requireContext()).apply {
            text = "Для формы «полоса» сначала применяется геометрическая надбавка за вытянутость: " +
                "за каждую единицу отношения сторон сверх 3,0, но не выше заданного максимума. " +
                "Полученная геометрическая цена становится базой для остальных коэффициентов. " +
                "Все остальные процентные надбавки считаются независимо от этой базы. " +
                "Финальная PDR-стоимость округляется к 500/1000 ₽. " +
                "0 ₽ для минимума/максимума означает отсутствие ограничения. " +
                "Арматура и выезд добавляются отдельно."
            textSize = 12f
            setPadding(0, 14, 0, 8)
        }
        content.addView(note)

        val scrollView = ScrollView(requireContext()).apply { addView(content) }

        // Copies the loaded modifiers with every edited field replaced. A blank or non-numeric
        // entry saves 0, which for the min and max fields removes that limit. After saving, all
        // prices are recomputed and the settings pushed to the remote store.
        val saveListener = DialogInterface.OnClickListener { _, _ ->
            val updatedModifiers = modifiers.copy(
                hailSmallPrice = smallInput.text.toString().toIntOrNull() ?: 0,
                hailMediumPrice = mediumInput.text.toString().toIntOrNull() ?: 0,
                hailLargePrice = largeInput.text.toString().toIntOrNull() ?: 0,
                mediumComplexityPercent =
                    mediumComplexityInput.text.toString().toIntOrNull() ?: 0,
                highComplexityPercent =
                    highComplexityInput.text.toString().toIntOrNull() ?: 0,
                veryHighComplexityPercent =
                    veryHighComplexityInput.text.toString().toIntOrNull() ?: 0,
                aluminumPercent = aluminumInput.text.toString().toIntOrNull() ?: 0,
                newCarPercent = newCarInput.text.toString().toIntOrNull() ?: 0,
                premiumCarPercent = premiumCarInput.text.toString().toIntOrNull() ?: 0,
                mattePercent = matteInput.text.toString().toIntOrNull() ?: 0,
                filmPercent = filmInput.text.toString().toIntOrNull() ?: 0,
                urgentPercent = urgentInput.text.toString().toIntOrNull() ?: 0,
                otherPercent = otherInput.text.toString().toIntOrNull() ?: 0,
                stripElongationPercentPerUnit =
                    stripPerUnitInput.text.toString().toIntOrNull() ?: 0,
                stripElongationMaximumPercent =
                    stripMaximumInput.text.toString().toIntOrNull() ?: 0,
                minimumParkingPrice =
                    minimumParkingInput.text.toString().toIntOrNull() ?: 0,
                maximumParkingPrice =
                    maximumParkingInput.text.toString().toIntOrNull() ?: 0,
                fixedParkingSurcharge =
                    fixedSurchargeInput.text.toString().toIntOrNull() ?: 0
            )

            DamageConstructorSettings.savePricingModifiers(
                requireContext(),
                updatedModifiers
            )
            renderSelectedParts()
            pushSettings()
        }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Коэффициенты и ограничения")
            .setView(scrollView)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", saveListener)
            .show()
    }

    private fun showSettingsHelpDialog(
        title: String,
        description: String
    ) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(description)
            .setPositiveButton("Понятно", null)
            .show()
    }

    /**
     * Adds a label and a numeric EditText below it to the given layout, in that order, and returns
     * the field for reading on save.
     */
    private fun addNumberField(
        layout: LinearLayout,
        label: String,
        value: Int
    ): EditText {
        layout.addView(
            TextView(requireContext()).apply {
                text = label
                textSize = 13f
                setTextColor(0xFFD9E6F2.toInt())
            }
        )
        return EditText(requireContext()).apply {
            setText(value.toString())
            inputType = InputType.TYPE_CLASS_NUMBER
            layout.addView(this)
        }
    }

    /**
     * Builds an editable numeric input with a right-aligned label on top.
     */
    private fun addNumberField(
        fragment: DamageSchemeFragment,
        layout: LinearLayout,
        label: String,
        value: Int
    ): EditText {
        val density = fragment.resources.displayMetrics.density
        val horizontalPadding = (10f * density).toInt()
        val editText = EditText(fragment.requireContext()).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(value.toString())
            val extraLabelShift = (205f * density).toInt()
            setPadding(paddingLeft, paddingTop, extraLabelShift, paddingBottom)
        }
        val labelView = TextView(fragment.requireContext()).apply {
            text = label
            textSize = 12f
            setTextColor(editText.hintTextColors)
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            isClickable = false
            isFocusable = false
        }
        val container = FrameLayout(fragment.requireContext())
        container.addView(
            editText,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        container.addView(
            labelView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END
            )
        )
        layout.addView(container)
        return editText
    }

    /**
     * Saves the pricing fields (invalid input counts as 0, negatives are raised to 0)
     * and redraws the selected parts.
     */
    private fun savePricingFromFields(
        fragment: DamageSchemeFragment,
        hailSmallPriceInput: EditText,
        hailMediumPriceInput: EditText,
        hailLargePriceInput: EditText,
        mediumComplexityPercentInput: EditText,
        highComplexityPercentInput: EditText,
        veryHighComplexityPercentInput: EditText,
        aluminumPercentInput: EditText,
        newCarPercentInput: EditText,
        premiumCarPercentInput: EditText,
        mattePercentInput: EditText,
        filmPercentInput: EditText,
        urgentPercentInput: EditText,
        otherPercentInput: EditText,
        stripElongationPercentPerUnitInput: EditText,
        stripElongationMaximumPercentInput: EditText,
        minimumParkingPriceInput: EditText,
        maximumParkingPriceInput: EditText,
        fixedParkingSurchargeInput: EditText,
        modifiers: DamageConstructorSettings.PricingModifiers,
        di: DialogInterface,
        i: Int
    ) {
        DamageConstructorSettings.savePricingModifiers(
            fragment.requireContext(),
            modifiers.copy(
                hailSmallPriceInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                hailMediumPriceInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                hailLargePriceInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                aluminumPercentInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                mattePercentInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                filmPercentInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                mediumComplexityPercentInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                highComplexityPercentInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                veryHighComplexityPercentInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                urgentPercentInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                newCarPercentInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                premiumCarPercentInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                otherPercentInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                stripElongationPercentPerUnitInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                stripElongationMaximumPercentInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                minimumParkingPriceInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                maximumParkingPriceInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                fixedParkingSurchargeInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
            )
        )
        fragment.renderSelectedParts()
    }

    /**
     * Admin-only editor for two price tables: the diameter curve used for circles and ovals, and
     * the area rows used for strips. Each table is validated separately on save and stored only
     * when its result is usable.
     */
    private fun showSizeGridEditor() {
        if (UserSession.getRole(requireContext()) != UserSession.Role.ADMIN) return

        // Local editor records that tie each row's inputs and view to the values the row was built
        // from; the strip record keeps its source so copy() preserves fields that have no input.
        data class CurveEditor(val diameter: EditText, val price: EditText, val row: LinearLayout, var source: DiameterPricePoint)
        data class StripRowEditor(val min: EditText, val max: EditText, val strip: EditText, val row: LinearLayout, var source: AreaShapePriceRow)

        // Mutable copies, so the dialog's adds and removals never touch the stored lists before
        // save.
        val diameterCurve = DamageConstructorSettings.loadDiameterPriceCurve(requireContext()).toMutableList()
        val stripMatrix = DamageConstructorSettings.loadAreaShapeMatrix(requireContext()).toMutableList()

        val layout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 8, 24, 8)
        }

        layout.addView(LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            addView(TextView(requireContext()).apply {
                text = "Круг и овал: шкала диаметра"
                textSize = 14f
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(createSettingsHelpButton(
                "Круг и овал — базовая шкала",
                "Для круга диаметр равен размеру круга. Для овала приложение рассчитывает эквивалентный диаметр: √(длина × ширина).\n\nЗатем цена определяется по точкам шкалы ниже. Между соседними точками используется плавная линейная интерполяция. Если размер меньше первой точки, цена плавно идёт от 0 ₽ к первой точке. Если больше последней — используется последняя известная цена.\n\nКруг и овал используют одну базовую шкалу: форма овала уже учтена эквивалентным диаметром, поэтому отдельный понижающий коэффициент для овала не применяется. Финальное коммерческое округление выполняется после остальных коэффициентов."
            ), LinearLayout.LayoutParams((resources.displayMetrics.density * 48f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        })

        layout.addView(TextView(requireContext()).apply {
            text = "Контрольные точки можно менять. Для размеров между ними приложение рассчитывает промежуточную цену автоматически."
            textSize = 12f
            setPadding(0, 4, 0, 10)
        })

        val curveRowsContainer = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
        }
        val curveEditors = mutableListOf<CurveEditor>()
        layout.addView(curveRowsContainer)

        // Builds one curve row with its delete button. The button removes the row from both the
        // editor list and the container, so save only reads rows still on screen.
        fun addCurvePoint(point: DiameterPricePoint) {
            val editor = CurveEditor(
                diameter = EditText(requireContext()).apply { hint = "Диаметр, мм"; inputType = InputType.TYPE_CLASS_NUMBER; setText(point.diameterMm.toString()) },
                price = EditText(requireContext()).apply { hint = "Базовая цена, ₽"; inputType = InputType.TYPE_CLASS_NUMBER; setText(point.price.toString()) },
                row = LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL },
                source = point
            )
            editor.row.addView(editor.diameter, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            editor.row.addView(editor.price, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            editor.row.addView(MaterialButton(requireContext()).apply {
                text = "×"
                isAllCaps = false
                setOnClickListener {
                    curveEditors.remove(editor)
                    curveRowsContainer.removeView(editor.row)
                }
            })
            curveEditors.add(editor)
            curveRowsContainer.addView(editor.row)
        }
        diameterCurve.forEach(::addCurvePoint)

        layout.addView(MaterialButton(requireContext()).apply {
            text = "Добавить точку"
            isAllCaps = false
            // A new point starts 100 mm past the last row's diameter and at its price, and at no
            // less than 100 mm. Example: a last point of 60 mm at 3000 adds 160 mm at 3000, and an
            // empty table adds 100 mm at 0.
            setOnClickListener {
                val lastDiameter = curveEditors.lastOrNull()?.diameter?.text?.toString()?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                val lastPrice = curveEditors.lastOrNull()?.price?.text?.toString()?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                addCurvePoint(DiameterPricePoint((lastDiameter + 100).coerceAtLeast(100), lastPrice))
            }
        })

        layout.addView(TextView(requireContext()).apply {
            text = "Полоса: матрица площади"
            textSize = 14f
            setPadding(0, 24, 0, 4)
        })

        layout.addView(TextView(requireContext()).apply {
            text = "Для формы «Полоса» прежняя логика сохранена: базовая цена выбирается по площади, затем применяется отдельная геометрическая надбавка за вытянутость. Калибровку полосы это изменение не затрагивает."
            textSize = 12f
            setPadding(0, 0, 0, 10)
        })

        val stripRowsContainer = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
        }
        val stripEditors = mutableListOf<StripRowEditor>()
        layout.addView(stripRowsContainer)

        // Builds one strip range row: from-area, exclusive to-area and price, plus a delete button
        // that removes it from the editor list and the container.
        fun addStripRow(row: AreaShapePriceRow) {
            val editor = StripRowEditor(
                min = EditText(requireContext()).apply { hint = "Площадь от"; inputType = InputType.TYPE_CLASS_NUMBER; setText(row.minAreaMm2.toString()) },
                max = EditText(requireContext()).apply { hint = "Площадь до"; inputType = InputType.TYPE_CLASS_NUMBER; setText(row.maxAreaMm2Exclusive.toString()) },
                strip = EditText(requireContext()).apply { hint = "Базовая цена, ₽"; inputType = InputType.TYPE_CLASS_NUMBER; setText(row.stripPrice.toString()) },
                row = LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL },
                source = row
            )
            editor.row.addView(editor.min, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            editor.row.addView(editor.max, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            editor.row.addView(editor.strip, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            editor.row.addView(MaterialButton(requireContext()).apply {
                text = "×"
                isAllCaps = false
                setOnClickListener {
                    stripEditors.remove(editor)
                    stripRowsContainer.removeView(editor.row)
                }
            })
            stripEditors.add(editor)
            stripRowsContainer.addView(editor.row)
        }
        stripMatrix.forEach(::addStripRow)

        layout.addView(MaterialButton(requireContext()).apply {
            text = "Добавить диапазон полосы"
            isAllCaps = false
            setOnClickListener {
                // A blank or non-numeric upper bound reads as 0, the same value as an open-ended
                // row.
                val previousMax = stripEditors.lastOrNull()?.max?.text?.toString()?.toLongOrNull() ?: 0L
                // A new range can only follow a row that has a finite upper bound
                if (stripEditors.isNotEmpty() && previousMax == 0L) return@setOnClickListener
                // The new range starts where the previous one ends, has an open upper bound (0)
                // and copies the last row's price.
                val newMin = previousMax.coerceAtLeast(0L)
                // The last row's source supplies the copied fields. With no rows left, the last
                // default matrix row does.
                val source = stripEditors.lastOrNull()?.source ?: DamageConstructorSettings.defaultAreaShapeMatrix().last()
                val lastPrice = stripEditors.lastOrNull()?.strip?.text?.toString()?.toIntOrNull()?.coerceAtLeast(0) ?: source.stripPrice
                addStripRow(source.copy(minAreaMm2 = newMin, maxAreaMm2Exclusive = 0L, stripPrice = lastPrice))
            }
        })

        val scroll = ScrollView(requireContext()).apply { addView(layout) }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Базовые цены парковочных повреждений")
            .setView(scroll)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить") { _, _ ->
                val newCurve = curveEditors.mapNotNull { editor ->
                    val diameter = editor.diameter.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: return@mapNotNull null
                    // Rows whose diameter is blank or non-numeric are skipped entirely, while a
                    // blank price counts as 0.
                    val price = editor.price.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
                    if (diameter <= 0) null else DiameterPricePoint(diameter, price)
                }.groupBy { it.diameterMm }
                    .map { it.value.last() }
                    .sortedBy { it.diameterMm }
                    .takeIf { it.size >= 2 }
                // Zero diameters are dropped, the last row wins among repeated diameters and the
                // points are sorted. The curve is saved only with at least two points; otherwise
                // the stored curve is kept. Example: 20→1000, 40→2000, 40→2500 saves 20→1000 and
                // 40→2500.
                if (newCurve != null) DamageConstructorSettings.saveDiameterPriceCurve(requireContext(), newCurve)

                // Rows without a valid from-area are dropped. A blank to-area becomes 0, meaning
                // no upper bound.
                val newMatrix = stripEditors.mapNotNull { editor ->
                    val min = editor.min.text.toString().toLongOrNull()?.coerceAtLeast(0L) ?: return@mapNotNull null
                    val max = editor.max.text.toString().toLongOrNull()?.coerceAtLeast(0L) ?: 0L
                    // A bounded row must end above its start. Example: from 500 to 300 is dropped,
                    // while from 500 to 0 is kept as open-ended.
                    if (max != 0L && max <= min) return@mapNotNull null
                    editor.source.copy(
                        minAreaMm2 = min,
                        maxAreaMm2Exclusive = max,
                        stripPrice = editor.strip.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
                    )
                }
                // An empty result leaves the stored matrix as it was, so deleting every row cannot
                // wipe the table.
                if (newMatrix.isNotEmpty()) DamageConstructorSettings.saveAreaShapeMatrix(requireContext(), newMatrix)

                // Prices are recomputed and the settings pushed even when neither table was saved.
                renderSelectedParts()
                pushSettings()
            }
            .show()
    }

    private fun numberField(value: Long, hint: String): Pair<FrameLayout, EditText> {
        val density = resources.displayMetrics.density
        val rightPad = (10 * density).toInt()
        val input = EditText(requireContext()).apply {
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
            setText(value.coerceAtLeast(0L).toString())
            setSingleLine(true)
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
        val (diameterWrap, diameterEdit) = numberField(point.diameterMm.toLong(), "Диаметр, мм")
        val (priceWrap, priceEdit) = numberField(point.price.toLong(), "Базовая цена, ₽")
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
        val (priceWrap, priceEdit) = numberField(row.stripPrice.toLong(), "Полоса, ₽")
        listOf(minWrap, maxWrap, priceWrap).forEach { rowView.addView(it) }
        container.addView(rowView)
        val editor = StripRowEditor(row, rowView, minEdit, maxEdit, priceEdit)
        editors.add(editor)
        deleteBtn.setOnClickListener {
            if (editors.size <= 1) return@setOnClickListener
            editors.remove(editor)
            container.removeView(rowView)
        }
    }

    private fun showShapePriceTableEditor() {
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
                renderSelectedParts()
                pushSettings()
            }
            .show()
    }

    /**
     * Admin-only picker of armature categories. The first value of each pair is the catalog key
     * passed to the editor, and the second is the title shown.
     */
    private fun showArmatureCategoryPicker() {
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

    /**
     * Edits one category of the armature catalog as a mutable list of works. The first entry is
     * treated as the fixed "no works" entry: it is shown locked and rebuilt on save.
     */
    private fun showArmatureCatalogEditor(category: String, title: String) {
        if (UserSession.getRole(requireContext()) != UserSession.Role.ADMIN) return
        val catalog = DamageConstructorSettings.loadArmatureCatalog(requireContext()).toMutableMap()
        val works = (catalog[category] ?: emptyList()).toMutableList()
        val container = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 8, 24, 8)
        }
        // The list view is built from works; every later edit goes through syncArmatureRows and a
        // rebuild, so works remains the single source.
        rebuildArmatureCatalogEditor(container, works, this)
        val scroll = ScrollView(requireContext()).apply { addView(container) }
        // The positive button is given no listener here, and a click handler is installed once the
        // dialog shows. This lets the handler read and sync the rows before it dismisses the
        // dialog itself.
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setView(scroll)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Pulls the typed names and prices into works before they are read; without it,
                // edits made since the last add or remove would be lost.
                syncArmatureRows(container, works)
                // Entry 0 is always rebuilt as id "w0" with price 0. Rows after it need a
                // non-blank name, and negative prices become 0.
                val updated = mutableListOf(DamageConstructorSettings.ArmatureWork("w0", "Без арматурных работ", 0))
                updated += works
                    .drop(1)
                    .filter { it.name.isNotBlank() }
                    .map { it.copy(price = it.price.coerceAtLeast(0)) }
                catalog[category] = updated
                DamageConstructorSettings.saveArmatureCatalog(requireContext(), catalog)
                pushSettings()
                // Пересинхронизировать выбранные арматурные работы автомобиля по новым ценам и именам.
                details.forEach { (shapeId, detail) ->
                    val zoneId = detailZoneIds[shapeId] ?: return@forEach
                    // Only items on panels of this category are touched; categoryForZone decides
                    // the category.
                    if (DamageConstructorSettings.categoryForZone(zoneId) != category) return@forEach
                    val currentSelections = detail.armatureWorks
                    // Keeps each saved selection that still matches a catalog entry by id or by
                    // name, and takes the entry's current id, name and price. Example: a renamed
                    // work keeps its id and gets the new name. A deleted work is dropped from
                    // every item.
                    detail.armatureWorks = currentSelections.mapNotNull { saved ->
                        updated.firstOrNull { it.id == saved.id || it.name == saved.name }
                            ?.let { ArmatureSelection(it.id, it.name, it.price) }
                    }.toMutableList()
                }
                renderSelectedParts()
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Recreates one name/price row per work plus an add button. Row 0 is disabled and has no
     * delete button. Each row carries its index as a tag, and the inputs carry "name" and "price"
     * tags for syncArmatureRows.
     */
    private fun rebuildArmatureCatalogEditor(
        container: LinearLayout,
        works: MutableList<DamageConstructorSettings.ArmatureWork>,
        scheme: DamageSchemeFragment,
    ) {
        container.removeAllViews()
        works.forEachIndexed { index, work ->
            val rowLayout = LinearLayout(scheme.requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(0, 8, 0, 8)
            }
            val nameInput = EditText(scheme.requireContext()).apply {
                hint = "Название работы"
                setText(work.name)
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
                // Syncs first so edits in other rows survive, then removes by the index captured
                // when the row was built. Every removal rebuilds all rows, so the captured indices
                // stay current.
                setOnClickListener {
                    scheme.syncArmatureRows(container, works)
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
                scheme.syncArmatureRows(container, works)
                // A new work gets a random UUID id. Later renames keep that id, which lets saved
                // selections follow it.
                works += DamageConstructorSettings.ArmatureWork(UUID.randomUUID().toString(), "Новая работа", 0)
                rebuildArmatureCatalogEditor(container, works, scheme)
            }
        }
        container.addView(addButton)
    }

    /**
     * Copies input values back into works, matching rows to works by position. A blank name keeps
     * the previous name, and an empty or invalid price becomes 0.
     */
    private fun syncArmatureRows(container: LinearLayout, works: MutableList<DamageConstructorSettings.ArmatureWork>) {
        var editIndex = 0
        for (childIndex in 0 until container.childCount) {
            // Children that are not row layouts, such as the trailing add button, are skipped.
            val row = container.getChildAt(childIndex) as? LinearLayout ?: continue
            if (editIndex >= works.size) break
            val nameInput = (0 until row.childCount).map { row.getChildAt(it) }
                .filterIsInstance<EditText>().firstOrNull { it.tag == "name" }
            val priceInput = (0 until row.childCount).map { row.getChildAt(it) }
                .filterIsInstance<EditText>().firstOrNull { it.tag == "price" }
            if (nameInput == null || priceInput == null) continue
            val defaultWork = works[editIndex]
            val workName = nameInput.text.toString().trim().ifBlank { defaultWork.name }
            val workPrice = priceInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
            works[editIndex] = defaultWork.copy(name = workName, price = workPrice)
            editIndex += 1
        }
    }

    /**
     * Drops the item from both maps. The panel is deselected only when its last item goes, so a
     * panel with two damages stays highlighted after one is removed.
     */
    private fun removeDamageItem(itemId: String) {
        val zoneId = detailZoneIds.remove(itemId) ?: return
        details.remove(itemId)
        if (detailZoneIds.values.none { it == zoneId }) {
            selectedTopIds.remove(zoneId)
            selectedSideIds.remove(zoneId)
        }
        updateSchemePreview(notify = false)
        renderSelectedParts()
    }

    // Shows the detail dialog for one damage item: fills the inputs from its DamageDetail,
    // keeps the price preview in sync with every change and writes the values back on save.
    private fun showDetailDialog(itemId: String, zoneId: String, removeOnCancel: Boolean = false) {
        val detail = details[itemId] ?: return
        // Stored types other than hail are rewritten to the parking type before the spinners read
        // them.
        detail.type = normalizeDamageType(detail.type)
        // A freshly created item always starts with automatic shape detection; an existing item
        // shows its saved override.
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
        // Tiers and modifiers are loaded once per dialog, so settings changed elsewhere while it
        // is open do not reach this preview.
        val sizeTiers = DamageConstructorSettings.activeSizeTiers(requireContext())
        val modifiers = DamageConstructorSettings.loadPricingModifiers(requireContext())
        // Each hail size is paired with its per-dent price. The spinner shows both, and the pair
        // list is also passed as the hail label source for drafts.
        val hailSizeOptions = listOf(
            "Мелкий" to modifiers.hailSmallPrice,
            "Средний" to modifiers.hailMediumPrice,
            "Крупный" to modifiers.hailLargePrice
        )

        // A mutable holder shared by the armature dialog callback, the price preview and the save
        // button, so each sees the latest selection without touching the detail.
        val selectedArmatures = Ref.ObjectRef<List<ArmatureSelection>>().apply { element = detail.armatureWorks.toMutableList() }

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

        typeSpinner.setSelection(DAMAGE_TYPES.indexOf(normalizeDamageType(detail.type)).coerceAtLeast(0), false)
        // With both dimensions stored, the tier comes from the millimetres; otherwise from the
        // stored size label.
        val tier = if (detail.heightMm > 0 && detail.widthMm > 0) {
            DamageConstructorSettings.sizeTierForMm(requireContext(), detail.heightMm, detail.widthMm)
        } else {
            DamageConstructorSettings.sizeTierByLabel(requireContext(), detail.size)
        }
        val tierIndex = sizeTiers.indexOfFirst { it.id == tier.id }
        sizeSpinner.setSelection(tierIndex.coerceAtLeast(0), false)
        // The hail size is read from the stored size with any tier bound stripped. Example:
        // "Средний до 50×50 мм" selects the second hail entry.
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

        // Panels whose category is "none" get no armature: the selection is emptied and the button
        // greyed out.
        if (DamageConstructorSettings.categoryForZone(zoneId) == "none") {
            selectedArmatures.element = emptyList()
            armatureButton.isEnabled = false
            armatureButton.alpha = 0.45f
            armatureSummary.text = "Без арматурных работ"
        } else {
            armatureButton.setOnClickListener {
                showArmatureMultiDialog(zoneId, selectedArmatures.element.toList()) { selected ->
                    selectedArmatures.element = selected.toMutableList()
                    refreshArmatureSummary(armatureSummary, selectedArmatures.element)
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
            refreshArmatureSummary(armatureSummary, selectedArmatures.element)
        }

        // One listener serves every spinner. Any selection change recomputes visibility and the
        // draft price, and the detail itself is left untouched until save.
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

        // Dimension and quantity edits re-price on every keystroke, through the same path as the
        // spinners.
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
        // The initial call sets the section visibility and the preview before any user input.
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

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(zoneName(zoneId))
            .setView(view)
            .create()

        // Deletes the item outright, whether it is new or existing.
        deleteButton.setOnClickListener {
            removeDamageItem(itemId)
            dialog.dismiss()
        }
        // dismiss does not trigger the cancel listener below, so a fresh item is removed here
        // explicitly.
        cancelButton.setOnClickListener {
            if (removeOnCancel) removeDamageItem(itemId)
            dialog.dismiss()
        }
        // The only place the dialog writes into the shared detail; the preview path works on
        // copies.
        saveButton.setOnClickListener {
            val autoDamageType = DAMAGE_TYPES.getOrElse(typeSpinner.selectedItemPosition) { "Парковочная" }

            val parsedHeight = heightInput.text.toString().trim().toIntOrNull() ?: 0
            val parsedWidth = widthInput.text.toString().trim().toIntOrNull() ?: 0

            // Entered dimensions override the tier spinner; without them the selected tier is
            // used, or the first tier when the position is invalid.
            val resolvedTier = if (parsedHeight > 0 && parsedWidth > 0) {
                DamageConstructorSettings.sizeTierForMm(requireContext(), parsedHeight, parsedWidth)
            } else {
                sizeTiers.getOrElse(sizeSpinner.selectedItemPosition) { sizeTiers.first() }
            }

            detail.type = autoDamageType
            // Hail stores the hail size name plus the tier bound, e.g. "Мелкий до 50×50 мм" for a
            // tier with maxMm 50. Other types store the tier label with the same bound.
            detail.size = if (isHail(typeSpinner)) {
                hailSizeOptions.getOrElse(hailSizeSpinner.selectedItemPosition) { hailSizeOptions.first() }
                    .let { (name, _) -> "$name до ${resolvedTier.maxMm}×${resolvedTier.maxMm} мм" }
            } else {
                "${resolvedTier.label} — до ${resolvedTier.maxMm}×${resolvedTier.maxMm} мм"
            }
            detail.heightMm = parsedHeight
            detail.widthMm = parsedWidth
            // A blank spinner item normalizes to the automatic shape.
            detail.shapeOverride = normalizeShapeOverrideLabel(shapeSpinner.selectedItem?.toString().orEmpty())
            detail.complexity = complexityOptions.getOrElse(complexitySpinner.selectedItemPosition) { "Базовая" }
            detail.itemUrgency = parkingUrgencyOptions.getOrElse(parkingUrgencySpinner.selectedItemPosition) { "Обычная" }
            detail.material = materialOptions.getOrElse(materialSpinner.selectedItemPosition) { "Сталь" }
            detail.paintFinish = paintOptions.getOrElse(paintSpinner.selectedItemPosition) { "Глянец" }
            // Blank or invalid input saves 1, and values below 1 are raised to 1. Pricing caps the
            // quantity at 999.
            detail.quantity = quantityInput.text.toString().trim().toIntOrNull()?.coerceAtLeast(1) ?: 1
            detail.armatureWorks = selectedArmatures.element.toMutableList()
            detail.comment = commentInput.text.toString().trim()
            renderSelectedParts()
            dialog.dismiss()
        }
        // Fires on back press or an outside touch, so an abandoned new item is removed the same
        // way as with the cancel button.
        dialog.setOnCancelListener {
            if (removeOnCancel) removeDamageItem(itemId)
        }
        dialog.show()
    }

    private fun refreshArmatureSummary(view: TextView, items: List<ArmatureSelection>) {
        view.text = armatureText(items)
    }

    // With both dimensions entered, the size tier follows them and its spinner is locked.
    private fun applyDimensionTier(
        widthInput: EditText,
        heightInput: EditText,
        sizeTierSpinner: Spinner,
        fragment: DamageSchemeFragment,
        sizeTiers: List<DamageConstructorSettings.SizeTier>,
        typeSpinner: Spinner
    ) {
        // Hail has no dimension-driven tier, so the parking tier spinner is left as it is.
        if (isHail(typeSpinner)) return

        val width = widthInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
        val height = heightInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
        val hasDimensions = width > 0 && height > 0

        sizeTierSpinner.isEnabled = !hasDimensions
        sizeTierSpinner.alpha = if (hasDimensions) 0.65f else 1f

        if (!hasDimensions) return

        // Example: 30 mm by 80 mm selects whatever tier sizeTierForMm returns, and the spinner
        // then stays greyed until a dimension is cleared.
        val selectedTier = DamageConstructorSettings.sizeTierForMm(fragment.requireContext(), width, height)
        val targetIndex = sizeTiers.indexOfFirst { it.id == selectedTier.id }
        if (targetIndex >= 0 && sizeTierSpinner.selectedItemPosition != targetIndex) {
            sizeTierSpinner.setSelection(targetIndex, false)
        }
    }

    /**
     * Builds a priced preview copy of the detail from the dialog inputs. As called from
     * updatePricePreview, sizeTierSpinner receives the hail-size spinner, sizeTierPairs the hail
     * label/price pairs and tierSpinner the parking tier spinner.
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
        // Hail ignores dimensions, so a hail draft is always priced without geometry.
        val width = if (hailSelected) 0 else widthInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
        val height = if (hailSelected) 0 else heightInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
        // Hail takes its size name from the hail spinner. Parking takes the tier of the entered
        // dimensions when both are positive, else the tier spinner's label. An invalid position
        // falls back to the first entry.
        val selectedTierLabel = if (hailSelected) {
            val selected = sizeTierSpinner.selectedItemPosition
            sizeTierPairs.getOrNull(selected)?.first ?: sizeTierPairs.first().first
        } else if (width > 0 && height > 0) {
            DamageConstructorSettings.sizeTierForMm(fragment.requireContext(), width, height).label
        } else {
            sizeTiers.getOrNull(tierSpinner.selectedItemPosition)?.label ?: sizeTiers.first().label
        }
        // Hail uses fixed easy complexity and standard urgency, so those spinners cannot affect a
        // hail price.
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
        // Only hail uses a quantity, clamped to 1..999; a parking item always counts as one.
        val qty = if (hailSelected) {
            quantityInput.text.toString().toIntOrNull()?.coerceIn(1, 999) ?: 1
        } else {
            1
        }

        // copy() leaves the original detail unchanged. The legacy flags are derived from the
        // chosen labels, so a draft carries the same mirrors a saved item would.
        return detail.copy(
            type = type,
            size = selectedTierLabel,
            widthMm = width,
            heightMm = height,
            shapeOverride = shapeLabel,
            quantity = qty,
            complexity = complexityLabel,
            material = materialLabel,
            paintFinish = paintLabel,
            itemUrgency = urgencyLabel,
            access = when (complexityLabel) {
                "Средняя — Выраженная деформация" -> "Средний"
                "Высокая — Острый центр / залом",
                "Очень высокая — Сложная геометрия / доступ" -> "Сложный"
                else -> "Лёгкий"
            },
            onEdge = complexityLabel == "Средняя — Выраженная деформация",
            aluminum = materialLabel == "Алюминий",
            paintRisk = paintLabel != "Глянец",
            armatureWorks = selectedArmatureRef.element.toMutableList(),
            comment = noteInput.text.toString().trim()
        )
    }

    /**
     * Shows the hail section and hides both parking sections for hail, and the reverse for
     * parking; the dimension-to-tier lock is applied only for parking.
     */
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
        regularSection.visibility = if (hailSelected) View.GONE else View.VISIBLE
        hailSection.visibility = if (hailSelected) View.VISIBLE else View.GONE
        parkingSection.visibility = if (hailSelected) View.GONE else View.VISIBLE
        if (!hailSelected) {
            applyDimensionTier(widthInput, heightInput, sizeTierSpinner, fragment, sizeTiers, typeSpinner)
        }
    }

    /**
     * Re-prices a draft of the dialog inputs and fills two texts. As called from showDetailDialog,
     * priceText is the sticky-shape price line and detailTotalText the main preview;
     * regularSection, hailSection and parkingSection are the parking group, hail group and
     * sticky-shape group.
     */
    private fun updatePricePreview(
        priceText: TextView,
        detailTotalText: TextView,
        regularSection: View,
        hailSection: View,
        parkingSection: View,
        typeSpinner: Spinner,
        heightInput: EditText,
        widthInput: EditText,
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
        val fragment = this
        updateTypeVisibility(regularSection, hailSection, parkingSection, typeSpinner, widthInput, heightInput, sizeTierSpinner, fragment, sizeTiers)
        val draftDetail = draftDetail(
            widthInput, heightInput, sizeTierPairs, hailSizeSpinner, fragment, sizeTiers, sizeTierSpinner, complexitySpinner, urgencySpinner, materialSpinner, paintSpinner, shapeSpinner, detail, quantityInput, selectedArmatureRef, noteInput, typeSpinner
        )
        // Unit and base prices come before the price level; damageTotal includes the level, and
        // itemTotal adds the selected armature on top.
        val unitPrice = fragment.itemUnitPrice(draftDetail)
        val baseDamageTotal = fragment.baseItemTotal(draftDetail)
        val damageTotal = fragment.itemTotal(draftDetail)
        val armatureTotal = fragment.detailArmatureTotal(draftDetail)
        val itemTotal = fragment.itemTotalWithArmature(draftDetail)
        // The short line names the detected or forced shape for parking and simply says hail for
        // hail.
        priceText.text = if (draftDetail.type == "Град") {
            "Стоимость: ${DamageConstructorPricing.formatRub(itemTotal)} — град"
        } else {
            val calculation = fragment.parkingCalculation(draftDetail)
            "Стоимость: ${DamageConstructorPricing.formatRub(itemTotal)} — ${calculation.geometry.shape}"
        }
        // At level 100 a compact line is shown. Otherwise base, level and adjusted lines make the
        // slider's effect visible. Example: hail at 1000 ₽ × 3 with the level at 100 shows "Град:
        // 1 000 ₽ × 3 = 3 000 ₽"-style text from formatRub.
        val totalText = buildString {
            if (draftDetail.type == "Град") {
                if (fragment.priceLevelPercent == 100) {
                    append("Град: ${DamageConstructorPricing.formatRub(unitPrice)} × ${draftDetail.quantity} = ${DamageConstructorPricing.formatRub(damageTotal)}")
                } else {
                    append("Базовая стоимость града: ${DamageConstructorPricing.formatRub(baseDamageTotal)}")
                    append("\nУровень стоимости: ${fragment.priceLevelPercent}%")
                    append("\nСтоимость града: ${DamageConstructorPricing.formatRub(damageTotal)}")
                }
            } else {
                val calculation = fragment.parkingCalculation(draftDetail)
                // The geometry line appears only when the calculation found a positive area. The
                // equivalent diameter is added only for the diameter curve, and a range note only
                // when the size lies beyond the configured table.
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
            // Armature is listed only when non-zero; it is never scaled by the level.
            if (armatureTotal > 0) {
                append("\nАрматурные работы: ${DamageConstructorPricing.formatRub(armatureTotal)}")
            }
            append("\nИтого по детали: ${DamageConstructorPricing.formatRub(itemTotal)}")
        }
        detailTotalText.text = totalText
    }

    /**
     * Multi-choice dialog of the zone's armature works. onDone receives the chosen works, without
     * entry 0, after the dialog closes. Cancel leaves the caller's selection untouched.
     */
    private fun showArmatureMultiDialog(
        zone: String,
        current: List<ArmatureSelection>,
        onDone: (List<ArmatureSelection>) -> Unit
    ) {
        val fragment = this
        val selectedArmatureWorks = Ref.ObjectRef<List<ArmatureSelection>>().apply { element = current }
        val context = fragment.requireContext()
        val armatureWorks =
            DamageConstructorSettings.worksForZone(context, zone)
        // A zone with no works closes nothing and never calls onDone, so the caller keeps its
        // current selection.
        if (armatureWorks.isEmpty()) {
            return
        }
        val items =
            Array(armatureWorks.size) { index ->
                val work = armatureWorks.get(index)
                work.name + " — " + DamageConstructorPricing.formatRub(work.price)
            }
        // With nothing selected, entry 0 ("no works") starts checked. Otherwise entries are
        // checked when a saved selection matches by id or by name, so renamed or re-ided works
        // still show as chosen.
        val checked = BooleanArray(items.size) { index ->
            val item = armatureWorks.get(index)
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
        // The positive button's click handler is replaced after show, so the list's checked
        // positions are read before the dialog goes away.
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
                    // The dialog is closed before the caller refreshes the summary and the price preview
                    // with the new selection.
                    dialog.dismiss()
                    onDone(selectedArmatureWorks.element)
                }
            }
        )
        dialog.show()
    }

    /**
     * Shared adapter for every spinner here, with separate layouts for the closed spinner and its
     * dropdown.
     */
    private fun createSpinnerAdapter(items: List<String>): ArrayAdapter<String> =
        ArrayAdapter(requireContext(), R.layout.item_damage_spinner_selected, items).apply {
            setDropDownViewResource(R.layout.item_damage_spinner_dropdown)
        }

    /**
     * Parking price of one item before the price level: geometry base, strip elongation,
     * independent percent surcharges, then the min/max limits and fixed surcharge applied inside
     * parkingGeometryPrice.
     */
    private fun parkingCalculation(detail: DamageDetail): ParkingCalculation {
        val geometry = if (detail.heightMm > 0 && detail.widthMm > 0) {
            DamageConstructorSettings.geometryMatrixResult(
                requireContext(),
                detail.heightMm,
                detail.widthMm,
                normalizeShapeOverrideValue(detail.shapeOverride)
            )
        } else {
            // Without dimensions, the tier's upper bound is priced as a square, at least 10 mm per
            // side. Example: a tier bounded at 50 mm is priced as 50 × 50.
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
        // Each surcharge is a separate percent of the base, collected here and handed over as one
        // array. Easy complexity and steel add nothing.
        val surchargePercents = mutableListOf<Int>()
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
        // The car-class percent is always added, even when it is 0.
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
        // The extra percent is added only when positive.
        if (modifiers.otherPercent > 0) surchargePercents.add(modifiers.otherPercent)
        // Only the strip shape gets the elongation factor, using the aspect ratio and the
        // configured per-unit and maximum percents; circle and oval keep the plain geometry base.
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

    /**
     * Unit price before the price level. Parking delegates to parkingCalculation. Hail uses the
     * per-dent price of its size, plus independent aluminum, paint and car-class percents.
     * Complexity and urgency never affect hail.
     */
    private fun baseItemUnitPrice(detail: DamageDetail): Int {
        val modifiers = DamageConstructorSettings.loadPricingModifiers(requireContext())
        if (detail.type != "Град") return parkingCalculation(detail).finalPrice
        // Unknown sizes price as small hail, mirroring normalizeHailSize.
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
     * Applies the level to parking only. Hail is scaled once on its whole total in itemTotal, so a
     * hail unit price stays unscaled.
     */
    private fun itemUnitPrice(detail: DamageDetail): Int =
        if (detail.type != "Град")
            DamageConstructorPricing.applyPriceLevel(baseItemUnitPrice(detail), priceLevelPercent)
        else baseItemUnitPrice(detail)

    /**
     * Locale.US keeps a decimal point regardless of device language. Example: 1.5 becomes "1.50",
     * and 0 or less becomes a dash.
     */
    private fun formatAspectRatio(value: Double): String {
        return when {
            value <= 0 -> "—"
            else -> String.format(Locale.US, "%.2f", value)
        }
    }
    /**
     * Rounds to whole millimetres; zero or less shows a dash.
     */
    private fun formatEquivalentDiameter(value: Double): String {
        return when {
            value <= 0 -> "—"
            else -> String.format(Locale.US, "%.0f", value)
        }
    }

    /**
     * Base total before the level. Hail multiplies the unit price by a quantity clamped to 1..999
     * in Long and caps the product at Int.MAX_VALUE. Parking is one unit.
     */
    private fun baseItemTotal(detail: DamageDetail): Int {
        val quantity = if (detail.type == "Град") detail.quantity.coerceIn(1, 999) else 1
        return (baseItemUnitPrice(detail).toLong() * quantity)
            .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    /**
     * Example: hail at 1000 ₽ × 3 is 3000 base, and at 110% ceilMoney receives 3300.0. At exactly
     * 100 the base is returned without rounding.
     */
    private fun itemTotal(detail: DamageDetail): Int {
        if (detail.type != "Град") return itemUnitPrice(detail)
        val base = baseItemTotal(detail)
        if (priceLevelPercent == 100) return base
        return DamageConstructorPricing.ceilMoney(base.toDouble() * priceLevelPercent / 100.0)
    }

    /**
     * Negative armature prices count as 0, so a bad catalog entry cannot lower an item's total.
     */
    private fun detailArmatureTotal(detail: DamageDetail): Int =
        detail.armatureWorks.sumOf { it.price.coerceAtLeast(0) }.coerceAtLeast(0)

    /**
     * The sum is taken in Long and capped, so a huge armature price cannot wrap to a negative
     * total.
     */
    private fun itemTotalWithArmature(detail: DamageDetail): Int {
        return (itemTotal(detail).toLong() + detailArmatureTotal(detail))
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()
    }

    /**
     * Request-level armature plus each item's armature, capped at Int.MAX_VALUE.
     */
    private fun totalArmatureCost(): Int =
        (armatureCost.toLong() + details.values.sumOf { detailArmatureTotal(it).toLong() })
            .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    /**
     * Level-adjusted damage plus the visit fee plus all armature. Example: damage 12000, visit
     * 1500, item armature 2000 and no request-level armature give 15500.
     */
    private fun calculateTotal(): Int {
        val details = calculateAdjustedDamageTotal()
        return (details.toLong() + visitCost + totalArmatureCost())
            .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    /**
     * Sum of the unscaled item totals, shown next to the slider as the base PDR cost.
     */
    private fun calculateBaseDamageTotal(): Int =
        details.values.sumOf { baseItemTotal(it).toLong() }
            .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    /**
     * Sum of the level-adjusted item totals; armature and the visit fee are excluded.
     */
    private fun calculateAdjustedDamageTotal(): Int =
        details.values.sumOf { itemTotal(it).toLong() }
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()

    /**
     * Builds the text stored in the request. Its labelled lines, the encoded state line and the "•
     * panel — summary" bullets are what parseExistingDescription reads back, so changing a label
     * here breaks restoring older requests. It returns an empty string when there are no items and
     * no armature or visit amounts.
     */
    private fun buildDescription(): String {
        val itemIds = allDamageItemIdsInDisplayOrder()
        if (itemIds.isEmpty() && armatureCost <= 0 && visitCost <= 0) return ""
        return buildString {
            appendLine("Конструктор повреждений")
            // Base64 of the UTF-8 JSON from buildStateJson, written without line breaks, so the
            // marker and the payload stay on one line that the parser can find.
            appendLine("[[DAMAGE_CONSTRUCTOR_STATE:]]${Base64.encodeToString(buildStateJson().toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)}")
            appendLine("Вид работ: $workType")
            appendLine("Класс автомобиля: $carClass")
            appendLine("Уровень стоимости: $priceLevelPercent%")
            appendLine("Базовая стоимость PDR: ${DamageConstructorPricing.formatRub(calculateBaseDamageTotal())}")
            appendLine("Стоимость PDR с уровнем: ${DamageConstructorPricing.formatRub(calculateAdjustedDamageTotal())}")

            // With only armature or a visit fee, the description still says no parts were chosen.
            if (itemIds.isEmpty()) appendLine("Кузовные детали не выбраны")
            itemIds.forEach { itemId ->
                val zoneId = detailZoneIds[itemId] ?: return@forEach
                val detail = details[itemId] ?: return@forEach
                appendLine("• ${zoneName(zoneId)} — ${detailSummaryForDescription(detail)}")
            }

            // Written only when positive; the parser then reads it back into armatureCost.
            if (armatureCost > 0) appendLine("Арматурные работы: ${DamageConstructorPricing.formatRub(armatureCost)}")
            if (visitCost > 0) appendLine("Выезд мастера: ${DamageConstructorPricing.formatRub(visitCost)}")
            val total = calculateTotal()
            appendLine("Итог конструктора: ${DamageConstructorPricing.formatRub(total)}")
            // Uses the same condition as the apply button, so the text and the transferred amount
            // agree.
            append("Включено в стоимость заявки: ${if (canApplyCostToRequest && binding.switchApplyDamageCost.isChecked && total > 0) DamageConstructorPricing.formatRub(total) else "нет"}")
            append("\nПредварительный расчёт: круг/овал — базовая цена по эквивалентному диаметру с интерполяцией; полоса — по матрице площади; град — по цене одной вмятины и количеству. Затем применяются действующие коэффициенты. Уровень стоимости применяется к рассчитанной стоимости PDR, включая град; арматура и выезд считаются отдельно. Итог можно изменить в заявке.")
        }
    }

    /**
     * One bullet's payload of ';'-separated fields. Its labels ("количество:", "размер мм:",
     * "форма: … (вручную)", "сложность:", "материал:", "ЛКП:", "срочность:", "арматура:" … ";
     * цена:", "комментарий:") are matched by regexes in parseExistingDescription.
     */
    private fun detailSummaryForDescription(detail: DamageDetail): String = buildString {
        append("${detail.type}; ${detail.size}")
        if (detail.type == "Град") {
            append("; количество: ${detail.quantity.coerceIn(1, 999)}")
        } else {
            if (detail.heightMm > 0 || detail.widthMm > 0) {
                append("; размер мм: ${detail.heightMm}×${detail.widthMm}")
                if (detail.heightMm > 0 && detail.widthMm > 0) {
                    // Geometry is recomputed with the current settings, so re-exporting after
                    // settings changes can show a different area table result or base.
                    val geometry = DamageConstructorSettings.geometryMatrixResult(requireContext(), detail.heightMm, detail.widthMm, detail.shapeOverride.normalizeShapeOverrideValue())
                    append("; площадь: ${geometry.areaMm2} мм²")
                    append("; соотношение сторон: ${formatAspectRatio(geometry.aspectRatio)}")
                    if (geometry.usesDiameterCurve) {
                        append("; экв. диаметр: ${formatEquivalentDiameter(geometry.equivalentDiameterMm)} мм")
                    }
                    append("; форма: ${geometry.shape}")
                    // "(вручную)" marks a forced shape; the parser keeps the shape override only
                    // when this marker follows it.
                    if (detail.shapeOverride.normalizeShapeOverrideValue() != null) append(" (вручную)")
                    append("; базовая цена: ${DamageConstructorPricing.formatRub(geometry.basePrice)}")
                }
            }
            append("; сложность: ${normalizeComplexity(detail)}")
            append("; срочность: ${normalizeItemUrgency(detail.itemUrgency)}")
        }
        append("; материал: ${normalizeMaterial(detail)}")
        append("; ЛКП: ${normalizePaintFinish(detail.paintFinish)}")
        if (detail.type != "Град") {
            append("; базовая стоимость ремонта: ${DamageConstructorPricing.formatRub(baseItemTotal(detail))}")
            append("; уровень стоимости: $priceLevelPercent%")
            append("; стоимость ремонта: ${DamageConstructorPricing.formatRub(itemTotal(detail))}")
        }
        if (detail.armatureWorks.isNotEmpty()) {
            append("; арматура: ")
            append(detail.armatureWorks.joinToString(" + ") { "${it.name} (${DamageConstructorPricing.formatRub(it.price)})" })
        } else {
            append("; арматура: Без арматурных работ")
        }
        append("; цена: ${DamageConstructorPricing.formatRub(itemTotalWithArmature(detail))}")
        if (detail.comment.isNotBlank()) {
            // Line breaks are flattened to spaces because the parser reads each bullet as one
            // line, and the comment comes last because the parser takes everything after its
            // label.
            append("; комментарий: ${detail.comment.replace(Regex("\r\n|[\r\n]"), " ").trim()}")
        }
    }

    /**
     * A compact summary for an item row. Unlike the description payload it carries no prices, and
     * it cuts comments at 70 characters with an ellipsis.
     */
    private fun detailSummary(detail: DamageDetail): String = buildString {
        append(detail.type)
        if (detail.type == "Град") {
            append("; ${detail.size}; ${detail.quantity.coerceAtLeast(1)} шт.")
        } else {
            if (detail.heightMm > 0 || detail.widthMm > 0) {
                append("; ${detail.heightMm}×${detail.widthMm} мм")
                if (detail.heightMm > 0 && detail.widthMm > 0) {
                    val geometry = DamageConstructorSettings.geometryMatrixResult(requireContext(), detail.heightMm, detail.widthMm, detail.shapeOverride.normalizeShapeOverrideValue())
                    append("; ${geometry.shape}")
                    if (detail.shapeOverride.normalizeShapeOverrideValue() != null) append(" (вручную)")
                }
            }
            append("; ${normalizeComplexity(detail)}")
            append("; ${normalizeItemUrgency(detail.itemUrgency)}")
        }
        append("; ${normalizeMaterial(detail)}")
        append("; ${normalizePaintFinish(detail.paintFinish)}")
        if (detail.armatureWorks.isNotEmpty()) append("; арматура: ${detail.armatureWorks.joinToString(", ") { it.name }}")
        if (detail.comment.isNotBlank()) {
            val short = detail.comment.replace("\n", " ").trim()
            append("; ${short.take(70)}")
            if (short.length > 70) append("…")
        }
    }

    /**
     * Structured state embedded in the description. The items carry their own ids, so a restore
     * recreates them with the same ids. Totals are stored next to each item's inputs, although
     * restoring recalculates prices from the inputs.
     */
    private fun buildStateJson(): JSONObject = JSONObject().apply {
        put("schemaVersion", 2)
        put("bodyType", bodyType.name)
        put("workType", workType)
        put("carClass", carClass)
        put("priceLevelPercent", priceLevelPercent)
        put("visitCost", visitCost)
        // Records whether transfer was on at export, using the same gate as the apply button.
        put("applyCost", canApplyCostToRequest && binding.switchApplyDamageCost.isChecked)
        val itemIds = allDamageItemIdsInDisplayOrder()
        val itemsArray = JSONArray()
        itemIds.forEach { itemId ->
            val zoneId = detailZoneIds[itemId] ?: return@forEach
            val detail = details[itemId] ?: return@forEach
            itemsArray.put(JSONObject().apply {
                put("id", itemId)
                put("zoneId", zoneId)
                put("zoneName", zoneName(zoneId))
                put("type", detail.type)
                put("size", detail.size)
                put("quantity", detail.quantity)
                put("heightMm", detail.heightMm)
                put("widthMm", detail.widthMm)
                // The automatic shape is stored as an empty string; only forced shapes get a
                // value.
                put("shapeOverride", detail.shapeOverride.normalizeShapeOverrideValue().orEmpty())
                put("complexity", normalizeComplexity(detail))
                put("material", normalizeMaterial(detail))
                put("paintFinish", normalizePaintFinish(detail.paintFinish))
                put("urgency", normalizeItemUrgency(detail.itemUrgency))
                put("comment", detail.comment)
                put("basePrice", baseItemTotal(detail))
                put("adjustedPrice", itemTotal(detail))
                put("totalPrice", itemTotalWithArmature(detail))
                put("armatureWorks", JSONArray().apply {
                    detail.armatureWorks.forEach { work ->
                        put(JSONObject().apply {
                            put("id", work.id)
                            put("name", work.name)
                            put("price", work.price)
                        })
                    }
                })
            })
        }
        put("items", itemsArray)
        put("baseDamageTotal", calculateBaseDamageTotal())
        put("adjustedDamageTotal", calculateAdjustedDamageTotal())
        // Holds only the request-level armature amount; per-item works are inside each item's
        // armatureWorks.
        put("armatureTotal", armatureCost)
        put("total", calculateTotal())
    }

    /**
     * Each member wrapper and its String extension would compile to the same JVM signature, one
     * string parameter, so distinct JVM names are given to avoid the clash.
     */
    @JvmName("normalizeShapeOverrideLabelOf") private fun normalizeShapeOverrideLabel(v: String) = v.normalizeShapeOverrideLabel()
    @JvmName("normalizeShapeOverrideValueOf") private fun normalizeShapeOverrideValue(v: String) = v.normalizeShapeOverrideValue()
    @JvmName("normalizeDamageTypeOf") private fun normalizeDamageType(v: String) = v.normalizeDamageType()
    @JvmName("normalizeHailSizeOf") private fun normalizeHailSize(v: String) = v.normalizeHailSize()

    /**
     * Case-insensitive after trimming. Any unknown text, including an empty one, becomes the
     * automatic label.
     */
    private fun String.normalizeShapeOverrideLabel(): String = when (trim().lowercase(Locale.ROOT)) {
        "полоса" -> "Полоса"
        "овал" -> "Овал"
        "круг" -> "Круг"
        else -> "Авто"
    }

    // Returns null when the shape is detected automatically.
    private fun String.normalizeShapeOverrideValue(): String? = when (normalizeShapeOverrideLabel()) {
        "Полоса" -> "полоса"
        "Овал" -> "овал"
        "Круг" -> "круг"
        else -> null
    }

    /**
     * Only "Град", ignoring case and surrounding spaces, yields hail; everything else, including
     * legacy types, is parking.
     */
    private fun String.normalizeDamageType(): String = if (trim().equals("Град", ignoreCase = true)) {
        "Град"
    } else {
        "Парковочная"
    }

    /**
     * Unlike the other normalizers, this match is case-sensitive after trimming; a stored tier
     * bound (" до 50×50 мм") is ignored. Anything unrecognised becomes "Мелкий".
     */
    private fun String.normalizeHailSize(): String = when (trim().substringBefore(" до ")) {
        "Средний" -> "Средний"
        "Крупный" -> "Крупный"
        else -> "Мелкий"
    }

    /**
     * Matches a full label or its first word, ignoring case. "Легкая" without ё also counts as
     * easy. "Очень высокая" does not start with "Высокая", so the two high levels cannot be
     * confused. An empty result tells callers that no label was recognised.
     */
    private fun normalizeComplexityValue(value: String): String = when {
        value.trim().equals("Лёгкая — Плавная деформация", ignoreCase = true) ||
            value.trim().startsWith("Лёгкая", ignoreCase = true) ||
            value.trim().startsWith("Легкая", ignoreCase = true) -> "Лёгкая — Плавная деформация"

        value.trim().equals("Средняя — Выраженная деформация", ignoreCase = true) ||
            value.trim().startsWith("Средняя", ignoreCase = true) -> "Средняя — Выраженная деформация"

        value.trim().equals("Высокая — Острый центр / залом", ignoreCase = true) ||
            value.trim().startsWith("Высокая", ignoreCase = true) -> "Высокая — Острый центр / залом"

        value.trim().equals("Очень высокая — Сложная геометрия / доступ", ignoreCase = true) ||
            value.trim().startsWith("Очень высокая", ignoreCase = true) ||
            value.trim().startsWith("Очень сложно", ignoreCase = true) ||
            value.trim().startsWith("Очень сложная", ignoreCase = true) -> "Очень высокая — Сложная геометрия / доступ"

        else -> ""
    }

    /**
     * An explicit label wins. Otherwise the legacy flags decide: on-edge gives medium, a difficult
     * access gives high, and anything else gives easy.
     */
    private fun normalizeComplexity(detail: DamageDetail): String {
        val explicit = normalizeComplexityValue(detail.complexity)
        if (explicit.isNotBlank()) return explicit
        return when {
            detail.onEdge -> "Средняя — Выраженная деформация"
            DamageConstructorPricing.normalizeAccess(detail.access) == "Сложный" -> "Высокая — Острый центр / залом"
            else -> "Лёгкая — Плавная деформация"
        }
    }

    /**
     * Exact known labels are kept; otherwise the legacy aluminum flag decides between aluminum and
     * steel.
     */
    private fun normalizeMaterial(detail: DamageDetail): String = when (detail.material) {
        in materialOptions -> detail.material
        else -> if (detail.aluminum) "Алюминий" else "Сталь"
    }

    /**
     * Accepts both spellings of the film label, with and without ё; anything unknown is gloss.
     */
    private fun normalizePaintFinish(value: String): String =
        when (value.trim()) {
            "В плёнке", "В пленке" -> "В плёнке"
            "Матовый" -> "Матовый"
            else -> "Глянец"
        }

    /**
     * Only the exact urgent label counts as urgent; any other text is standard.
     */
    private fun normalizeItemUrgency(value: String): String =
        if (value.trim() == "Срочная (в день обращения)") "Срочная (в день обращения)" else "Стандарт (1–2 дня)"

    // Reads a saved damage description back into the screen state: the constructor state, the work type,
    // the car class, the urgency, the price level and the damage items.
    private fun parseExistingDescription(description: String) {
        // Lines are trimmed once here and reused by every section below.
        val lines = description.lineSequence()
            .map { it.trim() }
            .toList()
        // Set when the encoded state already restored the damage items, so the bullet list is not parsed again.
        var restoredFromState = false

        // Looks for the marker line that buildDescription writes.
        val editorStateLine = lines.firstOrNull { it.startsWith("[[DAMAGE_CONSTRUCTOR_STATE:]]") }
        if (editorStateLine != null) {
            val encodedState = editorStateLine.substringAfter("[[DAMAGE_CONSTRUCTOR_STATE:]]")
            // Bad Base64 or bad JSON yields null, and the state line is then ignored; the text
            // lines below still apply.
            val stateJson = runCatching {
                JSONObject(String(Base64.decode(encodedState, Base64.DEFAULT), Charsets.UTF_8))
            }.getOrNull()

            if (stateJson != null) {
                // Missing keys keep the current values.
                priceLevelPercent = stateJson.optInt("priceLevelPercent", priceLevelPercent)
                visitCost = stateJson.optInt("visitCost", visitCost)
                bodyType = runCatching {
                    CarSchemeSvgView.BodyType.valueOf(stateJson.optString("bodyType", bodyType.name))
                }.getOrDefault(bodyType)
                val rawWorkType = stateJson.optString("workType", workType)
                // Accepts English or lower-case aliases as well as the two labels. Example:
                // "on_site" selects the on-site option, and an unknown value keeps the current
                // one.
                workType = when (rawWorkType.trim().lowercase(Locale.ROOT)) {
                    "workshop", "in_workshop", "pdr", "в мастерской" -> "В мастерской"
                    "visit", "on_site", "onsite", "на выезде" -> "На выезде"
                    else -> rawWorkType.takeIf { it in workTypeOptions } ?: workType
                }
                // Taken raw here; a "Класс автомобиля:" line later in the same description
                // replaces it with the normalized value.
                carClass = stateJson.optString("carClass", carClass)
                applyCostToRequest = stateJson.optBoolean("applyCost", applyCostToRequest)

                // A present item array replaces all current selections and items, including those
                // created from the initial ids.
                val stateArray = stateJson.optJSONArray("items")
                if (stateArray != null) {
                    selectedTopIds.clear()
                    selectedSideIds.clear()
                    details.clear()
                    detailZoneIds.clear()
                    for (i in 0 until stateArray.length()) {
                        val item = stateArray.optJSONObject(i) ?: continue
                        // Uses the item's zoneId, falling back to its id, which older states used
                        // as the zone; items without a canonical zone are skipped.
                        val zoneId = canonicalZoneId(item.optString("zoneId", item.optString("id"))) ?: continue
                        val armatureWorks = mutableListOf<ArmatureSelection>()
                        val armatureArray = item.optJSONArray("armatureWorks")
                        if (armatureArray != null) {
                            for (a in 0 until armatureArray.length()) {
                                val work = armatureArray.optJSONObject(a) ?: continue
                                armatureWorks += ArmatureSelection(
                                    id = work.optString("id"),
                                    name = work.optString("name"),
                                    price = work.optInt("price")
                                )
                            }
                        }

                        // Prices are not read back; they are recalculated from these inputs with
                        // the current settings.
                        val detail = DamageDetail(
                            type = item.optString("type", "Парковочная"),
                            size = item.optString("size", "Мелкое (до 10 см)"),
                            heightMm = item.optInt("heightMm", 0),
                            widthMm = item.optInt("widthMm", 0),
                            shapeOverride = normalizeShapeOverrideLabel(item.optString("shapeOverride", "Авто")),
                            quantity = item.optInt("quantity", 1).coerceAtLeast(1),
                            complexity = normalizeComplexityValue(item.optString("complexity"))
                                .ifBlank {
                                    "Лёгкая — Плавная деформация"
                                },
                            material = item.optString("material", "Сталь"),
                            paintFinish = item.optString("paintFinish", "Глянец"),
                            itemUrgency = item.optString("urgency", "Стандарт (1–2 дня)"),
                            armatureWorks = armatureWorks,
                            comment = item.optString("comment")
                        )
                        // A blank id lets createDamageItem pick a fresh UUID; an id already taken
                        // gets one too.
                        val itemId = item.optString("id").trim().ifBlank { null }
                        createDamageItem(zoneId, detail, itemId)
                    }
                    // An empty item array leaves the bullet parser enabled as a fallback.
                    restoredFromState = stateArray.length() > 0
                }
            }
        }

        // Description lines win over the state's level. A constructor description without a level
        // line resets the level to 100. Example: "Уровень стоимости: 115%" gives 115, clamped to
        // 1..1000.
        if (lines.any { it.equals("Конструктор повреждений", ignoreCase = true) }) {
            val settingsLine = lines.firstOrNull { it.startsWith("Уровень стоимости:", ignoreCase = true) }
            priceLevelPercent = settingsLine?.substringAfter(':')?.filter { it.isDigit() }?.toIntOrNull()?.coerceIn(1, 1000) ?: 100
        }

        // These labelled lines are applied after the state, so they override its work type and car
        // class and set the armature and visit amounts.
        lines.forEach { line ->
            when {
                line.startsWith("Вид работ:") -> {
                    val raw = line.substringAfter(':').trim()
                    if (raw in workTypeOptions) workType = raw
                }
                line.startsWith("Класс автомобиля:") -> carClass = DamageConstructorPricing.normalizeCarClass(line.substringAfter(':').trim())
                line.startsWith("Срочность:") -> {
                    val raw = line.substringAfter(':').trim()
                    if (raw in DamageConstructorPricing.urgencyOptions) urgency = raw
                }
                // Only the request-level armature line starts with this label; per-item armature
                // lives inside bullet lines.
                line.startsWith("Арматурные работы:") -> armatureCost = parseMoney(line)
                line.startsWith("Выезд мастера:") -> visitCost = parseMoney(line)
            }
        }

        if (!restoredFromState) {
            // Fallback when no state restored items: each "• panel — payload" bullet becomes an
            // item.
            val itemLines = description.lineSequence().map { it.trim() }.filter { it.startsWith("• ") }.toList()
            val nextIndexByZone = mutableMapOf<String, Int>()
            itemLines.forEach { line ->
                val lineZoneName = line.substringAfter("• ").substringBefore(" — ").trim()
                // The panel is matched by its fixed Russian name or by its scheme display name;
                // bullets naming no known panel are skipped.
                val matchedZoneId = allZoneDefinitions().map { it.id }.firstOrNull { zoneId ->
                    zoneName(zoneId) == lineZoneName || defaultZoneName(zoneId) == lineZoneName
                } ?: return@forEach
                addZoneSelection(matchedZoneId)
                val nextIndex = nextIndexByZone.getOrDefault(matchedZoneId, 0)
                // Reuses existing items on that panel in creation order before creating new ones.
                // Example: a preselected hood item absorbs the first hood bullet, and a second
                // hood bullet creates a new item.
                val itemId = allDamageItemIdsForZone(matchedZoneId).getOrElse(nextIndex) {
                    createDamageItem(
                        matchedZoneId,
                        DamageDetail(shapeOverride = "Авто")
                    )
                }
                nextIndexByZone[matchedZoneId] = nextIndex + 1
                val detail = details[itemId] ?: return@forEach
                // From here on, details is the bullet payload text, shadowing the item map of the
                // same name.
                val details = line.substringAfter(" — ")
                val parts = details.split(';').map { it.trim() }
                val parsedType = parts.getOrNull(0).orEmpty()
                detail.type = normalizeDamageType(parsedType)
                // Hail keeps only the size name. Parking keeps a label that matches an active
                // tier, or otherwise passes it through DamageConstructorPricing.normalizeSize.
                parts.getOrNull(1)?.let { rawSize ->
                    detail.size = if (detail.type == "Град") {
                        normalizeHailSize(rawSize)
                    } else {
                        DamageConstructorSettings.activeSizeTiers(requireContext())
                            .firstOrNull { it.label == rawSize }
                            ?.label ?: DamageConstructorPricing.normalizeSize(rawSize)
                    }
                }
                // The quantity is clamped to 1..999.
                Regex("""количество:\s*(\d+)""").find(details)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let {
                    detail.quantity = it.coerceIn(1, 999)
                }
                // Example: "размер мм: 40×80" gives height 40 and width 80. For parking, the tier
                // is then recomputed from those millimetres and replaces the parsed size label.
                Regex("""размер мм:\s*(\d+)×(\d+)""").find(details)?.let { match ->
                    detail.heightMm = match.groupValues.getOrNull(1)?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                    detail.widthMm = match.groupValues.getOrNull(2)?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                    if (detail.type != "Град" && (detail.heightMm > 0 || detail.widthMm > 0)) {
                        detail.size = DamageConstructorSettings.sizeTierForMm(requireContext(), detail.heightMm, detail.widthMm).label
                    }
                }
                // Rebuilt from the "name (price)" list; ids become derived names, and the catalog
                // editor later matches them to catalog entries by name.
                detail.armatureWorks = parseArmatureFromPayload(details).toMutableList()
                // Without "(вручную)" after the shape, the override stays automatic.
                detail.shapeOverride = normalizeShapeOverrideLabel(
                    Regex("""форма:\s*(круг|овал|полоса)\s*\(вручную\)""", RegexOption.IGNORE_CASE).find(details)?.groupValues?.getOrNull(1)?.trim().orEmpty()
                )
                val parsedComplexity = Regex("""сложность:\s*([^;]+)""", RegexOption.IGNORE_CASE)
                    .find(details)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.trim()
                    .orEmpty()
                // Unrecognised complexities are inferred from legacy words in the payload or the
                // type: an edge mention gives medium, a difficult-access mention or a legacy
                // crease or stretch type gives high.
                detail.complexity = normalizeComplexityValue(parsedComplexity)
                    .ifBlank {
                        when {
                            details.contains("на ребре", ignoreCase = true) -> "Средняя — Выраженная деформация"
                            details.contains("сложный доступ", ignoreCase = true) -> "Высокая — Острый центр / залом"
                            parsedType.contains("Растяжение", ignoreCase = true) || parsedType.contains("Залом", ignoreCase = true) -> "Высокая — Острый центр / залом"
                            else -> "Лёгкая — Плавная деформация"
                        }
                    }
                // Only exact known materials are taken; otherwise any mention of aluminum in the
                // payload selects aluminum, and anything else selects steel.
                detail.material = Regex("""материал:\s*([^;]+)""", RegexOption.IGNORE_CASE).find(details)?.groupValues?.getOrNull(1)?.trim()?.takeIf { it in materialOptions }
                    ?: ("алюминий".takeIf { details.contains(it, ignoreCase = true) }?.let { "Алюминий" } ?: "Сталь")
                detail.paintFinish = normalizePaintFinish(Regex("""ЛКП:\s*([^;]+)""", RegexOption.IGNORE_CASE).find(details)?.groupValues?.getOrNull(1)?.trim().orEmpty())
                detail.itemUrgency = normalizeItemUrgency(Regex("""срочность:\s*([^;]+)""", RegexOption.IGNORE_CASE).find(details)?.groupValues?.getOrNull(1)?.trim().orEmpty())
                // The legacy flags are rebuilt from the parsed labels, so serializeDetails writes
                // consistent rows.
                detail.access = when (detail.complexity) {
                    "Высокая — Острый центр / залом", "Очень высокая — Сложная геометрия / доступ" -> "Сложный"
                    "Средняя — Выраженная деформация" -> "Средний"
                    else -> "Лёгкий"
                }
                detail.onEdge = detail.complexity == "Средняя — Выраженная деформация"
                detail.aluminum = detail.material == "Алюминий"
                detail.paintRisk = detail.paintFinish != "Глянец"
                // True whenever the payload mentions glue anywhere, in any case.
                detail.glue = details.contains("клей", ignoreCase = true)
                // Everything after the comment label, to the end of the line, because
                // buildDescription appends the comment last.
                detail.comment = details.substringAfter("комментарий:", "").trim()
            }
        }
    }

    /**
     * Keeps only the digits after the first colon. Example: "Выезд мастера: 1 500 ₽" gives 1500.
     * Text without a colon or digits gives 0.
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
        // Example: a work with id w1, price 500 and name "Снятие ручки" becomes "w1~500~" plus the
        // Base64 of the name. The URL-safe alphabet contains no '|', ',' or '~', so the name can
        // never break either the token or the row separators.
        return selections.joinToString(",") { selection ->
            val safeName = Base64.encodeToString(
                selection.name.toByteArray(Charsets.UTF_8),
                Base64.NO_WRAP or Base64.URL_SAFE
            )
            "${selection.id}~${selection.price}~$safeName"
        }
    }

    /**
     * Tokens with fewer than three parts, or whose name is empty or not valid Base64, are dropped;
     * an empty string therefore decodes to an empty list.
     */
    private fun decodeArmatureSelections(raw: String): List<ArmatureSelection> {
        return raw.split(',').mapNotNull { token ->
            val parts = token.split('~', limit = 3)
            if (parts.size < 3) return@mapNotNull null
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
        // Example: "арматура: Снятие ручки (1500 ₽) + Снятие обшивки (2000 ₽); цена: …" yields two
        // works priced 1500 and 2000. "Без арматурных работ" yields none.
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
            // The id is derived from the lower-cased name with spaces turned into underscores,
            // since descriptions carry no ids.
            ArmatureSelection(
                id = name.lowercase().replace(" ", "_"),
                name = name,
                price = price
            )
        }
    }

    /**
     * v2 row layout, 20 fields: marker, item id, zone, type, size, height, width, quantity,
     * access, on-edge, aluminum, glue, paint-risk, encoded armature, comment, complexity,
     * material, paint, urgency, shape. The '|' in comments is replaced so the field count stays
     * fixed.
     */
    private fun serializeDetails(): List<String> {
        return allDamageItemIdsInDisplayOrder().mapNotNull { id ->
            val zoneId = detailZoneIds[id] ?: return@mapNotNull null
            val detail = details[id] ?: return@mapNotNull null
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

    // Rows are '|'-separated. "v2" rows carry their own item id; older formats use the zone id as item id.
    private fun restoreDetails(rows: List<String>) {
        // Dispatches on marker and field count, from newest to oldest layout, and returns after
        // the first match. Rows that fit no layout are skipped.
        rows.forEach { row ->
            val parts = row.split('|')
            if (parts.isEmpty()) return@forEach

            // A v2 row needs 19 fields. The shape field is optional, so rows written before it
            // existed restore with the automatic shape.
            if (parts.firstOrNull() == "v2" && parts.size >= 19) {
                // A blank stored id gets a fresh UUID; createDamageItem still replaces an id that
                // is already taken.
                val itemId = parts[1].trim().ifBlank { java.util.UUID.randomUUID().toString() }
                val zoneId = canonicalZoneId(parts[2]) ?: return@forEach
                DamageDetail(
                    type = normalizeDamageType(parts[3]),
                    size = if (normalizeDamageType(parts[3]) == "Град") normalizeHailSize(parts[4]) else parts[4],
                    heightMm = parts[5].toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    widthMm = parts[6].toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    shapeOverride = if (parts.size >= 20) normalizeShapeOverrideLabel(parts[19]) else "Авто",
                    quantity = parts[7].toIntOrNull()?.coerceIn(1, 999) ?: 1,
                    complexity = parts[15]
                        .let(::normalizeComplexityValue)
                        .ifBlank { "Лёгкая — Плавная деформация" },
                    material = parts[16].let { raw -> materialOptions.firstOrNull { it == raw } ?: "Сталь" },
                    paintFinish = normalizePaintFinish(parts[17]),
                    itemUrgency = normalizeItemUrgency(parts[18]),
                    access = DamageConstructorPricing.normalizeAccess(parts[8]),
                    onEdge = parts[9].toBoolean(),
                    aluminum = parts[10].toBoolean(),
                    glue = parts[11].toBoolean(),
                    paintRisk = parts[12].toBoolean(),
                    armatureWorks = decodeArmatureSelections(parts[13]).toMutableList(),
                    comment = parts[14]
                ).also { parsed ->
                    createDamageItem(
                        preferredZoneWhenEmpty = zoneId,
                        detail = parsed,
                        preferredItemId = itemId
                    )
                }
                return@forEach
            }

            // Layout without a marker, with 17 or 18 fields and the zone first. The zone id
            // becomes the preferred item id, so a second row for the same zone gets a UUID.
            if (parts.size >= 17) {
                val zoneWhenEmpty = canonicalZoneId(parts[0]) ?: return@forEach
                DamageDetail(
                    type = normalizeDamageType(parts[1]),
                    size = if (normalizeDamageType(parts[1]) == "Град") normalizeHailSize(parts[2]) else parts[2],
                    heightMm = parts[3].toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    widthMm = parts[4].toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    shapeOverride = if (parts.size >= 18) normalizeShapeOverrideLabel(parts[17]) else "Авто",
                    quantity = parts[5].toIntOrNull()?.coerceIn(1, 999) ?: 1,
                    complexity = parts[13]
                        .let(::normalizeComplexityValue)
                        .ifBlank { "Лёгкая — Плавная деформация" },
                    material = parts[14].let { raw -> materialOptions.firstOrNull { it == raw } ?: "Сталь" },
                    paintFinish = normalizePaintFinish(parts[15]),
                    itemUrgency = normalizeItemUrgency(parts[16]),
                    access = DamageConstructorPricing.normalizeAccess(parts[6]),
                    onEdge = parts[7].toBoolean(),
                    aluminum = parts[8].toBoolean(),
                    glue = parts[9].toBoolean(),
                    paintRisk = parts[10].toBoolean(),
                    armatureWorks = decodeArmatureSelections(parts[11]).toMutableList(),
                    comment = parts[12]
                ).also { parsed ->
                    createDamageItem(
                        preferredZoneWhenEmpty = zoneWhenEmpty,
                        detail = parsed,
                        preferredItemId = zoneWhenEmpty
                    )
                }
                return@forEach
            }

            // Older 13-field layout without complexity, material, paint or urgency. Complexity is
            // inferred from edge, access and legacy type words, and the comment absorbs any extra
            // '|'-separated fields.
            if (parts.size >= 13) {
                val zoneWhenEmpty = canonicalZoneId(parts[0]) ?: return@forEach
                val oldType = parts[1]
                val oldAccess = DamageConstructorPricing.normalizeAccess(parts[6])
                val oldOnEdge = parts[7].toBoolean()
                val oldAluminum = parts[8].toBoolean()
                val oldComplexity = if (oldOnEdge) {
                    "Средняя — Выраженная деформация"
                } else if (oldAccess == "Сложный" ||
                    oldType.contains("Залом", ignoreCase = true) ||
                    oldType.contains("Растяжение", ignoreCase = true)
                ) {
                    "Высокая — Острый центр / залом"
                } else {
                    "Лёгкая — Плавная деформация"
                }
                DamageDetail(
                    type = normalizeDamageType(oldType),
                    size = if (oldType == "Град") normalizeHailSize(parts[2]) else parts[2],
                    heightMm = parts[3].toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    widthMm = parts[4].toIntOrNull()?.coerceAtLeast(0) ?: 0,
                    quantity = parts[5].toIntOrNull()?.coerceIn(1, 999) ?: 1,
                    complexity = oldComplexity,
                    material = if (oldAluminum) "Алюминий" else "Сталь",
                    paintFinish = "Глянец",
                    itemUrgency = "Стандарт (1–2 дня)",
                    access = oldAccess,
                    onEdge = oldOnEdge,
                    aluminum = oldAluminum,
                    glue = parts[9].toBoolean(),
                    paintRisk = parts[10].toBoolean(),
                    armatureWorks = decodeArmatureSelections(parts[11]).toMutableList(),
                    comment = parts.drop(12).joinToString("|")
                ).also { parsed ->
                    createDamageItem(
                        preferredZoneWhenEmpty = zoneWhenEmpty,
                        detail = parsed,
                        preferredItemId = zoneWhenEmpty
                    )
                }
                return@forEach
            }

            // The oldest layouts need at least 9 fields: zone, type, size, quantity and then
            // flags.
            if (parts.size < 9) return@forEach
            val zoneWhenEmpty = canonicalZoneId(parts[0]) ?: return@forEach

            // A boolean in the fifth field identifies the layout whose access is a boolean flag
            // rather than a label.
            val isNewFormat = parts[4] == "true" || parts[4] == "false"
            val detail = if (isNewFormat) {
                val type = normalizeDamageType(parts[1])
                DamageDetail(
                    type = type,
                    size = DamageConstructorPricing.normalizeSize(parts[2]),
                    quantity = parts[3].toIntOrNull()?.coerceIn(1, 999) ?: 1,
                    access = if (parts[5].toBoolean()) "Сложный" else "Лёгкий",
                    onEdge = parts[4].toBoolean(),
                    aluminum = false,
                    glue = parts[6].toBoolean(),
                    paintRisk = parts[7].toBoolean(),
                    comment = parts.drop(8).joinToString("|")
                )
            } else if (parts.size >= 10) {
                val type = normalizeDamageType(parts[1])
                DamageDetail(
                    type = type,
                    size = DamageConstructorPricing.normalizeSize(parts[2]),
                    quantity = parts[3].toIntOrNull()?.coerceIn(1, 999) ?: 1,
                    access = DamageConstructorPricing.normalizeAccess(parts[4]),
                    onEdge = parts[5].toBoolean(),
                    aluminum = parts[6].toBoolean(),
                    glue = parts[7].toBoolean(),
                    paintRisk = parts[8].toBoolean(),
                    comment = parts.drop(9).joinToString("|")
                )
            } else {
                DamageDetail(
                    type = normalizeDamageType(parts[1]),
                    size = DamageConstructorPricing.normalizeSize(parts[2]),
                    quantity = parts[3].toIntOrNull()?.coerceIn(1, 999) ?: 1,
                    access = DamageConstructorPricing.normalizeAccess(parts[4]),
                    onEdge = parts[5].toBoolean(),
                    aluminum = false,
                    glue = parts[6].toBoolean(),
                    paintRisk = parts[7].toBoolean(),
                    comment = parts.drop(8).joinToString("|")
                )
            }.also { parsed ->
                parsed.complexity = if (parsed.onEdge) {
                    "Средняя — Выраженная деформация"
                } else if (DamageConstructorPricing.normalizeAccess(parsed.access) == "Сложный" ||
                    parts[1].contains("Залом", ignoreCase = true) ||
                    parts[1].contains("Растяжение", ignoreCase = true)
                ) {
                    "Высокая — Острый центр / залом"
                } else {
                    "Лёгкая — Плавная деформация"
                }
                // The oldest layouts carry no material, paint or urgency labels, so these are
                // rebuilt from the aluminum flag or given defaults.
                parsed.material = if (parsed.aluminum) "Алюминий" else "Сталь"
                parsed.paintFinish = "Глянец"
                parsed.itemUrgency = "Стандарт (1–2 дня)"
            }

            createDamageItem(
                preferredZoneWhenEmpty = zoneWhenEmpty,
                detail = detail,
                preferredItemId = zoneWhenEmpty
            )
        }
    }

    /**
     * Returns the trimmed preferred id when it is unused in both maps; otherwise a random UUID
     * that is unused in both.
     */
    private fun uniqueDamageItemId(preferred: String? = null): String {
        val cleanPreferred = preferred?.trim().orEmpty()
        if (cleanPreferred.isNotBlank() && !details.containsKey(cleanPreferred) && !detailZoneIds.containsKey(cleanPreferred)) {
            return cleanPreferred
        }
        var id: String
        do {
            id = java.util.UUID.randomUUID().toString()
        } while (details.containsKey(id) || detailZoneIds.containsKey(id))
        return id
    }

    /**
     * TOP_ZONE_IDS picks the bucket; adding an id twice has no effect because both are sets.
     */
    private fun addZoneSelection(zoneId: String) {
        if (zoneId in TOP_ZONE_IDS) selectedTopIds += zoneId else selectedSideIds += zoneId
    }

    /**
     * The single entry point for new items. The zone is canonicalized when possible and kept raw
     * otherwise. The item is stored in both maps, and its zone is selected, so callers never
     * update the maps by hand.
     */
    private fun createDamageItem(
        preferredZoneWhenEmpty: String,
        detail: DamageDetail = DamageDetail(shapeOverride = "Авто"),
        preferredItemId: String? = null
    ): String {
        val preferredZone = canonicalZoneId(preferredZoneWhenEmpty) ?: preferredZoneWhenEmpty
        val itemId = uniqueDamageItemId(preferredItemId)
        details[itemId] = detail
        detailZoneIds[itemId] = preferredZone
        addZoneSelection(preferredZone)
        return itemId
    }

    /**
     * Creates a default item keyed by the zone id only when no item points at that zone yet.
     */
    private fun ensureLegacyDetailForZone(zoneId: String) {
        val hasDetail = detailZoneIds.values.any { it == zoneId }
        if (!hasDetail) {
            createDamageItem(zoneId, DamageDetail(), zoneId)
        }
    }

    /**
     * A chosen armature work as copied onto an item. The price is kept here, so catalog price
     * changes reach items only through the catalog editor's re-sync.
     */
    data class ArmatureSelection(
        val id: String,
        val name: String,
        val price: Int
    )

    /**
     * Repairs the maps after a restore. Zone entries without a detail go. Details without a zone
     * get one when their id is itself a zone id. Items on unsupported panels are deleted. Every
     * selected panel gets an item, and every item's panel is selected.
     */
    private fun normalizeDamageItems() {
        /**
         * retainAll on the key view removes the matching entries from the map itself.
         */
        detailZoneIds.keys.retainAll(details.keys)
        /**
         * Older rows used the zone id as item id, which is why the id can be read as a zone here.
         */
        details.keys.filterNot { detailZoneIds.containsKey(it) }.forEach { id ->
            canonicalZoneId(id)?.let { detailZoneIds[id] = it }
        }

        val supportedZoneIds = supportedConstructorZoneIds()
        detailZoneIds.filter { (_, zone) ->
            zone !in supportedZoneIds
        }.keys.toList().forEach { id ->
            detailZoneIds.remove(id)
            details.remove(id)
        }

        /**
         * Runs after unsupported items are removed; normalizeSelectedZoneBuckets has already
         * pruned the selections, so no unsupported zone gets a new item.
         */
        allSelectedIdSet().forEach { ensureLegacyDetailForZone(it) }
        detailZoneIds.values.forEach { addZoneSelection(it) }
    }

    /**
     * Follows the LinkedHashMap creation order, which decides the damage numbers in row titles.
     */
    private fun allDamageItemIdsForZone(zoneId: String): List<String> =
        details.keys.filter { detailZoneIds[it] == zoneId }

    /**
     * Items grouped by panel in scheme order, followed by any items whose panel is not selected or
     * that have no zone.
     */
    private fun allDamageItemIdsInDisplayOrder(): List<String> {
        val ordered = allIdsInDisplayOrder().flatMap { allDamageItemIdsForZone(it) }
        val organized = ordered.toSet()
        val remaining = details.keys.filterNot { it in organized }
        return ordered + remaining
    }

    // Maps legacy side-view zone ids onto the corresponding top-view zone ids.
    private fun canonicalZoneId(rawId: String?): String? {
        // Blank or null input gives null, which callers treat as "skip this entry".
        val id = rawId?.trim().orEmpty()
        if (id.isBlank()) {
            return null
        }
        return when {
            // Ids already present in the top-view definitions are returned unchanged; legacy side
            // ids are mapped, and anything else yields null.
            id in CarSchemeSvgView.topZoneDefinitions.map { it.id }.toSet() -> id
            id == "side_bumper_f" -> "bumper_f"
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

    /**
     * A new set on each call, so callers can keep it while the buckets change.
     */
    private fun allSelectedIdSet(): Set<String> = selectedTopIds + selectedSideIds

    /**
     * Scheme definition order first, then any selected ids missing from the definitions, sorted
     * alphabetically. Example: {door_fl, roof, zz} lists the two defined ids in scheme order and
     * zz last.
     */
    private fun allIdsInDisplayOrder(): List<String> {
        val selected = allSelectedIdSet()
        return allZoneDefinitions()
            .map { it.id }
            .filter { it in selected }
            .let { ordered -> ordered + selected.filter { it !in ordered }.sorted() }
    }

    /**
     * Top definitions come first, so when an id appears in both lists the top definition's name
     * wins in defaultZoneName.
     */
    private fun allZoneDefinitions(): List<CarSchemeSvgView.ZoneDef> = CarSchemeSvgView.topZoneDefinitions + CarSchemeSvgView.sideZoneDefinitions

    /**
     * Line breaks in display names become spaces; unknown ids fall back to the raw id.
     */
    private fun defaultZoneName(zoneId: String): String =
        allZoneDefinitions().find { it.id == zoneId }?.displayName?.replace("\n", " ") ?: zoneId

    /**
     * The fixed names come first, and bullet parsing also matches these names. Ids without an
     * entry use the scheme's display name.
     */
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

    /**
     * Clears the turntable callbacks before the view goes, so a late callback cannot reach this
     * fragment while its binding is null.
     */
    override fun onDestroyView() {
        _binding?.damageCarTurntable?.onViewChanged = null
        _binding?.damageCarTurntable?.onZoneTapped = null

        super.onDestroyView()
        _binding = null
    }

    /**
     * basePrice is the geometry base after strip elongation and before surcharges; finalPrice is
     * the unscaled parking unit price.
     */
    private data class ParkingCalculation(
        val geometry: DamageConstructorSettings.GeometryMatrixResult,
        val basePrice: Int,
        val finalPrice: Int
    )

    /**
     * One entry in the panel picker: zone id and display title.
     */
    private data class ZoneOption(
        val id: String,
        val title: String
    )

    companion object {
        /**
         * The result keys must match the literals passed to setFragmentResult in setupActions and
         * whatever the receiving screen reads.
         */
        const val RESULT_KEY = "damage_scheme_result"
        const val RESULT_SELECTED_IDS = "selected_ids"

        const val RESULT_BODY_TYPE = "body_type"
        const val RESULT_APPLY_COST = "damage_constructor_apply_cost"
        const val RESULT_TOTAL = "damage_constructor_total"
        const val RESULT_DAMAGE_TEXT = "damage_text"
        const val ARG_BODY_TYPE = "arg_body_type"
        const val ARG_CAN_APPLY_COST = "can_apply_cost"
        const val ARG_COST_TRANSFER_DISABLED_MESSAGE = "cost_transfer_disabled_message"
        const val ARG_INITIAL_IDS = "initial_ids"

        const val ARG_DEFAULT_APPLY_COST = "default_apply_cost"
        const val ARG_EXISTING_DESCRIPTION = "existing_description"

        /**
         * Must stay equal to the literals used in onSaveInstanceState.
         */
        private const val STATE_TOP_IDS = "top_ids"
        private const val STATE_SIDE_IDS = "side_ids"
        private const val STATE_DETAILS = "damage_details_state"
        private const val STATE_BODY_TYPE = "body_type_state"
        private const val STATE_WORK_TYPE = "work_type_state"
        private const val STATE_CAR_CLASS = "car_class_state"
        private const val STATE_URGENCY = "urgency_state"
        private const val STATE_ARMATURE_COST = "armature_cost_state"
        private const val STATE_VISIT_COST = "visit_cost_state"
        private const val STATE_PRICE_LEVEL_PERCENT = "price_level_percent_state"
        private const val STATE_APPLY_COST = "apply_cost_state"
        private const val STATE_SCHEME_MODE = "scheme_mode_state"
        private const val STATE_CAR_VIEW = "car_view_state"
        private const val STATE_DETAILS_PANEL_EXPANDED = "details_panel_expanded_state"

        private const val WORK_TYPE_ON_SITE = "На выезде"
        private const val WORK_TYPE_WORKSHOP = "В мастерской"
        /**
         * The order here is the spinner order, and restoring accepts only these two values.
         */
        private val workTypeOptions = listOf(WORK_TYPE_ON_SITE, WORK_TYPE_WORKSHOP)

        /**
         * The three angles offered by the turntable and toggle group; supportedConstructorZoneIds
         * is derived from them.
         */
        private val CONSTRUCTOR_VIEWS = listOf(
            DamageCarTurntableView.ViewAngle.LEFT,
            DamageCarTurntableView.ViewAngle.RIGHT,
            DamageCarTurntableView.ViewAngle.TOP
        )

        /**
         * Panels that belong in the top bucket; every other supported panel is a side panel.
         */
        private val TOP_ZONE_IDS = setOf("roof", "hood", "trunk")

        private const val SHAPE_AUTO = "Авто"
        private const val SHAPE_CIRCLE = "Круг"
        private const val SHAPE_OVAL = "Овал"
        private const val SHAPE_STRIP = "Полоса"
        private val shapeOptions = listOf(
            SHAPE_AUTO,
            SHAPE_CIRCLE,
            SHAPE_OVAL,
            SHAPE_STRIP
        )

        /**
         * The index in this list is what isHail and the type spinner use, so parking must stay
         * first.
         */
        val DAMAGE_TYPES = listOf("Парковочная", "Град")
        private const val DAMAGE_TYPE_PARKING = "Парковочная"
        private const val DAMAGE_TYPE_HAIL = "Град"
        val DAMAGE_SIZES = DamageConstructorPricing.sizeOptions
        private val complexityOptions = listOf(
            "Лёгкая — Плавная деформация",
            "Средняя — Выраженная деформация",
            "Высокая — Острый центр / залом",
            "Очень высокая — Сложная геометрия / доступ"
        )
        private val materialOptions = listOf("Сталь", "Алюминий")
        private val paintOptions = listOf("Глянец", "Матовый", "В плёнке")
        private val parkingUrgencyOptions = listOf(
            "Стандарт (1–2 дня)",
            "Срочная (в день обращения)"
        )
        private const val COMPLEXITY_EASY = "Лёгкая — Плавная деформация"
        private const val COMPLEXITY_MEDIUM = "Средняя — Выраженная деформация"
        private const val COMPLEXITY_HIGH = "Высокая — Острый центр / залом"
        private const val COMPLEXITY_VERY_HIGH = "Очень высокая — Сложная геометрия / доступ"
        private const val MATERIAL_STEEL = "Сталь"
        private const val MATERIAL_ALUMINUM = "Алюминий"
        private const val PAINT_GLOSS = "Глянец"
        private const val PAINT_MATTE = "Матовый"
        private const val PAINT_FILM = "В плёнке"
        private const val PARKING_URGENCY_STANDARD = "Стандарт (1–2 дня)"
        private const val PARKING_URGENCY_URGENT = "Срочная (в день обращения)"
        private const val HAIL_SIZE_SMALL = "Мелкий"
        private const val HAIL_SIZE_MEDIUM = "Средний"
        private const val HAIL_SIZE_LARGE = "Крупный"

        /**
         * Must equal the marker literal that buildDescription writes and parseExistingDescription
         * searches for.
         */
        private const val DAMAGE_CONSTRUCTOR_STATE_MARKER = "[[DAMAGE_CONSTRUCTOR_STATE:]]"

        /**
         * One work per line with its price, or the "no works" label when the list is empty.
         */
        private fun armatureText(items: List<ArmatureSelection>): String =
            if (items.isEmpty()) "Без арматурных работ"
            else items.joinToString("\n") { "${it.name} — ${DamageConstructorPricing.formatRub(it.price)}" }

        /**
         * An invalid spinner position (-1) is read as index 0, so an unset spinner counts as
         * parking.
         */
        private fun isHail(typeSpinner: Spinner): Boolean =
            DAMAGE_TYPES.getOrElse(typeSpinner.selectedItemPosition.takeIf { it >= 0 } ?: 0) { "Парковочная" } == "Град"
    }
}
