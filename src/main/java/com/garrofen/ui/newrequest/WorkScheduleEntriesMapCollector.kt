/*
 * Passes each emitted schedule list downstream after keeping only entries whose dayType is one of
 * four working-day strings, so the collector sees a filtered list.
 */
package com.garrofen.ui.newrequest

import com.garrofen.data.entity.WorkScheduleDay
import kotlinx.coroutines.flow.FlowCollector

class WorkScheduleEntriesMapCollector(
    private val downstream: FlowCollector<List<WorkScheduleDay>>
) : FlowCollector<List<WorkScheduleDay>> {
    override suspend fun emit(value: List<WorkScheduleDay>) {
        downstream.emit(
            value.filter {
                // Matching is exact and case-sensitive; if nothing matches, an empty list is still
                // emitted.
                it.dayType == "work_default" ||
                        it.dayType == "work" ||
                        it.dayType == "night" ||
                        it.dayType == "custom"
            }
        )
    }
}
