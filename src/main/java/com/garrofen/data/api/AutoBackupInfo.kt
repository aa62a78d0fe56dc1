/*
 * Holds one automatic backup's file details from JSON; every parameter has a default, so fields
 * missing from the JSON keep these values.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class AutoBackupInfo(
    val filename: String = "",
    @SerializedName("size_bytes") val sizeBytes: Long = 0,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("workspace_id") val workspaceId: String? = null,
    val summary: Map<String, Int> = emptyMap(),
)
