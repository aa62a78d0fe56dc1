/*
 * Converts each set of date strings from upstream into a hash set of calendar days, emitting once
 * per upstream set.
 */
package com.garrofen.ui.newrequest

import com.prolificinteractive.materialcalendarview.CalendarDay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CalendarDaysFlow(
    private val upstream: Flow<Set<String>>,
    private val model: NewRequestViewModel
) : Flow<HashSet<CalendarDay>> {

    override suspend fun collect(collector: FlowCollector<HashSet<CalendarDay>>) {
        // Strings that parseCalendarDay maps to null are dropped instead of failing the emission.
        upstream.collect { takenDates ->
            collector.emit(
                takenDates.mapNotNull(model::parseCalendarDay).toHashSet()
            )
        }
    }
}
