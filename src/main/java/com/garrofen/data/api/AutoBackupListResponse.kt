/*
 * Wraps a backup listing reply: success flag, files, optional error.
 */
package com.garrofen.data.api

data class AutoBackupListResponse(
    val ok: Boolean = false,
    val files: List<AutoBackupFile> = emptyList(),
    val error: String? = null,
)
