/*
 * Colors day numbers by whether their month equals a stored month, with one instance for the
 * matching days and one for the rest.
 */
package com.garrofen.ui.schedule

import android.text.style.ForegroundColorSpan
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class MonthPartTextColorDecorator(
    private var currentMonth: Int,
    private val decorateCurrentMonth: Boolean,
    private val color: Int
) : DayViewDecorator {

    fun updateMonth(month: Int) { currentMonth = month }

    override fun shouldDecorate(day: CalendarDay): Boolean {
        val matchesMonth = day.month == currentMonth
        // Only the month is compared, so the year is ignored; decorateCurrentMonth true keeps the
        // matching days and false keeps the others.
        return if (decorateCurrentMonth) matchesMonth else !matchesMonth
    }

    override fun decorate(view: DayViewFacade) {
        view.addSpan(ForegroundColorSpan(color))
    }
}
