/*
 * Maps each busy-date list from upstream to a hash set of calendar days, so duplicate dates
 * collapse into one entry.
 */
package com.garrofen.ui.newrequest

import com.prolificinteractive.materialcalendarview.CalendarDay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WorkScheduleDaysFlow(
    private val upstream: Flow<List<String>>,
    private val model: NewRequestViewModel
) : Flow<HashSet<CalendarDay>> {

    override suspend fun collect(collector: FlowCollector<HashSet<CalendarDay>>) {
        // Unparseable entries are skipped, and an empty list emits an empty set.
        upstream.collect { busy ->
            collector.emit(
                busy.mapNotNull(model::parseCalendarDay).toHashSet()
            )
        }
    }
}
