/*
 * Handles incoming push messages and token refreshes. Each message is first routed by its data
 * "type" to a background job that deletes, refetches or fully resyncs local request data. Only a
 * message with a non-blank body is then shown as a high-priority notification that opens
 * MainActivity on the matching request, and it also reloads the user inbox and broadcasts an
 * in-package change action. Background jobs stop silently unless the application is
 * PDRApplication, and runCatching swallows their failures.
 */
package com.garrofen.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garrofen.MainActivity
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.data.repository.UserNotificationInbox
import com.garrofen.util.ServerDataSyncHelper
import com.garrofen.worker.AlarmScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PdrMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // Title prefers the notification payload, then the data payload, then a fixed default;
        // body falls back to an empty string, which later suppresses the notification.
        val title = message.notification?.title
            ?: message.data["title"]
            ?: "PDR Manager"

        val body = message.notification?.body
            ?: message.data["body"]
            ?: ""

        // A missing or non-numeric request_id becomes 0, and the branches below treat 0 as no
        // request, so delete and fetch are skipped.
        val requestId = message.data["request_id"]?.toLongOrNull() ?: 0L
        val type = message.data["type"].orEmpty()

        when {
            type == "request_deleted" && requestId != 0L -> deleteRequestLocally(requestId)
            (type == "new_request" || type == "request_change") && requestId != 0L -> fetchRequestLocally(requestId)
            type == "admin_sync_retry" -> retryFullSync()
        }

        // Data-only messages with no body still run the local updates above but show nothing and
        // skip the inbox reload.
        if (body.isBlank()) return

        showNotification(title, body, requestId)
        syncNotificationInboxNow()
    }

    private fun syncNotificationInboxNow() {
        val app = applicationContext as? PDRApplication ?: return
        app.applicationScope.launch {
            runCatching {
                UserNotificationInbox.load(applicationContext, true)
            }
            // Listeners are notified even when the inbox reload fails
            sendBroadcast(Intent(ACTION_NOTIFICATION_INBOX_CHANGED).setPackage(packageName))
        }
    }

    private fun retryFullSync() {
        val app = applicationContext as? PDRApplication ?: return
        app.applicationScope.launch {
            // Both syncs share one runCatching, so if the essential-data sync throws, the
            // finance-document sync is skipped.
            runCatching {
                ServerDataSyncHelper.syncEssentialData(applicationContext, app)
                app.financeDocumentsRepository.syncWithServer()
            }
        }
    }

    private fun fetchRequestLocally(serverId: Long) {
        val app = applicationContext as? PDRApplication ?: return
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                val api = ApiClient.get(applicationContext)
                val repo = app.requestRepository
                // Reminders are rescheduled only when the fetch returns true.
                if (repo.fetchSingleFromServer(serverId, api, applicationContext, app.clientRepository)) {
                    AlarmScheduler.rescheduleAllReminders(applicationContext)
                }
            }
        }
    }

    private fun deleteRequestLocally(serverId: Long) {
        val app = applicationContext as? PDRApplication ?: return
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                val repo = app.requestRepository
                val localId = repo.getLocalIdByServerId(serverId)
                // A server id with no matching local row is ignored.
                if (localId != null) {
                    repo.hardDeleteByLocalId(localId)
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is stored here with needs_upload set to true; the next app open sends it.
        getSharedPreferences("pdr_fcm", Context.MODE_PRIVATE)
            .edit()
            .putString("fcm_token", token)
            .putBoolean("needs_upload", true)
            .apply()
    }

    private fun showNotification(title: String, body: String, requestId: Long) {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createChannel(nm)

        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("open_request_id", requestId)
        }
        // Using the request id as request code keeps one PendingIntent per request;
        // FLAG_UPDATE_CURRENT refreshes its extras when the same request notifies again.
        val pi = PendingIntent.getActivity(
            this,
            requestId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()

        // The request id doubles as notification id, so a newer message about request 42 replaces
        // the shown one; id 0 becomes 1, so all messages without a request share one slot.
        nm.notify(requestId.toInt().coerceAtLeast(1), notification)
    }

    /**
     * Runs before every notification; registering an existing channel id again leaves a
     * user-changed importance as it is.
     */
    private fun createChannel(nm: NotificationManager) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Заявки PDR",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Уведомления об изменениях в заявках"
            enableVibration(true)
        }
        nm.createNotificationChannel(channel)
    }

    companion object {
        const val CHANNEL_ID = "pdr_requests"
        /**
         * Sent with setPackage so only this app's own components receive it.
         */
        const val ACTION_NOTIFICATION_INBOX_CHANGED = "com.garrofen.action.NOTIFICATION_INBOX_CHANGED"
    }
}
