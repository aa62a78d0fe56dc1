/*
 * Keeps the home calendar's decorators in step with two view-model flows, each collected in its
 * own coroutine on the given scope. Busy dates replace a single event-dot decorator, and then the
 * held workload decorators are removed and added again after it. Schedule days are sorted into
 * date sets by day type, and each non-empty set becomes one shift-marker decorator. The fragment's
 * current-decorator fields carry state between emissions, so each emission first removes what the
 * previous one added.
 */
package com.garrofen.ui.home

import android.graphics.Color
import android.util.TypedValue
import com.google.android.material.R
import com.garrofen.ui.schedule.ShiftMarkerDecorator
import com.garrofen.ui.schedule.ShiftMarkerPosition
import com.garrofen.ui.schedule.ShiftMarkerStyle
import com.garrofen.util.LicenseManager
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun HomeFragment.observeCalendarData(scope: CoroutineScope) {
    scope.launch {
        // Each emission removes the previous dot decorator before adding a new one, so this
        // collector keeps only one set of dots attached.
        viewModel.busyDates.collect { busyDates ->
            currentDotDecorator?.let { binding.calendarView.removeDecorator(it) }
            EventDotDecorator(busyDates).also { binding.calendarView.addDecorator(it); currentDotDecorator = it }
            // Re-add workload decorators so they are drawn on top of the event dots
            currentWorkloadDecorators.forEach { binding.calendarView.removeDecorator(it) }
            currentWorkloadDecorators.forEach { binding.calendarView.addDecorator(it) }
            invalidateCalendarDecoratorsOnce()
        }
    }
    scope.launch {
        viewModel.scheduleDays.collect { scheduleDays ->
            currentScheduleDecorators.forEach { binding.calendarView.removeDecorator(it) }
            val teamActive = LicenseManager.isTeamActive(requireContext())
            // Both cases leave the field empty, so the next emission has nothing stale to remove.
            if (scheduleDays.isEmpty() || !teamActive) {
                currentScheduleDecorators = emptyList()
                return@collect
            }

            val customDates = mutableSetOf<CalendarDay>()
            val defaultWorkDates = mutableSetOf<CalendarDay>()
            val workDates = mutableSetOf<CalendarDay>()
            val nightDates = mutableSetOf<CalendarDay>()

            scheduleDays.forEach { item ->
                val date = runCatching { LocalDate.parse(item.date, isoFmt) }.getOrNull() ?: return@forEach
                // The month is shifted down by one, so 2024-03-05 becomes year 2024, month 2, day
                // 5.
                val day = CalendarDay.from(date.year, date.monthValue - 1, date.dayOfMonth)
                // Unknown day types fall through and get no marker, and the sets collapse
                // duplicate dates.
                when (item.dayType) {
                    "custom" -> customDates.add(day)
                    "work_default" -> defaultWorkDates.add(day)
                    "work" -> workDates.add(day)
                    "night" -> nightDates.add(day)
                }
            }

            // Sizes scale with density: at 2.0 a pill is 13 px, a ring 21 px and a small dot 14
            // px.
            val d = resources.displayMetrics.density
            val pillSize = d * 6.5f
            val ringSize = d * 10.5f
            val smallDotSize = d * 7f
            val tv = TypedValue()
            // The theme's surface color is resolved with references followed, and its data is
            // passed to all four marker kinds.
            requireContext().theme.resolveAttribute(R.attr.colorSurface, tv, true)
            val cellSurfaceColor = tv.data

            val decorators = mutableListOf<DayViewDecorator>()

            if (defaultWorkDates.isNotEmpty()) {
                decorators.add(
                    ShiftMarkerDecorator(
                        dates = defaultWorkDates,
                        color = Color.parseColor("#39D353"),
                        style = ShiftMarkerStyle.PILL,
                        position = ShiftMarkerPosition.BOTTOM_CENTER,
                        sizePx = pillSize,
                        surfaceColor = cellSurfaceColor,
                    )
                )
            }
            if (workDates.isNotEmpty()) {
                decorators.add(
                    ShiftMarkerDecorator(
                        dates = workDates,
                        color = Color.parseColor("#FFB020"),
                        style = ShiftMarkerStyle.RING,
                        position = ShiftMarkerPosition.TOP_START,
                        sizePx = ringSize,
                        surfaceColor = cellSurfaceColor,
                    )
                )
            }
            if (nightDates.isNotEmpty()) {
                decorators.add(
                    ShiftMarkerDecorator(
                        dates = nightDates,
                        color = Color.parseColor("#8B5CF6"),
                        style = ShiftMarkerStyle.CRESCENT,
                        position = ShiftMarkerPosition.BOTTOM_END,
                        sizePx = ringSize,
                        surfaceColor = cellSurfaceColor,
                    )
                )
            }
            if (customDates.isNotEmpty()) {
                decorators.add(
                    ShiftMarkerDecorator(
                        dates = customDates,
                        color = Color.parseColor("#FF6D00"),
                        style = ShiftMarkerStyle.DOT,
                        position = ShiftMarkerPosition.TOP_END,
                        sizePx = smallDotSize,
                        surfaceColor = cellSurfaceColor,
                    )
                )
            }

            // All new markers are attached in one call, and the list is stored even when empty so
            // that the next emission removes exactly these.
            if (decorators.isNotEmpty()) {
                binding.calendarView.addDecorators(*decorators.toTypedArray())
            }
            currentScheduleDecorators = decorators
            invalidateCalendarDecoratorsOnce()
        }
    }
}
