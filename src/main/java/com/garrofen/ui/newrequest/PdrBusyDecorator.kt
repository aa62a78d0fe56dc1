package com.garrofen.ui.newrequest

import android.graphics.Color
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * Декоратор для подсветки занятых дней в календаре ПДР.
 * Использует точку (dot) вместо полной заливки.
 */
class PdrBusyDecorator(
    private val dates: Set<CalendarDay>,
    private val color: Int = Color.parseColor("#FF5722")
) : DayViewDecorator {

    /**
     * A day may also be in the night or other-work sets, since each decorator checks only its own
     * set.
     */
    override fun shouldDecorate(day: CalendarDay): Boolean = dates.contains(day)

    override fun decorate(view: DayViewFacade) {
        // The span is a dot, not a stripe, because NightShiftDecorator uses the same default
        // color.
        view.addSpan(CircleDotSpan(color))
    }
}
