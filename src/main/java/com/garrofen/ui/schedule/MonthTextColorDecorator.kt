package com.garrofen.ui.schedule

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * A small coordinator class that builds two separate decorators for a
 * MaterialCalendarView based on whether a date's month matches the currently
 * displayed month. Call `updateMonth` and then apply `currentDecorator()` and
 * `otherDecorator()` to your calendar so each gets its own color.
 */
class MonthTextColorDecorator(
    private var currentMonth: Int,
    private val currentMonthColor: Int,
    private val otherMonthColor: Int
) : DayViewDecorator {

    /**
     * Affects only decorators built after this call. Ones already returned keep the month they
     * were created with.
     */
    fun updateMonth(month: Int) { currentMonth = month }

    // Two decorators the caller can apply separately:
    // one for days in the current month, one for other days.
    fun currentDecorator(): DayViewDecorator = MonthPartTextColorDecorator(currentMonth, decorateCurrentMonth = true, color = currentMonthColor)
    /**
     * Each call builds a new decorator that captures currentMonth at that moment. Applying both
     * again adds more decorators rather than replacing the old ones.
     */
    fun otherDecorator(): DayViewDecorator = MonthPartTextColorDecorator(currentMonth, decorateCurrentMonth = false, color = otherMonthColor)

    // Matches every day but adds nothing; the coloring is done by the
    // decorators returned above.
    override fun shouldDecorate(day: CalendarDay): Boolean = true
    /**
     * Must stay empty because this decorator matches every day. Any span added here would apply to
     * the whole calendar.
     */
    override fun decorate(view: DayViewFacade) { /* no-op */ }
}
