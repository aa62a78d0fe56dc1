/*
 * Describes one backup log record, mapping snake_case JSON keys to camelCase properties through
 * SerializedName.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Inserted and skipped map names to counts, while errors stay untyped maps, so Gson reads any
 * numbers in them as Double.
 */
data class BackupLogEntry(
    @SerializedName("backup_log_id") val backupLogId: String = "",
    val action: String = "",
    val mode: String? = null,
    val status: String = "",
    @SerializedName("actor_type") val actorType: String? = null,
    @SerializedName("actor_id") val actorId: String? = null,
    @SerializedName("workspace_id") val workspaceId: String? = null,
    val inserted: Map<String, Int> = emptyMap(),
    val skipped: Map<String, Int> = emptyMap(),
    val errors: List<Map<String, Any>> = emptyList(),
    val ip: String? = null,
    @SerializedName("user_agent") val userAgent: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
)
