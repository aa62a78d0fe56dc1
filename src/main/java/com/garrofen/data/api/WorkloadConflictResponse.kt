package com.garrofen.data.api

/** Ответ workload-conflicts. */
data class WorkloadConflictResponse(
    val hasConflicts: Boolean = false,
    val assignee: ApiWorkloadAssignee? = null,
    val conflicts: List<ApiWorkloadRequestItem> = emptyList()
)
