/*
 * Decorates every day in a fixed set with a filled background and a workload ring showing one
 * shared percent.
 */
package com.garrofen.ui.home

import android.graphics.Color
import com.garrofen.ui.newrequest.BusyBackgroundSpan
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * Декоратор для заданного набора дней.
 *
 * Заливка:
 * - по умолчанию зелёная
 *
 * Кольцо загрузки:
 * - по умолчанию красное
 * - показывает процент загрузки дня
 */
class WorkloadRingValueDecorator(
    private val days: Set<CalendarDay>,
    private val percent: Double,
    private val fillColor: Int = Color.parseColor("#2ECC71"),
    private val ringColor: Int = Color.parseColor("#FF1744"),
    private val strokeWidth: Float = 4f
) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay): Boolean =
        day in days

    override fun decorate(view: DayViewFacade) {
        view.addSpan(BusyBackgroundSpan(fillColor, 2f))
        // Because the same percent applies to every day in the set, days with different loads need
        // separate decorators; a percent of zero or below leaves only the fill.
        view.addSpan(WorkloadRingSpan(percent, ringColor, strokeWidth))
    }
}
