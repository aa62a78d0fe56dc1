/*
 * Request body for workload settings, where all four fields are required and days holds the
 * entries for each day.
 */
package com.garrofen.data.api

data class UpdateWorkloadSettingsRequest(
    val timezone: String,
    val defaultRequestDurationMinutes: Int,
    val ownerCountsAsWorker: Boolean,
    val days: List<ApiWorkloadDay>
)
