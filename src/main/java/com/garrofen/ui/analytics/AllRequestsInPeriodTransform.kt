package com.garrofen.ui.analytics

import com.garrofen.data.entity.RepairRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

private suspend fun AnalyticsViewModel.transformAllRequestsInPeriod(
    collector: FlowCollector<List<RepairRequest>>,
    data: Pair<Pair<String, String>, String?>
) {
    val dateRange = data.first
    val timeSlot = data.second
    // A null time slot keeps every request in the range; otherwise only requests whose
    // scheduledTimeSlot equals it exactly are kept.
    collector.emitAll(
        repo.getAllRequests(dateRange.first, dateRange.second)
            .map { items ->
                if (timeSlot == null) items else items.filter { it.scheduledTimeSlot == timeSlot }
            }
    )
}
