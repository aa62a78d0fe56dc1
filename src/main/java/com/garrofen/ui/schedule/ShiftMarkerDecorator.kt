/*
 * Marks each day in a set with a ShiftMarkerSpan built from this decorator's color, style,
 * position, size and surface color.
 */
package com.garrofen.ui.schedule

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class ShiftMarkerDecorator(
    private val dates: Set<CalendarDay>,
    private val color: Int,
    private val style: ShiftMarkerStyle,
    private val position: ShiftMarkerPosition,
    private val sizePx: Float,
    private val surfaceColor: Int = 0
) : DayViewDecorator {
    override fun shouldDecorate(day: CalendarDay): Boolean = day in dates
    override fun decorate(view: DayViewFacade) {
        // Each call builds a new span, so cells do not share one span's paints.
        view.addSpan(ShiftMarkerSpan(color, style, position, sizePx, surfaceColor))
    }
}
