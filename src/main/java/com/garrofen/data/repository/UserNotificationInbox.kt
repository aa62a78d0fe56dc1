/*
 * Keeps a per-user notification inbox in the local database, mixing rows pulled from the server
 * with events recorded on the device. Every entry point first derives a user key from the session
 * and does nothing when it is blank. Read, delete and clear change the local rows first and then
 * call the server, so a failed call leaves a pending action that the next sync retries before it
 * fetches the list again. Each local change sends an app-internal broadcast so listeners can
 * refresh.
 */
package com.garrofen.data.repository

import android.content.Context
import android.content.Intent
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.db.AppDatabase
import com.garrofen.data.entity.UserNotification
import com.garrofen.util.UserSession
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Инбокс пользователя: серверные уведомления в серверном режиме + локальные события. */
object UserNotificationInbox {

    /**
     * The server id wins over the phone, so one user keeps one key once a server id exists; a
     * session with " 42 " as server id gives "server:42". A blank result means no user, and every
     * caller returns early on it.
     */
    internal fun userKey(context: Context): String {
        val serverId = UserSession.getServerId(context).trim()
        if (serverId.isNotBlank()) return "server:$serverId"
        val phone = UserSession.getPhone(context).trim()
        return if (phone.isNotBlank()) "phone:$phone" else ""
    }


    /**
     * Rows are read from the database whether or not the sync succeeded, so offline callers still
     * get cached notifications.
     */
    suspend fun load(context: Context, syncServer: Boolean = true): List<UserNotification> {
        val key = userKey(context)
        if (key.isBlank()) return emptyList()
        if (syncServer && UserSession.isServerMode(context)) {
            syncFromServer(context, key)
        }
        return AppDatabase.getInstance(context).userNotificationDao().getForUser(key)
    }

    suspend fun unreadCount(context: Context, syncServer: Boolean = true): Int =
        load(context, syncServer).count { !it.isRead }

    /**
     * Pending actions are flushed first so the fetched list already reflects them. A failed fetch
     * returns before any row is touched.
     */
    private suspend fun syncFromServer(context: Context, userKey: String) {
        flushPendingServerActions(context, userKey)
        val result = safeApiCall { ApiClient.get(context).getUserNotifications() }
        if (result !is ApiResult.Success) return
        val dao = AppDatabase.getInstance(context).userNotificationDao()
        // Rows with an unsent local action keep their local state
        val pendingServerIds = dao.getPendingServerActions(userKey).mapNotNull { it.serverId }.toSet()
        // Dropping ids with an unsent action stops the server copy, for example one still unread,
        // from undoing a local read or delete.
        val incoming = result.data.notifications.filter { it.notificationId !in pendingServerIds }.map { item ->
            UserNotification(
                userKey = userKey,
                serverId = item.notificationId,
                eventType = item.eventType,
                title = item.title,
                body = item.body,
                objectType = item.objectType,
                objectId = item.objectId,
                objectLabel = item.objectLabel,
                localRequestId = null,
                createdAt = item.createdAt,
                isRead = item.isRead,
                source = "server"
            )
        }
        // Old server rows are removed before the upsert, so the stored set follows the latest
        // fetch rather than piling up.
        dao.deleteCleanServerRowsForUser(userKey)
        if (incoming.isNotEmpty()) dao.upsertAll(incoming)
    }

    /**
     * Each row is retried on its own; a failure leaves its action in place for the next sync. Rows
     * without a server id and actions other than "read" or "delete" are skipped.
     */
    private suspend fun flushPendingServerActions(context: Context, userKey: String) {
        val dao = AppDatabase.getInstance(context).userNotificationDao()
        dao.getPendingServerActions(userKey).forEach { item ->
            val serverId = item.serverId ?: return@forEach
            when (item.pendingAction) {
                "read" -> {
                    val result = safeApiCall { ApiClient.get(context).markUserNotificationRead(serverId) }
                    if (result is ApiResult.Success) dao.clearPendingAction(item.localId)
                }
                "delete" -> {
                    val result = safeApiCall { ApiClient.get(context).deleteUserNotification(serverId) }
                    if (result is ApiResult.Success) dao.deleteLocal(item.localId)
                }
            }
        }
    }

    /**
     * Returns at once; the insert runs later on the application scope, or on a new IO scope when
     * the context's application is not PDRApplication.
     */
    fun recordLocal(
        context: Context,
        eventType: String,
        title: String,
        body: String,
        localRequestId: Long? = null,
        objectType: String = "",
        objectId: String = "",
        objectLabel: String = ""
    ) {
        val app = context.applicationContext
        val scope = (app as? PDRApplication)?.applicationScope ?: CoroutineScope(Dispatchers.IO)
        scope.launch {
            val key = userKey(app)
            if (key.isBlank()) return@launch
            var resolvedType = objectType
            var resolvedId = objectId
            var resolvedLabel = objectLabel
            var resolvedRequestId = localRequestId
            // A positive id that matches a stored repair request replaces the given object fields.
            // Request number 17 gives the label "Заявка №17", and a server id of zero or less
            // leaves objectId empty.
            if (localRequestId != null && localRequestId > 0) {
                val request = AppDatabase.getInstance(app).repairRequestDao().getRequestById(localRequestId)
                if (request != null) {
                    resolvedId = request.serverId.takeIf { it > 0 }?.toString() ?: ""
                    resolvedLabel = "Заявка №${request.requestNumber}"
                    resolvedRequestId = request.requestId
                    resolvedType = "REQUEST"
                }
            }
            AppDatabase.getInstance(app).userNotificationDao().upsert(
                UserNotification(
                    userKey = key,
                    eventType = eventType,
                    title = title,
                    body = body,
                    objectType = resolvedType,
                    objectId = resolvedId,
                    objectLabel = resolvedLabel,
                    localRequestId = resolvedRequestId,
                    createdAt = Instant.now().toString(),
                    isRead = false,
                    source = "local"
                )
            )
            notifyInboxChanged(app)
        }
    }

    /**
     * The local row is marked and listeners told before any network call, so the screen updates
     * even offline.
     */
    suspend fun markRead(context: Context, item: UserNotification) {
        val dao = AppDatabase.getInstance(context).userNotificationDao()
        dao.markRead(item.localId)
        notifyInboxChanged(context)
        val serverId = item.serverId ?: return
        if (!UserSession.isServerMode(context)) return
        val result = safeApiCall { ApiClient.get(context).markUserNotificationRead(serverId) }
        if (result is ApiResult.Success) dao.clearPendingAction(item.localId)
    }

    /**
     * A row with a server id is only flagged "delete" at first; sync keeps it out of the fetched
     * list, and flushing retries the call until the server accepts it.
     */
    suspend fun delete(context: Context, item: UserNotification) {
        val dao = AppDatabase.getInstance(context).userNotificationDao()
        val serverId = item.serverId ?: run {
            dao.deleteLocal(item.localId)
            notifyInboxChanged(context)
            return
        }
        dao.setPendingAction(item.localId, "delete")
        notifyInboxChanged(context)
        if (!UserSession.isServerMode(context)) return
        val result = safeApiCall { ApiClient.get(context).deleteUserNotification(serverId) }
        if (result is ApiResult.Success) {
            dao.deleteLocal(item.localId)
            notifyInboxChanged(context)
        }
    }

    /**
     * Local-only rows go at once and server rows are only marked, so a failed server clear can
     * still be finished by a later call.
     */
    suspend fun clear(context: Context) {
        val key = userKey(context)
        if (key.isBlank()) return
        val dao = AppDatabase.getInstance(context).userNotificationDao()
        dao.deleteLocalOnlyForUser(key)
        dao.markAllServerRowsDeleted(key)
        notifyInboxChanged(context)
        if (UserSession.isServerMode(context)) {
            val result = safeApiCall { ApiClient.get(context).clearUserNotifications() }
            if (result is ApiResult.Success) {
                dao.deleteAllForUser(key)
                notifyInboxChanged(context)
            }
        }
    }

    /**
     * setPackage keeps the broadcast inside this app.
     */
    internal fun notifyInboxChanged(context: Context) {
        context.applicationContext.sendBroadcast(
            Intent("com.garrofen.action.NOTIFICATION_INBOX_CHANGED").setPackage(context.packageName)
        )
    }

}
