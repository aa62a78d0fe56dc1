package com.garrofen.ui.analytics

import com.garrofen.data.dao.EmployeeStat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll

class EmployeeStatsTransform(private val viewModel: AnalyticsViewModel) {
    suspend operator fun invoke(
        collector: kotlinx.coroutines.flow.FlowCollector<Any?>,
        pair: Pair<Pair<String, String>, String>
    ) {
        val (range, employee) = pair
        // This query takes only the range, not the employee. The employee is applied later by
        // EmployeeStatsFlow instead.
        val employeeStats: Flow<List<EmployeeStat>> = viewModel.repo.getEmployeeStats(range.first, range.second)
        collector.emitAll(EmployeeStatsFlow(employeeStats, viewModel, employee))
    }
}
