/*
 * Marks one calendar day with an AnalyticsSpan built from its label, color and intensity; the
 * calendar view asks shouldDecorate for each day and applies decorate only where it returns true,
 * which is only the day equal to the stored CalendarDay.
 */
package com.garrofen.ui.analytics

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class DayAnalyticsDecorator(
    private val day: CalendarDay,
    private val label: String,
    private val intensity: Float,
    private val color: Int
) : DayViewDecorator {
    override fun shouldDecorate(day: CalendarDay) = day == this.day
    override fun decorate(view: DayViewFacade) {
        view.addSpan(AnalyticsSpan(label, color, intensity))
    }
}
