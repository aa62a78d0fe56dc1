/*
 * Holds one date's planning view: timezone, workspace, worker and unassigned snapshots, plus
 * loaded-from-server and day-off flags, with day-off false by default.
 */
package com.garrofen.data.repository

data class WorkloadDaySnapshot(
    val date: String,
    val timezone: String,
    val scheduleConfigured: Boolean,
    val workspace: WorkloadWorkspaceSnapshot,
    val workers: List<WorkloadWorkerSnapshot>,
    val unassigned: WorkloadUnassignedSnapshot,
    val loadedFromServer: Boolean,
    val isDayOff: Boolean = false
)
