/*
 * Collects viewModel.pdrBusyDates and hands each emission to a BusyDatesCollector built from the
 * fragment and the caller's Ref boxes. The boxes are shared by reference, so every value the
 * collector writes is visible to the caller and to other code holding the same boxes. Like any
 * collect, the call suspends until the flow completes or the coroutine is cancelled.
 */
package com.garrofen.ui.newrequest

import android.widget.TextView

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

suspend fun NewRequestFragment.collectPdrBusyDates(
    pdrDays: Ref.ObjectRef<Set<CalendarDay>>,
    pdrDecorator: Ref.ObjectRef<DayViewDecorator?>,
    calendarView: MaterialCalendarView,
    selectedCalendarDay: Ref.ObjectRef<CalendarDay?>,
    showMasterWorkSchedule: Boolean,
    workDayTypes: Ref.ObjectRef<Map<CalendarDay, String>>,
    tvDateHint: TextView,
    tvCalendarScope: TextView,
    executorName: String,
    hintJob: Ref.ObjectRef<Job?>
) {
    // Only one collector is created, so its boxes persist across all emissions.
    viewModel.pdrBusyDates.collect(
        BusyDatesCollector(
            this, pdrDays, pdrDecorator, calendarView, selectedCalendarDay,
            showMasterWorkSchedule, workDayTypes, tvDateHint, tvCalendarScope, executorName, hintJob
        )
    )
}
