/*
 * Two possible outcomes for workload settings, each carrying the resulting settings snapshot.
 */
package com.garrofen.data.repository

sealed class WorkloadSaveResult {
    data class Synced(
        val snapshot: WorkloadSettingsSnapshot
    ) : WorkloadSaveResult()

    /**
     * Only this outcome adds a message beside the snapshot.
     */
    data class SavedLocally(
        val snapshot: WorkloadSettingsSnapshot,
        val message: String
    ) : WorkloadSaveResult()
}
