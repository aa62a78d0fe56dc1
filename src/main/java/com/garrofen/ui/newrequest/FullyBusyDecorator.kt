/*
 * Marks the days in a fixed set as fully busy by adding a BusyBackgroundSpan to each matching day
 * cell.
 */
package com.garrofen.ui.newrequest

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class FullyBusyDecorator(
    private val dates: Set<CalendarDay>
) : DayViewDecorator {
    /**
     * Membership relies on CalendarDay equality.
     */
    override fun shouldDecorate(day: CalendarDay): Boolean =
        dates.contains(day)

    override fun decorate(view: DayViewFacade) {
        view.addSpan(BusyBackgroundSpan())
    }
}
