/*
 * Filters each emitted list of repair requests down to those whose assignee matches the given
 * employee phone under PhoneUtils.equalsPhone; when no employee is set, each list passes through
 * unchanged.
 */
package com.garrofen.ui.analytics

import com.garrofen.data.entity.RepairRequest
import com.garrofen.util.PhoneUtils
import kotlinx.coroutines.flow.FlowCollector

class RequestFilterCollector(
    private val collector: FlowCollector<List<RepairRequest>>,
    private val employee: String?
) : FlowCollector<List<RepairRequest>> {
    override suspend fun emit(value: List<RepairRequest>) {
        val filtered = if (employee != null) {
            value.filter { PhoneUtils.equalsPhone(it.assignedTo, employee) }
        } else {
            value
        }
        collector.emit(filtered)
    }
}
