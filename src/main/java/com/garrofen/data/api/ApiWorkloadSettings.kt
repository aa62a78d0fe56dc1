/*
 * Workload configuration value; every field has a default, so it starts unconfigured with no days.
 */
package com.garrofen.data.api

data class ApiWorkloadSettings(
    val timezone: String = "Europe/Moscow",
    val defaultRequestDurationMinutes: Int = 60,
    val ownerCountsAsWorker: Boolean = true,
    val configured: Boolean = false,
    val days: List<ApiWorkloadDay> = emptyList(),
)
