package com.garrofen.data.repository

/** Общая сводка нагрузки по всей мастерской. */
data class WorkloadWorkspaceSnapshot(
    val availableMinutes: Int,
    val bookedMinutes: Int,
    val freeMinutes: Int,
    val percent: Double,
    val requestCount: Int,
    val conflictCount: Int,
    val isOverloaded: Boolean,
)
