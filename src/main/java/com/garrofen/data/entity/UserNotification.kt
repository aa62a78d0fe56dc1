/*
 * Immutable notification for one userKey: only serverId and localRequestId may be null, the
 * optional text fields default to empty strings, isRead defaults to false and source to "local".
 */
package com.garrofen.data.entity

data class UserNotification(
    val localId: Long = 0,
    val userKey: String,
    val serverId: Long? = null,
    val eventType: String,
    val title: String,
    val body: String,
    val objectType: String = "",
    val objectId: String = "",
    val objectLabel: String = "",
    val localRequestId: Long? = null,
    val createdAt: String,
    val isRead: Boolean = false,
    val source: String = "local",
    val pendingAction: String = ""
)
