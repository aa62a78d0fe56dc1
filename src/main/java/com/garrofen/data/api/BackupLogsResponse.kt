/*
 * Wraps a backup log listing reply: success flag, entries, error.
 */
package com.garrofen.data.api

data class BackupLogsResponse(
    val ok: Boolean = false,
    val logs: List<BackupLogEntry> = emptyList(),
    val error: String? = null,
)
