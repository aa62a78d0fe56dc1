/*
 * Days in the given set get a StripeSpan in the chosen color; the calendar applies decorate only
 * to days for which shouldDecorate returns true.
 */
package com.garrofen.ui.newrequest

import android.graphics.Color
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * Подсвечивает дни "другие работы" зелёным цветом.
 */
class OtherWorkDecorator(
    private val dates: Set<CalendarDay>,
    private val color: Int = Color.parseColor("#2E7D32")
) : DayViewDecorator {

    /**
     * Matching uses CalendarDay equality, so only an equal date in the set is striped.
     */
    override fun shouldDecorate(day: CalendarDay): Boolean = dates.contains(day)

    override fun decorate(view: DayViewFacade) {
        view.addSpan(StripeSpan(color))
    }
}
