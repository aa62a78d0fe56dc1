/*
 * Describes one automatic backup file by its name, size in bytes and creation time.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class AutoBackupFile(
    val filename: String = "",
    @SerializedName("size_bytes") val sizeBytes: Long = 0L,
    @SerializedName("created_at") val createdAt: String = ""
)
