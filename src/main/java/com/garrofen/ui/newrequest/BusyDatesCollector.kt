/*
 * Keeps the calendar's pdr busy-day highlight in step with each emitted set of busy days, then
 * refreshes the date hint for any selected day. State lives in Ref.ObjectRef boxes that the caller
 * also holds. pdrDays, workDayTypes and selectedCalendarDay are read by
 * showCalendarPickerDialogUpdateHint, so the hint always uses the newest values this collector
 * wrote.
 */
package com.garrofen.ui.newrequest

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.garrofen.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

class BusyDatesCollector(
    private val fragment: NewRequestFragment,
    private val pdrDays: Ref.ObjectRef<Set<CalendarDay>>,
    private val pdrDecorator: Ref.ObjectRef<DayViewDecorator?>,
    private val calendarView: MaterialCalendarView,
    private val selectedCalendarDay: Ref.ObjectRef<CalendarDay?>,
    private val showMasterWorkSchedule: Boolean,
    private val workDayTypes: Ref.ObjectRef<Map<CalendarDay, String>>,
    private val tvDateHint: TextView,
    private val tvCalendarScope: TextView,
    private val executorName: String,
    private val hintJob: Ref.ObjectRef<Job?>
) : FlowCollector<Set<CalendarDay>> {
    override suspend fun emit(value: Set<CalendarDay>) {
        // Emissions after the view binding is cleared are dropped, so nothing touches a destroyed
        // calendar.
        if (fragment._binding == null) return
        // The new set is stored before the context check, so the shared box is current even if the
        // method returns early below.
        pdrDays.element = value
        // The previous decorator is removed before any new one is added, so highlights never
        // stack; an empty set leaves the calendar with no pdr decorator.
        pdrDecorator.element?.let { calendarView.removeDecorator(it) }
        pdrDecorator.element = null
        if (value.isNotEmpty()) {
            val context = fragment.context ?: return
            val color = ContextCompat.getColor(context, R.color.pdr_red)
            PdrBusyDecorator(value, color).let {
                pdrDecorator.element = it
                calendarView.addDecorator(it)
            }
            calendarView.invalidateDecorators()
        }
        // The hint is recomputed only when a day is already selected, so a changed busy set
        // updates the text for that day.
        selectedCalendarDay.element?.let {
            fragment.showCalendarPickerDialogUpdateHint(
                showMasterWorkSchedule, workDayTypes, tvDateHint, tvCalendarScope,
                executorName, hintJob, selectedCalendarDay, pdrDays, it
            )
        }
    }
}
