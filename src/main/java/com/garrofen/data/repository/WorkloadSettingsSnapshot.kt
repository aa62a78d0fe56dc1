/*
 * Value holder for workload settings, a per-day schedule list and the configured and needsSync
 * flags.
 */
package com.garrofen.data.repository

data class WorkloadSettingsSnapshot(
    val timezone: String,
    val defaultRequestDurationMinutes: Int,
    val ownerCountsAsWorker: Boolean,
    val configured: Boolean,
    val needsSync: Boolean,
    val days: List<WorkloadDaySchedule>
)
