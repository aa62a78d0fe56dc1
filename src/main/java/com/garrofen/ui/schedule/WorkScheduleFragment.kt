/*
 * Shows a work-shift calendar and lets the user mark single days or fill in a whole schedule.
 * Stored days come from the repository's flow into renderSchedule, which overlays unsaved picks
 * from pendingScheduleChanges and redraws one marker decorator per shift type. Picks made in the
 * day dialog stay pending until the save button writes them through the repository and syncs with
 * the server. Generator settings are read from shared preferences first and may then be replaced
 * by server-synced values, but only until the user edits a setting.
 */
package com.garrofen.ui.schedule

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiService
import com.garrofen.data.entity.WorkScheduleDay
import com.garrofen.data.repository.WorkScheduleRepository
import com.garrofen.data.repository.WorkScheduleUiSettings
import com.garrofen.databinding.FragmentWorkScheduleBinding
import com.garrofen.ui.home.TodayDecorator
import com.garrofen.util.LicenseManager
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlinx.coroutines.launch

class WorkScheduleFragment : Fragment() {

    private var _b: FragmentWorkScheduleBinding? = null
    /**
     * Throws once onDestroyView has nulled _b, so code that can run after the view is gone checks
     * _b first.
     */
    private val b get() = _b!!

    /**
     * Lazy, so the first access must come while the fragment is attached to an activity.
     */
    private val repo: WorkScheduleRepository by lazy { (requireActivity().application as PDRApplication).workScheduleRepository }
    private val api: ApiService by lazy { ApiClient.get(requireContext()) }
    /**
     * Produces the date strings used as keys in WorkScheduleDay.date and pendingScheduleChanges.
     */
    private val isoFmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val dispFmt = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
        .withLocale(Locale("ru"))

    /**
     * Starts as today and is replaced by a stored start date when one parses.
     */
    private var startDate: LocalDate = LocalDate.now()
    /**
     * The dialog item index maps straight into this list, so its order is the order shown. A null
     * type means a day off, which is saved as a deletion.
     */
    private val dayTypeOptions = listOf(
        DayTypeOption("Рабочий", "work_default"),
        DayTypeOption("Выходной", null),
        DayTypeOption("Рабочий - День", "work"),
        DayTypeOption("Рабочий - Ночь", "night"),
        DayTypeOption("Особый", "custom"),
    )
    /**
     * Maps an ISO date to the chosen type, or to null when the day should be cleared. Insertion
     * order is kept, so saving applies changes in the order they were picked.
     */
    private val pendingScheduleChanges = LinkedHashMap<String, String?>()
    /**
     * The latest list emitted by the repository, without pending changes applied.
     */
    private var currentScheduleDays: List<WorkScheduleDay> = emptyList()
    private var selectedDate: LocalDate? = null
    /**
     * Once true, settings that arrive later from the server no longer overwrite the widgets.
     */
    private var settingsChangedByUser = false
    /**
     * True while applySettings sets widgets, so their listeners do not save the values being
     * loaded.
     */
    private var isLoadingSettings = false
    private var saveScheduleInProgress = false

    /**
     * Kept so the next render can remove these before adding new ones; otherwise markers would
     * stack.
     */
    private var shiftDecorators: List<DayViewDecorator> = emptyList()
    private var otherMonthDecorator: OtherMonthDecorator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, saved: Bundle?): View {
        _b = FragmentWorkScheduleBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an active team license the screen sends the user to the subscription screen and
        // sets up nothing else.
        if (!LicenseManager.isTeamActive(requireContext())) {
            findNavController().navigate(com.garrofen.R.id.subscriptionFragment)
            return
        }
        b.btnBack.setOnClickListener { findNavController().navigateUp() }
        setupCalendar()
        setupGenerateBlock()
        setupScheduleSaveButton()
        observeSchedule()
    }

    /**
     * Reads the theme's colorOnSurface; for a color attribute, data holds the resolved color int.
     */
    private fun calendarDateTextColor(): Int {
        val value = TypedValue()
        requireContext().theme.resolveAttribute(
            com.google.android.material.R.attr.colorOnSurface,
            value,
            true,
        )
        return value.data
    }

    private fun setupCalendar() {
        b.scheduleCalendar.addDecorator(
            TodayDecorator(
                today = CalendarDay.today(),
                strokeColor = calendarDateTextColor(),
            )
        )
        val outlineValue = TypedValue()
        requireContext().theme.resolveAttribute(
            com.google.android.material.R.attr.colorOutline, outlineValue, true,
        )
        // Starts with the month shown now and is updated whenever the visible month changes.
        otherMonthDecorator = OtherMonthDecorator(
            b.scheduleCalendar.currentDate.month,
            outlineValue.data,
        ).also { b.scheduleCalendar.addDecorator(it) }
        b.scheduleCalendar.setOnMonthChangedListener { _, date ->
            otherMonthDecorator?.let {
                it.updateMonth(date.month)
                b.scheduleCalendar.invalidateDecorators()
            }
        }
        // Tapping the title jumps back to today's month, and the other-month decorator is given
        // that month explicitly.
        b.scheduleCalendar.setOnTitleClickListener {
            val today = CalendarDay.today()
            b.scheduleCalendar.setCurrentDate(today, true)
            otherMonthDecorator?.updateMonth(today.month)
            b.scheduleCalendar.invalidateDecorators()
        }
        // Only a selection opens the dialog; deselect events are ignored.
        b.scheduleCalendar.setOnDateChangedListener { _, date, selected ->
            if (selected) {
                // CalendarDay months count from 0 here, so 0 becomes LocalDate month 1.
                val localDate = LocalDate.of(date.year, date.month + 1, date.day)
                selectedDate = localDate
                showDayTypeDialog(localDate)
            }
        }
    }

    private fun observeSchedule() {
        // Tied to the view lifecycle, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            repo.getAll().collect { days ->
                currentScheduleDays = days
                renderSchedule()
            }
        }
    }

    private fun renderSchedule() {
        // This also runs at the end of coroutines that may finish after onDestroyView, when the
        // binding is null.
        if (_b == null) return
        // Unsaved changes replace the stored days; a null type means the day is cleared
        val renderedDays = currentScheduleDays.filterNot { it.date in pendingScheduleChanges.keys }.toMutableList()
        // Example: a day stored as "night" with a pending "work" is drawn as "work" and keeps its
        // note; with a pending null it is simply left out.
        pendingScheduleChanges.forEach { (date, dayType) ->
            if (dayType != null) {
                renderedDays.add(
                    WorkScheduleDay(
                        date = date,
                        dayType = dayType,
                        note = currentScheduleDays.firstOrNull { it.date == date }?.note ?: "",
                    )
                )
            }
        }
        val workDates  = mutableSetOf<CalendarDay>()
        val nightDates = mutableSetOf<CalendarDay>()
        val dayDates = mutableSetOf<CalendarDay>()
        val customDates = mutableSetOf<CalendarDay>()
        renderedDays.forEach { d ->
            val parsed = runCatching { LocalDate.parse(d.date, isoFmt) }.getOrNull() ?: return@forEach
            val day = CalendarDay.from(parsed.year, parsed.monthValue - 1, parsed.dayOfMonth)
            // Types other than these four get no marker.
            when (d.dayType) {
                "work_default" -> workDates += day
                "work"         -> dayDates += day
                "night"        -> nightDates += day
                "custom"       -> customDates += day
            }
        }
        shiftDecorators.forEach { b.scheduleCalendar.removeDecorator(it) }
        // Converts dp to pixels; at density 3.0 the work dot is 21 px and the day and night
        // markers are 34.5 px.
        val dp = resources.displayMetrics.density
        val dotRadius = 7f * dp
        val nightRadius = 11.5f * dp
        val customRadius = 8f * dp
        val surfaceValue = TypedValue()
        requireContext().theme.resolveAttribute(
            com.google.android.material.R.attr.colorSurface, surfaceValue, true,
        )
        val surfaceColor = surfaceValue.data

        // One decorator per shift type that has dates; day and night markers share the same size.
        shiftDecorators = buildList {
            if (workDates.isNotEmpty()) {
                add(
                    ShiftMarkerDecorator(
                        dates = workDates,
                        color = Color.parseColor(DAY_WORK_COLOR),
                        style = ShiftMarkerStyle.PILL,
                        position = ShiftMarkerPosition.BOTTOM_CENTER,
                        sizePx = dotRadius,
                        surfaceColor = surfaceColor,
                    )
                )
            }
            if (dayDates.isNotEmpty()) {
                add(
                    ShiftMarkerDecorator(
                        dates = dayDates,
                        color = Color.parseColor(DAY_PLATE_COLOR),
                        style = ShiftMarkerStyle.RING,
                        position = ShiftMarkerPosition.TOP_START,
                        sizePx = nightRadius,
                        surfaceColor = surfaceColor,
                    )
                )
            }
            if (nightDates.isNotEmpty()) {
                add(
                    ShiftMarkerDecorator(
                        dates = nightDates,
                        color = Color.parseColor(NIGHT_MARKER_COLOR),
                        style = ShiftMarkerStyle.CRESCENT,
                        position = ShiftMarkerPosition.BOTTOM_END,
                        sizePx = nightRadius,
                        surfaceColor = surfaceColor,
                    )
                )
            }
            if (customDates.isNotEmpty()) {
                add(
                    ShiftMarkerDecorator(
                        dates = customDates,
                        color = Color.parseColor(CUSTOM_MARKER_COLOR),
                        style = ShiftMarkerStyle.DOT,
                        position = ShiftMarkerPosition.TOP_END,
                        sizePx = customRadius,
                        surfaceColor = surfaceColor,
                    )
                )
            }
        }
        if (shiftDecorators.isNotEmpty()) {
            b.scheduleCalendar.addDecorators(*shiftDecorators.toTypedArray())
        }
        b.scheduleCalendar.invalidateDecorators()
    }

    private fun setupGenerateBlock() {
        updateStartDateButton()

        b.btnPickStartDate.setOnClickListener {
            val picker = MaterialDatePicker.Builder.datePicker()
                .setTitleText("Первый рабочий день")
                .build()
            picker.addOnPositiveButtonClickListener { ms ->
                startDate = Instant.ofEpochMilli(ms).atZone(ZoneId.of("UTC")).toLocalDate()
                updateStartDateButton()
                saveSettings()
            }
            picker.show(parentFragmentManager, "start_date")
        }

        b.btnGenerate.setOnClickListener {
            // Falls back to "2x2" when no chip is checked.
            val pattern = when (b.cgPattern.checkedChipId) {
                b.chip1x1.id -> "1x1"
                b.chip2x2.id -> "2x2"; b.chip3x3.id -> "3x3"
                b.chip2x1.id -> "2x1";   b.chip5x2.id -> "5x2"
                else          -> "2x2"
            }
            val nightShiftOnly = b.switchNight.isChecked
            val dayNightMode   = b.switchDayNight.isChecked
            val invertDayNight = b.switchInvertDayNight.isChecked
            // Empty or non-numeric input gives 12.
            val months         = b.etMonthsCount.text?.toString()?.toIntOrNull() ?: 12
            // Day/night mode wins over night-only when both switches are on.
            val modeLabel = when {
                dayNightMode   -> if (invertDayNight) "Ночь/День" else "День/Ночь"
                nightShiftOnly -> "Только ночь"
                else           -> "Дневной"
            }

            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Заполнить график?")
                .setMessage(
                    "Паттерн: $pattern\n" +
                    "Режим: $modeLabel\n" +
                    "С: ${startDate.format(dispFmt)}\n" +
                    "Период: $months мес.\n\n" +
                    "Существующие записи в этом диапазоне будут заменены."
                )
                .setPositiveButton("Заполнить") { _, _ ->
                    saveSettings()
                    // Generated days reach the calendar through the repository flow in
                    // observeSchedule. Only a failing sync is caught; it is ignored.
                    lifecycleScope.launch {
                        repo.generateSchedule(pattern, startDate, nightShiftOnly, dayNightMode, invertDayNight, months)
                        Toast.makeText(requireContext(), "График заполнен на $months месяцев", Toast.LENGTH_SHORT).show()
                        runCatching { repo.syncWithServer(api, requireContext()) }
                    }
                }
                .setNegativeButton("Отмена", null)
                .show()
        }

        b.switchDayNight.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Day/night mode and night-only exclude each other. Unchecking fires switchNight's
                // own listener, which saves as well.
                b.switchNight.isChecked = false
                b.switchNight.isEnabled = false
                b.switchInvertDayNight.visibility = View.VISIBLE
                updateDayNightHint()
            } else {
                b.switchNight.isEnabled = true
                b.switchInvertDayNight.visibility = View.GONE
            }
            saveSettings()
        }
        b.switchInvertDayNight.setOnCheckedChangeListener { _, _ ->
            updateDayNightHint()
            saveSettings()
        }
        b.switchNight.setOnCheckedChangeListener { _, _ ->
            saveSettings()
        }
        // Prefs are applied right away, then the server copy may replace them later. Switch
        // listeners are already attached, so the isLoadingSettings guard keeps these loads from
        // being saved back.
        loadSettings()
        loadSettingsFromSyncedSchedule()
        listOf(b.chip1x1, b.chip2x2, b.chip3x3, b.chip2x1, b.chip5x2).forEach { chip ->
            chip.setOnClickListener { saveSettings() }
        }
        // The month count is saved only when the field loses focus, not on each keystroke.
        b.etMonthsCount.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) saveSettings()
        }

        b.btnClearAll.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Очистить весь график?")
                .setMessage("Все записи будут удалены. Это нельзя отменить.")
                .setPositiveButton("Очистить") { _, _ ->
                    lifecycleScope.launch {
                        // Pending edits are dropped too, since the days they refer to are gone.
                        repo.syncClearAll(api, requireContext())
                        pendingScheduleChanges.clear()
                        updateSaveScheduleButton()
                        renderSchedule()
                        // context may be null if the fragment was detached while the clear ran.
                        context?.let { Toast.makeText(it, "График очищен", Toast.LENGTH_SHORT).show() }
                    }
                }
                .setNegativeButton("Отмена", null)
                .show()
        }
    }

    private fun updateStartDateButton() {
        b.btnPickStartDate.text = "Начало: ${startDate.format(dispFmt)}"
    }

    private fun updateDayNightHint() {
        val inv = b.switchInvertDayNight.isChecked
        b.tvDayNightHint.text = if (inv)
            "Чередование: 1-й раб. день — ночь, 2-й — день"
        else
            "Чередование: 1-й раб. день — день, 2-й — ночь"
    }

    private fun loadSettings() {
        val prefs = requireContext().getSharedPreferences(PREFS_SCHEDULE, Context.MODE_PRIVATE)
        // Missing keys give pattern 1x1, no start date, all switches off and 12 months. An empty
        // start date leaves startDate unchanged.
        val saved = WorkScheduleUiSettings(
            pattern = prefs.getString(PREF_PATTERN, "1x1") ?: "1x1",
            startDate = prefs.getString(PREF_START_DATE, null) ?: "",
            dayNightMode = prefs.getBoolean(PREF_DAY_NIGHT_MODE, false),
            invertDayNight = prefs.getBoolean(PREF_INVERT_DAY_NIGHT, false),
            nightShiftOnly = prefs.getBoolean(PREF_NIGHT_SHIFT_ONLY, false),
            monthsCount = prefs.getInt(PREF_MONTHS_COUNT, 12),
        )
        applySettings(saved)
    }

    /**
     * Syncs first so getUiSettingsOnce reads the server's copy. The application context keeps the
     * sync independent of this fragment's context.
     */
    private fun loadSettingsFromSyncedSchedule() {
        val appContext = context?.applicationContext ?: return
        lifecycleScope.launch {
            runCatching { repo.syncWithServer(api, appContext) }
            val synced = runCatching { repo.getUiSettingsOnce() }.getOrNull() ?: return@launch
            // Drops the synced values if the view is gone or the user has already changed a
            // setting.
            if (_b == null || settingsChangedByUser) return@launch
            applySettings(synced)
            // Written to prefs so the next open shows the synced values before any network call.
            saveSettingsToPrefs(synced)
        }
    }

    private fun applySettings(saved: WorkScheduleUiSettings) {
        isLoadingSettings = true
        // finally resets the flag even if a widget update throws, so later user changes are still
        // saved.
        try {
            // A stored date that does not parse is ignored and the current startDate is kept.
            if (saved.startDate.isNotBlank()) {
                runCatching { LocalDate.parse(saved.startDate, isoFmt) }
                    .getOrNull()
                    ?.let { startDate = it }
            }
            applySavedPattern(saved.pattern)
            // Shown as at least 1; a stored 0 appears as "1".
            b.etMonthsCount.setText(saved.monthsCount.coerceAtLeast(1).toString())
            b.switchDayNight.isChecked = saved.dayNightMode
            b.switchInvertDayNight.isChecked = saved.invertDayNight
            // Set after switchDayNight, whose listener already changed switchNight, so these lines
            // restate its final state directly.
            b.switchNight.isChecked = saved.nightShiftOnly && !saved.dayNightMode
            b.switchNight.isEnabled = !saved.dayNightMode
            b.switchInvertDayNight.visibility =
                if (saved.dayNightMode) View.VISIBLE else View.GONE
            updateDayNightHint()
            updateStartDateButton()
        } finally {
            isLoadingSettings = false
        }
    }

    /**
     * Ignored while settings are being applied. Prefs are written at once; repository save and
     * sync run in the background with their errors swallowed.
     */
    private fun saveSettings() {
        if (isLoadingSettings) return
        settingsChangedByUser = true
        val settings = currentSettings()
        saveSettingsToPrefs(settings)
        val appContext = context?.applicationContext ?: return
        lifecycleScope.launch {
            runCatching { repo.saveUiSettings(settings) }
            runCatching { repo.syncWithServer(api, appContext) }
        }
    }

    private fun saveSettingsToPrefs(settings: WorkScheduleUiSettings) {
        val prefs = requireContext().getSharedPreferences(PREFS_SCHEDULE, Context.MODE_PRIVATE)
        // commit = false makes this an apply(), which writes to disk asynchronously.
        prefs.edit(commit = false) {
            putString(PREF_PATTERN, settings.pattern)
                .putString(PREF_START_DATE, settings.startDate)
                .putBoolean(PREF_DAY_NIGHT_MODE, settings.dayNightMode)
                .putBoolean(PREF_INVERT_DAY_NIGHT, settings.invertDayNight)
                .putBoolean(PREF_NIGHT_SHIFT_ONLY, settings.nightShiftOnly)
                .putInt(PREF_MONTHS_COUNT, settings.monthsCount)
        }
    }

    /**
     * Snapshot of the widgets as they are now, with the start date in ISO form.
     */
    private fun currentSettings(): WorkScheduleUiSettings =
        WorkScheduleUiSettings(
            pattern = currentPattern(),
            startDate = startDate.format(isoFmt),
            dayNightMode = b.switchDayNight.isChecked,
            invertDayNight = b.switchInvertDayNight.isChecked,
            nightShiftOnly = b.switchNight.isChecked,
            monthsCount = b.etMonthsCount.text?.toString()?.toIntOrNull() ?: 12,
        )

    /**
     * Inverse of applySavedPattern; an unchecked or unknown chip maps to "1x1".
     */
    private fun currentPattern(): String =
        when (b.cgPattern.checkedChipId) {
            b.chip2x2.id -> "2x2"
            b.chip3x3.id -> "3x3"
            b.chip2x1.id -> "2x1"
            b.chip5x2.id -> "5x2"
            else -> "1x1"
        }

    private fun applySavedPattern(pattern: String) {
        b.cgPattern.check(
            when (pattern) {
                "2x2" -> b.chip2x2.id
                "3x3" -> b.chip3x3.id
                "2x1" -> b.chip2x1.id
                "5x2" -> b.chip5x2.id
                else -> b.chip1x1.id
            }
        )
    }

    private fun setupScheduleSaveButton() {
        updateSaveScheduleButton()
        b.btnSaveSchedule.setOnClickListener { savePendingScheduleChanges() }
    }

    private fun showDayTypeDialog(date: LocalDate) {
        // Labels only; the index of the tapped item selects the DayTypeOption.
        val items = dayTypeOptions.map { it.label }.toTypedArray()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(date.format(dispFmt))
            .setItems(items) { _, which ->
                setPendingDayType(date, dayTypeOptions[which])
            }
            .show()
    }

    private fun setPendingDayType(date: LocalDate, option: DayTypeOption) {
        val key = date.format(isoFmt)
        // Compared against the stored type, not the pending one, so picking the stored type again
        // cancels the pending edit.
        val currentType = currentScheduleDays.firstOrNull { it.date == key }?.dayType
        // Example: picking the day off for a date with no stored row compares null to null and
        // records nothing.
        if (currentType == option.type) {
            pendingScheduleChanges.remove(key)
        } else {
            pendingScheduleChanges[key] = option.type
        }
        selectedDate = date
        updateSaveScheduleButton()
        renderSchedule()
        val message = if (option.type == null) {
            "${date.format(dispFmt)}: выбран выходной"
        } else {
            "${date.format(dispFmt)}: ${option.label}"
        }
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    private fun updateSaveScheduleButton() {
        // Also called from coroutines that can finish after the view is destroyed.
        if (_b == null) return
        val hasChanges = pendingScheduleChanges.isNotEmpty()
        // Disabled while a save runs, so a second tap cannot start overlapping writes.
        b.btnSaveSchedule.isEnabled = hasChanges && !saveScheduleInProgress
        b.btnSaveSchedule.text = if (hasChanges) {
            "Сохранить график (${pendingScheduleChanges.size})"
        } else {
            "Сохранить график"
        }
    }

    private fun savePendingScheduleChanges() {
        // Only one save at a time, and only when there is something to save.
        if (pendingScheduleChanges.isEmpty() || saveScheduleInProgress) return
        // Copied so picks made during the save do not join this batch.
        val changes = pendingScheduleChanges.toMap()
        // Taken before launching because the fragment may detach while the coroutine runs.
        val appContext = requireContext().applicationContext
        saveScheduleInProgress = true
        updateSaveScheduleButton()
        lifecycleScope.launch {
            changes.forEach { (date, dayType) ->
                if (dayType == null) {
                    repo.delete(date)
                } else {
                    repo.upsert(
                        WorkScheduleDay(
                            date = date,
                            dayType = dayType,
                            note = currentScheduleDays.firstOrNull { it.date == date }?.note ?: "",
                        )
                    )
                }
            }
            // A failed sync is ignored. Local upserts and deletes stay applied and the saved
            // entries are still removed from the pending list.
            runCatching { repo.syncWithServer(api, appContext) }
            // Only entries still holding the saved value are removed. Example: a date saved as
            // "work" but changed to "night" during the save stays pending as "night".
            changes.forEach { (date, dayType) ->
                if (pendingScheduleChanges.containsKey(date) && pendingScheduleChanges[date] == dayType) {
                    pendingScheduleChanges.remove(date)
                }
            }
            saveScheduleInProgress = false
            updateSaveScheduleButton()
            renderSchedule()
            context?.let { Toast.makeText(it, "График сохранён", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Drops the binding so the destroyed view hierarchy is not kept alive by the fragment.
     */
    override fun onDestroyView() { super.onDestroyView(); _b = null }

    /**
     * One dialog choice: the label shown and the type stored, with null meaning a day off.
     */
    private data class DayTypeOption(
        val label: String,
        val type: String?,
    ) {
        /**
         * Returns the label alone.
         */
        override fun toString(): String = label
    }

    companion object {
        /**
         * Key names shared by loadSettings and saveSettingsToPrefs; changing one makes saved
         * values unreadable.
         */
        private const val PREFS_SCHEDULE = "schedule_prefs"
        private const val PREF_PATTERN = "pattern"
        private const val PREF_START_DATE = "start_date"
        private const val PREF_DAY_NIGHT_MODE = "day_night_mode"
        private const val PREF_INVERT_DAY_NIGHT = "invert_day_night"
        private const val PREF_NIGHT_SHIFT_ONLY = "night_shift_only"
        private const val PREF_MONTHS_COUNT = "months_count"
        /**
         * Marker colors for work, day, night and special days, parsed with Color.parseColor on
         * each render.
         */
        private const val DAY_WORK_COLOR = "#39D353"
        private const val DAY_PLATE_COLOR = "#FFB020"
        private const val NIGHT_MARKER_COLOR = "#8B5CF6"
        private const val CUSTOM_MARKER_COLOR = "#FF6D00"
    }
}
