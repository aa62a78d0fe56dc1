/*
 * Describes one support attachment; Gson maps the snake_case JSON keys onto camelCase properties.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class SupportAttachment(
    @SerializedName("attachment_id") val attachmentId: String,
    @SerializedName("file_url") val fileUrl: String,
    @SerializedName("file_name") val fileName: String,
)
