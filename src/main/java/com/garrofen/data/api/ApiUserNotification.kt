/*
 * Holds one user notification as Gson reads it from JSON, with snake_case keys mapped onto Kotlin
 * properties.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * createdAt stays a raw string, not a parsed date, and the linked object is carried only as plain
 * type, id and label strings.
 */
data class ApiUserNotification(
    @SerializedName("notification_id") val notificationId: Long,
    @SerializedName("event_type") val eventType: String = "general",
    val title: String = "",
    val body: String = "",
    @SerializedName("object_type") val objectType: String = "",
    @SerializedName("object_id") val objectId: String = "",
    @SerializedName("object_label") val objectLabel: String = "",
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("created_at") val createdAt: String = "",
)
