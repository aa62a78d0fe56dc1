/*
 * Describes an assignee's planned date, time slot and duration for a workload conflict check,
 * serialized under snake_case JSON names.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * excludeRequestId defaults to zero when the caller omits it.
 */
data class WorkloadConflictRequest(
    @SerializedName("assigned_to") val assignedTo: String,
    @SerializedName("scheduled_date") val scheduledDate: String,
    @SerializedName("scheduled_time_slot") val scheduledTimeSlot: String,
    @SerializedName("planned_duration_minutes") val plannedDurationMinutes: Int,
    @SerializedName("exclude_request_id") val excludeRequestId: Long = 0
)
