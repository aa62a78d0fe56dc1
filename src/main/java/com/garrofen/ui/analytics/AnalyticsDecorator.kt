/*
 * Turns per-day metric values into a short label and a fraction of the period maximum for calendar
 * decorators; AnalyticsDecorator only matches days present in such a map.
 */
package com.garrofen.ui.analytics

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class AnalyticsDecorator(
    private val data: Map<CalendarDay, Pair<String, Float>>,
    private val color: Int
) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay) = day in data

    override fun decorate(view: DayViewFacade) {
        // No-op: per-day rendering is done by DayAnalyticsDecorator
    }
}

/**
 * Строит данные для декораторов календаря: ключ = CalendarDay, значение = (подпись, доля от максимального значения).
 */
fun buildAnalyticsDecoratorData(dayValues: Map<CalendarDay, Double>): Map<CalendarDay, Pair<String, Float>> {
    if (dayValues.isEmpty()) return emptyMap()
    // The map is non-empty here, so the fallback is never used.
    val maxValue = dayValues.values.maxOrNull() ?: 1.0
    return dayValues.mapValues { (_, value) ->
        val text = when {
            value >= 1_000_000 -> "${(value / 1_000_000).toInt()}\u041c"
            // Values are truncated: 2_500 gives "2" plus suffix, 1_999_999 gives "1" plus suffix.
            value >= 1_000 -> "${(value / 1_000).toInt()}\u0442"
            value == 0.0 -> ""
            else -> value.toInt().toString()
        }
        // All-zero data avoids 0/0; otherwise 50 with max 200 gives 0.25.
        val danger = if (maxValue == 0.0) 0f else (value / maxValue).toFloat()
        text to danger
    }
}
