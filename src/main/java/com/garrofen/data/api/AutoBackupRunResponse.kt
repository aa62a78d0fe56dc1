/*
 * Wraps a backup run reply: success flag, created backup, error.
 */
package com.garrofen.data.api

data class AutoBackupRunResponse(
    val ok: Boolean = false,
    val backup: AutoBackupInfo? = null,
    val error: String? = null,
)
