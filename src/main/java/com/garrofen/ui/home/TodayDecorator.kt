/*
 * Marks one given calendar day, normally today, with a full ring in the stroke color and an
 * optional text color.
 */
package com.garrofen.ui.home

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.style.ForegroundColorSpan
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * Выделяет текущий день контуром и, если задан цвет, окрашивает его текст.
 */
class TodayDecorator(
    private val today: CalendarDay,
    private val strokeColor: Int = Color.parseColor("#F1C40F"),
    private val strokeWidth: Float = 5f,
    private val textColor: Int? = null
) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay): Boolean =
        day == today

    override fun decorate(view: DayViewFacade) {
        // Selecting this day shows no highlight, so only the ring marks it.
        view.setSelectionDrawable(ColorDrawable(Color.TRANSPARENT))
        textColor?.let { view.addSpan(ForegroundColorSpan(it)) }
        // Percent 100 falls in the else branch of WorkloadRingSpan, so a full circle is drawn.
        view.addSpan(WorkloadRingSpan(100.0, strokeColor, strokeWidth))
    }
}
