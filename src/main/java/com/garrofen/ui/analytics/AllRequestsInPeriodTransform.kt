package com.garrofen.ui.analytics

import com.garrofen.data.entity.RepairRequest
import com.garrofen.util.PhoneUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

private suspend fun AnalyticsViewModel.transformAllRequestsInPeriod(
    collector: FlowCollector<List<RepairRequest>>,
    data: Pair<Pair<String, String>, String?>
) {
    val dateRange = data.first
    val employee = data.second
    // A null employee keeps every request in the range; otherwise only requests assigned
    // to that phone are kept.
    collector.emitAll(
        repo.getAllRequests(dateRange.first, dateRange.second)
            .map { items ->
                if (employee == null) items else items.filter { PhoneUtils.equalsPhone(it.assignedTo, employee) }
            }
    )
}
