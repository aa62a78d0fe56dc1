package com.garrofen.data.api

/**
 * Загрузка мастерской и мастеров за день.
 */

data class WorkloadDayResponse(
    val date: String = "",
    val timezone: String = "Europe/Moscow",
    val defaultRequestDurationMinutes: Int = 60,
    val scheduleConfigured: Boolean = false,
    val workspace: ApiWorkloadSummary = ApiWorkloadSummary(),
    val workers: List<ApiWorkloadWorker> = emptyList(),
    val unassigned: ApiWorkloadUnassigned = ApiWorkloadUnassigned(),
)
