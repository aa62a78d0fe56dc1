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
 * Отмечает ночные смены полосой заданного цвета.
 */
class NightShiftDecorator(
    private val dates: Set<CalendarDay>,
    private val color: Int = Color.parseColor("#FF5722")
) : DayViewDecorator {

    /**
     * Matching uses CalendarDay equality, so only an equal date in the set is striped.
     */
    override fun shouldDecorate(day: CalendarDay): Boolean = dates.contains(day)

    override fun decorate(view: DayViewFacade) {
        view.addSpan(StripeSpan(color))
    }
}
