/*
 * Wraps a stats flow so that each collection sends every emitted list through
 * EmployeeStatsFilterCollector with the given view model and selected employee; no work happens
 * until collection.
 */
package com.garrofen.ui.analytics

import com.garrofen.data.dao.EmployeeStat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EmployeeStatsFlow(
    private val source: Flow<List<EmployeeStat>>,
    private val model: AnalyticsViewModel,
    private val selectedEmployee: String?
) : Flow<List<EmployeeStat>> {
    override suspend fun collect(collector: FlowCollector<List<EmployeeStat>>) {
        source.collect(EmployeeStatsFilterCollector(collector, model, selectedEmployee))
    }
}
