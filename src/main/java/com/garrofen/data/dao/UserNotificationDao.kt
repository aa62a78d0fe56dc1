/*
 * Stores notifications per user key, with a pendingAction column that queues read and delete
 * changes for the server. markRead and markAllServerRowsDeleted set the local flag and queue the
 * action in one statement. getPendingServerActions lists the queued rows, and clearPendingAction
 * drops the mark for one row. The delete queries differ in which rows they spare: queued ones,
 * server ones, or none.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.garrofen.data.entity.UserNotification

@Dao
interface UserNotificationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(notification: UserNotification): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(notifications: List<UserNotification>)

    /**
     * Newest first; rows flagged isDeleted are returned as well.
     */
    @Query("SELECT * FROM user_notifications WHERE userKey = :userKey ORDER BY createdAt DESC")
    suspend fun getForUser(userKey: String): List<UserNotification>

    @Query("SELECT * FROM user_notifications WHERE userKey = :userKey AND pendingAction IS NOT NULL")
    suspend fun getPendingServerActions(userKey: String): List<UserNotification>

    /**
     * Only rows with a serverId are queued; local-only rows stay untouched.
     */
    @Query("UPDATE user_notifications SET isDeleted = 1, pendingAction = 'delete' WHERE userKey = :userKey AND serverId IS NOT NULL")
    suspend fun markAllServerRowsDeleted(userKey: String)

    @Query("UPDATE user_notifications SET pendingAction = NULL WHERE localId = :localId")
    suspend fun clearPendingAction(localId: Long)

    @Query("UPDATE user_notifications SET isRead = 1, pendingAction = 'read' WHERE localId = :localId")
    suspend fun markRead(localId: Long)

    @Query("UPDATE user_notifications SET pendingAction = :action WHERE localId = :localId")
    suspend fun setPendingAction(localId: Long, action: String)

    /**
     * Every row of the user without a queued action is removed, including local-only rows whose
     * pendingAction is null.
     */
    @Query("DELETE FROM user_notifications WHERE userKey = :userKey AND pendingAction IS NULL")
    suspend fun deleteCleanServerRowsForUser(userKey: String)

    @Query("DELETE FROM user_notifications WHERE userKey = :userKey AND serverId IS NULL")
    suspend fun deleteLocalOnlyForUser(userKey: String)

    @Query("DELETE FROM user_notifications WHERE userKey = :userKey")
    suspend fun deleteAllForUser(userKey: String)

    @Query("DELETE FROM user_notifications WHERE localId = :localId")
    suspend fun deleteLocal(localId: Long)
}
