/*
 * Response listing user notifications; the list defaults to empty rather than null.
 */
package com.garrofen.data.api

data class UserNotificationsResponse(
    val notifications: List<ApiUserNotification> = emptyList()
)
