package com.garrofen

import com.garrofen.data.repository.UserNotificationInbox

class UnreadNotificationCount(private val activity: MainActivity, private val syncServer: Boolean) {
    /**
     * Any thrown failure, including coroutine cancellation, is reported as zero unread.
     */
    suspend operator fun invoke(): Int = runCatching {
        UserNotificationInbox.unreadCount(activity, syncServer)
    }.getOrDefault(0)
}
