/*
 * Turns each list of schedule days into calendar shift markers. It parses each date, sorts the
 * days into four sets by day type and writes the type map and the day set into shared boxes. It
 * then swaps the previous schedule decorators for one ShiftMarkerDecorator per non-empty set.
 * After that it redraws the calendar and refreshes the hint for any selected day, which reads the
 * workDayTypes just written.
 */
package com.garrofen.ui.newrequest

import android.graphics.Color
import android.util.TypedValue
import android.widget.TextView

import com.google.android.material.R
import com.garrofen.data.entity.WorkScheduleDay
import com.garrofen.ui.schedule.ShiftMarkerDecorator
import com.garrofen.ui.schedule.ShiftMarkerPosition
import com.garrofen.ui.schedule.ShiftMarkerStyle
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import java.time.LocalDate

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

class ScheduleDecoratorsCollector(
    private val fragment: NewRequestFragment,
    private val scheduleDecorators: Ref.ObjectRef<List<DayViewDecorator>>,
    private val workDayTypes: Ref.ObjectRef<Map<CalendarDay, String>>,
    private val workDays: Ref.ObjectRef<Set<CalendarDay>>,
    private val calendarView: MaterialCalendarView,
    private val selectedCalendarDay: Ref.ObjectRef<CalendarDay?>,
    private val scope: CoroutineScope,
    private val showMasterWorkSchedule: Boolean,
    private val tvDateHint: TextView,
    private val tvCalendarScope: TextView,
    private val executorName: String,
    private val hintJob: Ref.ObjectRef<Job?>,
    private val pdrDays: Ref.ObjectRef<Set<CalendarDay>>
) : FlowCollector<List<WorkScheduleDay>> {

    override suspend fun emit(days: List<WorkScheduleDay>) {
        if (fragment._binding == null) return
        // Removing the old decorators first keeps markers from piling up across emissions.
        scheduleDecorators.element.forEach { calendarView.removeDecorator(it) }
        scheduleDecorators.element = emptyList()
        val workDefault = mutableSetOf<CalendarDay>()
        val work = mutableSetOf<CalendarDay>()
        val night = mutableSetOf<CalendarDay>()
        val custom = mutableSetOf<CalendarDay>()
        val types = mutableMapOf<CalendarDay, String>()
        days.forEach { entry ->
            val localDate = runCatching { LocalDate.parse(entry.date) }.getOrNull() ?: return@forEach
            // The month is passed zero-based here, so a parsed month of 3 becomes 2.
            val calDay = CalendarDay.from(localDate.year, localDate.monthValue - 1, localDate.dayOfMonth)
            // Every parsed day gets its type, even a type matching none of the four branches; such
            // days get no marker but still count in workDays. For duplicate dates the later type
            // wins in the map, while the day can stay in more than one marker set.
            types[calDay] = entry.dayType
            when (entry.dayType) {
                "work_default" -> workDefault += calDay
                "work" -> work += calDay
                "night" -> night += calDay
                "custom" -> custom += calDay
            }
        }
        workDayTypes.element = types
        workDays.element = types.keys
        // Marker sizes are given in dp and scaled to pixels; at density 2 they are 13, 21 and 14
        // px.
        val density = fragment.resources.displayMetrics.density
        val orangeInset = 6.5f * density
        val nightInset = 10.5f * density
        val customInset = 7f * density
        // The theme's colorSurface is resolved with references followed, and its data is passed to
        // each marker as surfaceColor.
        val cutoutColorTv = TypedValue()
        fragment.requireContext().theme.resolveAttribute(
            R.attr.colorSurface, cutoutColorTv, true
        )
        val cutoutColor = cutoutColorTv.data
        val decoratorsList = mutableListOf<DayViewDecorator>()
        // Each group differs in color, style and corner; the work and night groups share the same
        // size.
        if (workDefault.isNotEmpty()) {
            decoratorsList += ShiftMarkerDecorator(
                workDefault, Color.parseColor("#39D353"), ShiftMarkerStyle.PILL,
                position = ShiftMarkerPosition.BOTTOM_CENTER,
                sizePx = orangeInset, surfaceColor = cutoutColor
            )
        }
        if (work.isNotEmpty()) {
            decoratorsList += ShiftMarkerDecorator(
                work, Color.parseColor("#FFB020"), ShiftMarkerStyle.RING,
                position = ShiftMarkerPosition.TOP_START,
                sizePx = nightInset, surfaceColor = cutoutColor
            )
        }
        if (night.isNotEmpty()) {
            decoratorsList += ShiftMarkerDecorator(
                night, Color.parseColor("#8B5CF6"), ShiftMarkerStyle.CRESCENT,
                position = ShiftMarkerPosition.BOTTOM_END,
                sizePx = nightInset, surfaceColor = cutoutColor
            )
        }
        if (custom.isNotEmpty()) {
            decoratorsList += ShiftMarkerDecorator(
                custom, Color.parseColor("#FF6D00"), ShiftMarkerStyle.DOT,
                position = ShiftMarkerPosition.TOP_END,
                sizePx = customInset, surfaceColor = cutoutColor
            )
        }
        // Skipped when no group has days, so no decorator is added.
        if (decoratorsList.isNotEmpty()) calendarView.addDecorators(*decoratorsList.toTypedArray())
        // The list is kept so the next emission can remove exactly these decorators.
        scheduleDecorators.element = decoratorsList
        calendarView.invalidateDecorators()
        selectedCalendarDay.element?.let {
            fragment.showCalendarPickerDialogUpdateHint(
                showMasterWorkSchedule, workDayTypes, tvDateHint, tvCalendarScope,
                executorName, hintJob, selectedCalendarDay, pdrDays, it
            )
        }
    }
}
