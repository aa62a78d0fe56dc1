/*
 * Collects a flow of schedule-day lists with a ScheduleDecoratorsCollector. The receiver
 * CoroutineScope is passed in as the collector's scope, along with the fragment and its shared Ref
 * boxes. pdrDays is passed through so that the hint refresh after each schedule update sees the
 * current busy days. The call suspends until the flow completes or the coroutine is cancelled.
 */
package com.garrofen.ui.newrequest

import android.widget.TextView

import com.garrofen.data.entity.WorkScheduleDay
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectScheduleDecorators(
    scheduleDays: Flow<List<WorkScheduleDay>>,
    fragment: NewRequestFragment,
    scheduleDecorators: Ref.ObjectRef<List<DayViewDecorator>>,
    workDayTypes: Ref.ObjectRef<Map<CalendarDay, String>>,
    workDays: Ref.ObjectRef<Set<CalendarDay>>,
    calendarView: MaterialCalendarView,
    selectedCalendarDay: Ref.ObjectRef<CalendarDay?>,
    showMasterWorkSchedule: Boolean,
    tvDateHint: TextView,
    tvCalendarScope: TextView,
    executorName: String,
    hintJob: Ref.ObjectRef<Job?>,
    pdrDays: Ref.ObjectRef<Set<CalendarDay>>
) {
    // One collector handles every list, so each emission replaces the markers from the one before.
    scheduleDays.collect(
        ScheduleDecoratorsCollector(
            fragment, scheduleDecorators, workDayTypes, workDays, calendarView,
            selectedCalendarDay, this, showMasterWorkSchedule, tvDateHint, tvCalendarScope,
            executorName, hintJob, pdrDays
        )
    )
}
