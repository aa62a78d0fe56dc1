/*
 * Strikes out the calendar days found in the given set by adding a DiagonalStrikeSpan in one
 * color. The calendar asks shouldDecorate for each day and applies decorate to the days that
 * return true.
 */
package com.garrofen.ui.newrequest

import android.graphics.Color
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * Перечёркивает занятые дни диагональной линией заданного цвета.
 */
class BusyStrikeDecorator(
    private val dates: Set<CalendarDay>,
    private val color: Int = Color.parseColor("#E53935") // Яркий красный
) : DayViewDecorator {

    /**
     * CalendarDay equality decides the match, so a day is struck only if the set holds an equal
     * day.
     */
    override fun shouldDecorate(day: CalendarDay): Boolean = day in dates

    override fun decorate(view: DayViewFacade) {
        view.addSpan(DiagonalStrikeSpan(color))
    }
}
