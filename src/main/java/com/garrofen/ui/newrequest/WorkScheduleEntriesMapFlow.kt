/*
 * Wraps a source flow so every collector receives lists filtered by
 * WorkScheduleEntriesMapCollector; each collect call starts a fresh collection of the source.
 */
package com.garrofen.ui.newrequest

import com.garrofen.data.entity.WorkScheduleDay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkScheduleEntriesMapFlow(
    private val source: Flow<List<WorkScheduleDay>>
) : Flow<List<WorkScheduleDay>> {
    override suspend fun collect(collector: FlowCollector<List<WorkScheduleDay>>) {
        source.collect(WorkScheduleEntriesMapCollector(collector))
    }
}
