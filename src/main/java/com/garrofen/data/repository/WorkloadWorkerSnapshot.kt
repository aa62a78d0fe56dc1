package com.garrofen.data.repository

/**
 * Неизменяемый срез нагрузки одного сотрудника.
 */
data class WorkloadWorkerSnapshot(
    val userId: String,
    val name: String,
    val phone: String,
    val availableMinutes: Int,
    val bookedMinutes: Int,
    val requestCount: Int,
    val conflictCount: Int,
    val percent: Double,
    val isDayOff: Boolean,
    val isOverloaded: Boolean,
    val requests: List<WorkloadRequestSnapshot>,
)
