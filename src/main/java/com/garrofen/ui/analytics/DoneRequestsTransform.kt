package com.garrofen.ui.analytics

import com.garrofen.data.entity.RepairRequest
import com.garrofen.util.PhoneUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

private suspend fun AnalyticsViewModel.transformDoneRequests(
    collector: FlowCollector<List<RepairRequest>>,
    data: Pair<Pair<String, String>, String?>
) {
    val dateRange = data.first
    val employee = data.second
    // This filters like the all-requests transform, but checks for null once, so with no employee the
    // repository flow is emitted without mapping.
    collector.emitAll(
        if (employee == null) {
            repo.getDoneRequests(dateRange.first, dateRange.second)
        } else {
            repo.getDoneRequests(dateRange.first, dateRange.second)
                .map { items ->
                    items.filter { PhoneUtils.equalsPhone(it.assignedTo, employee) }
                }
        }
    )
}
