/*
 * Wraps a collector and forwards each request list, reduced to the requests whose assignee matches
 * the employee.
 */
package com.garrofen.ui.analytics

import com.garrofen.data.entity.RepairRequest
import com.garrofen.util.PhoneUtils

class RequestsInPeriodFilterCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<List<RepairRequest>>,
    private val employee: String
) : kotlinx.coroutines.flow.FlowCollector<List<RepairRequest>> {
    override suspend fun emit(value: List<RepairRequest>) {
        // Matching goes through PhoneUtils.equalsPhone rather than plain equality, and an empty
        // result is still emitted.
        collector.emit(value.filter { PhoneUtils.equalsPhone(it.assignedTo, employee) })
    }
}
