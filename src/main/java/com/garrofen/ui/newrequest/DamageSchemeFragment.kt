package com.garrofen.ui.newrequest

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.garrofen.databinding.FragmentDamageSchemeBinding

class DamageSchemeFragment : Fragment() {

    private var _binding: FragmentDamageSchemeBinding? = null
    /**
     * Throws when _binding is null, so only use it while _binding is set.
     */
    private val binding get() = _binding!!
    private var applyCostToRequest: Boolean = false
    private var armatureCost: Int = 0
    private var detailsPanelExpanded: Boolean = false
    private var visitCost: Int = 0

    data class DamageDetail(
        var shape: String = SHAPE_AUTO,
        var damageType: String = "",
        var bodyGeometryBlow: String = "",
        var damageSize: String = "",
        var doorManipulationRequired: String = "",
        var repairComplexity: String = "",
        var bodyMaterial: String = "",
        var paintType: String = ""
    )

    private val selectedTopIds = mutableSetOf<String>()
    private val selectedSideIds = mutableSetOf<String>()
    private val details = mutableMapOf<String, DamageDetail>()
    private val detailZoneIds = mutableMapOf<String, String>()
    private var bodyType: CarSchemeSvgView.BodyType = CarSchemeSvgView.BodyType.SEDAN
    private var workType: String = WORK_TYPE_WORKSHOP
    private var carClass: String = "Обычный"
    private var urgency: String = "Без срочности"
    private var quickPriceSettings = DamageConstructorSettings.defaultQuickPriceAdjustmentSettings()
    private var priceLevelPercent: Int = 100

    private var canApplyCostToRequest: Boolean = true
    private var costTransferDisabledMessage: String = ""

    private var currentSchemeMode: CarSchemeSvgView.SchemeMode = CarSchemeSvgView.SchemeMode.LEFT
    private var currentCarView: DamageCarTurntableView.ViewAngle = DamageCarTurntableView.ViewAngle.LEFT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, cost transfer is allowed by default.
        canApplyCostToRequest = arguments?.getBoolean(ARG_CAN_APPLY_COST, true) ?: true
        costTransferDisabledMessage = arguments?.getString(ARG_COST_TRANSFER_DISABLED_MESSAGE).orEmpty()
        // Settings are reloaded on every creation, including after recreation. Their
        // defaultPercent is the fallback when no percent was saved.
        quickPriceSettings = DamageConstructorSettings.loadQuickPriceAdjustmentSettings(requireContext())
        priceLevelPercent = quickPriceSettings.defaultPercent
        if (savedInstanceState == null) {
            currentSchemeMode = CarSchemeSvgView.SchemeMode.LEFT
            currentCarView = DamageCarTurntableView.ViewAngle.LEFT
        } else {
            // The restored ids are added into the sets declared empty above.
            savedInstanceState.getStringArray(STATE_TOP_IDS)?.forEach { selectedTopIds.add(it) }
            savedInstanceState.getStringArray(STATE_SIDE_IDS)?.forEach { selectedSideIds.add(it) }
            // valueOf throws for unknown names. runCatching turns a stale or renamed enum name
            // into null, which falls back to SEDAN.
            bodyType = savedInstanceState.getString(STATE_BODY_TYPE)?.let { name ->
                runCatching { CarSchemeSvgView.BodyType.valueOf(name) }.getOrNull()
            } ?: CarSchemeSvgView.BodyType.SEDAN
            // Restored labels are accepted only if they are still listed options. Anything else
            // resets to the default, so pricing never sees an unknown label.
            workType = savedInstanceState.getString(STATE_WORK_TYPE)
                ?.takeIf { it in workTypeOptions }
                ?: WORK_TYPE_WORKSHOP
            carClass = savedInstanceState.getString(STATE_CAR_CLASS)
                ?.let(DamageConstructorPricing::normalizeCarClass)
                ?: "Обычный"
            urgency = savedInstanceState.getString(STATE_URGENCY)
                ?.takeIf { it in DamageConstructorPricing.urgencyOptions }
                ?: "Без срочности"
            // Saved costs below zero are raised to 0.
            armatureCost = savedInstanceState.getInt(STATE_ARMATURE_COST, 0).coerceAtLeast(0)
            visitCost = savedInstanceState.getInt(STATE_VISIT_COST, 0).coerceAtLeast(0)
            // A saved percent outside 1..1000 is clamped. For example, 0 becomes 1 and 5000
            // becomes 1000. The loaded default applies only when the key is absent.
            priceLevelPercent = savedInstanceState.getInt(
                STATE_PRICE_LEVEL_PERCENT,
                quickPriceSettings.defaultPercent
            )
                .coerceIn(1, 1000)
            applyCostToRequest = savedInstanceState.getBoolean(
                STATE_APPLY_COST,
                arguments?.getBoolean(ARG_DEFAULT_APPLY_COST, false) ?: false
            )
            restoreDetails(savedInstanceState.getStringArrayList(STATE_DETAILS) ?: emptyList())
            currentSchemeMode = normalizeSchemeMode(
                savedInstanceState.getString(STATE_SCHEME_MODE)
                    ?.let { name -> runCatching { CarSchemeSvgView.SchemeMode.valueOf(name) }.getOrNull() }
            )
            currentCarView = savedInstanceState.getString(STATE_CAR_VIEW)
                ?.let { name -> runCatching { DamageCarTurntableView.ViewAngle.valueOf(name) }.getOrNull() }
                ?: defaultViewForMode(currentSchemeMode)
            // The view is narrowed to CONSTRUCTOR_VIEWS, and the mode is then derived from it. The
            // restored scheme mode only picks the fallback view, so the two cannot disagree
            // afterwards.
            currentCarView = normalizeConstructorView(currentCarView)
            currentSchemeMode = modeForView(currentCarView)
            detailsPanelExpanded = savedInstanceState.getBoolean(STATE_DETAILS_PANEL_EXPANDED, false)
        }

        // Arguments seed the selection only on first creation. After recreation, the saved state
        // wins, and arguments are read only for the cost flags.
        if (savedInstanceState == null) {
            bodyType = arguments?.getString(ARG_BODY_TYPE)?.let { runCatching { CarSchemeSvgView.BodyType.valueOf(it) }.getOrNull() }
                ?: CarSchemeSvgView.BodyType.SEDAN
            applyCostToRequest = arguments?.getBoolean(ARG_DEFAULT_APPLY_COST, false) ?: false
            // ARG_INITIAL_IDS is a comma-separated list. For example, " roof, ,hood" yields "roof"
            // and "hood" before canonicalZoneId. Ids it maps to null are dropped.
            arguments?.getString(ARG_INITIAL_IDS).orEmpty()
                .split(',')
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .mapNotNull(::canonicalZoneId)
                .forEach { st ->
                    addZoneSelection(st)
                    ensureLegacyDetailForZone(st)
                }
            parseExistingDescription(arguments?.getString(ARG_EXISTING_DESCRIPTION).orEmpty())
        }
        // Cost transfer is forced off whenever the caller disallows it. This covers both restored
        // state and argument defaults, so a saved true cannot bypass ARG_CAN_APPLY_COST.
        applyCostToRequest = applyCostToRequest && canApplyCostToRequest

        // Both branches feed the same normalization, so restored and argument-built selections end
        // up in the same shape.
        normalizeSelectedZoneBuckets()

        normalizeDamageItems()
    }

    companion object {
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
        private val workTypeOptions = listOf(WORK_TYPE_ON_SITE, WORK_TYPE_WORKSHOP)

        private val CONSTRUCTOR_VIEWS = listOf(
            DamageCarTurntableView.ViewAngle.LEFT,
            DamageCarTurntableView.ViewAngle.RIGHT,
            DamageCarTurntableView.ViewAngle.TOP
        )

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
         * DAMAGE_TYPE_PARKING and DAMAGE_TYPE_HAIL repeat these labels. Keep both in step, or
         * comparisons against the constants will stop matching.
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
        /**
         * These must equal the entries of complexityOptions, materialOptions, paintOptions and
         * parkingUrgencyOptions above. Change a label in both places.
         */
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

        private const val DAMAGE_CONSTRUCTOR_STATE_MARKER = "[[DAMAGE_CONSTRUCTOR_STATE:]]"
    }
}
