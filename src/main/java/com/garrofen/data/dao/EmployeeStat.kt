package com.garrofen.data.dao

// Статистика по сотруднику: число заявок, выручка, рабочие дни и средняя выручка.
data class EmployeeStat(
    val assignedTo: String,
    val requestCount: Int,
    val totalRevenue: Double,
    val workDays: Int,
    val avgRevenue: Double
)
