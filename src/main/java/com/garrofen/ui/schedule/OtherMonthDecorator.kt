/*
 * Tints and shrinks day numbers whose month differs from the stored month, which updateMonth
 * replaces.
 */
package com.garrofen.ui.schedule

import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class OtherMonthDecorator(
    private var currentMonth: Int,
    private val color: Int
) : DayViewDecorator {
    fun updateMonth(month: Int) { currentMonth = month }
    override fun shouldDecorate(day: CalendarDay): Boolean = day.month != currentMonth
    override fun decorate(view: DayViewFacade) {
        view.addSpan(ForegroundColorSpan(color))
        // A relative size of 0.8 draws the label at 80 percent of its normal size.
        view.addSpan(RelativeSizeSpan(0.8f))
    }
}
