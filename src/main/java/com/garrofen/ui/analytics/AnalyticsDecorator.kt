package com.garrofen.ui.analytics

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * Marks days that are keys of data but leaves their appearance unchanged.
 */
class AnalyticsDecorator(
    private val data: Map<CalendarDay, Pair<String, Float>>,
    private val color: Int
) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay) = day in data

    override fun decorate(view: DayViewFacade) {
        // No-op: per-day rendering is done by DayAnalyticsDecorator
    }
}
