/*
 * Marks each calendar day in a fixed set with a BusyBackgroundSpan in one colour, which defaults
 * to green.
 */
package com.garrofen.ui.home

import android.graphics.Color
import com.garrofen.ui.newrequest.BusyBackgroundSpan
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class EventDotDecorator(
    private val dates: Set<CalendarDay>,
    private val color: Int = Color.parseColor("#2ECC71") // Green accent
) : DayViewDecorator {

    /**
     * Matches days by CalendarDay equality, so an empty set decorates no day.
     */
    override fun shouldDecorate(day: CalendarDay): Boolean = dates.contains(day)

    override fun decorate(view: DayViewFacade) {
        // Every matching day gets the same span, built from this decorator's colour.
        view.addSpan(BusyBackgroundSpan(color, 2f))
    }
}
