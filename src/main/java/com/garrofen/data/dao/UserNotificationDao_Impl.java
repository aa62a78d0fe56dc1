/*
 * Room access to a per-user notification inbox that also records actions still owed to the server.
 * Each row is either local-only (serverId NULL) or mirrors a server notification, and
 * pendingAction holds what remains to be sent for it. getPendingServerActions lists rows with
 * queued work, and clearPendingAction or deleteLocal settles a single row. The bulk deletes let a
 * caller drop clean server rows, local-only rows or everything for one userKey, and all writes go
 * through DaoSupport.exec or a write transaction.
 */
package com.garrofen.data.dao;

import static com.garrofen.data.dao.DaoSupport.flag;
import static com.garrofen.data.dao.DaoSupport.num;
import static com.garrofen.data.dao.DaoSupport.numOrNull;
import static com.garrofen.data.dao.DaoSupport.text;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.entity.UserNotification;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Table user_notifications_inbox. pendingAction is NOT NULL: '' means no queued server action,
 * 'read' and 'delete' are queued; a row waiting for its server delete carries 'delete'.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserNotificationDao_Impl implements UserNotificationDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<UserNotification> __insertAdapterOfUserNotification =
      new EntityInsertAdapter<UserNotification>() {
        @Override
        @NonNull
        protected String createQuery() {
          // A localId of 0 is written as NULL so SQLite generates a key; a row with an existing
          // localId, or any other unique-key clash, is replaced whole, including isRead and
          // pendingAction.
          return "INSERT OR REPLACE INTO `user_notifications_inbox` (`localId`,`userKey`,`serverId`,`eventType`,`title`,`body`,`objectType`,`objectId`,`objectLabel`,`localRequestId`,`createdAt`,`isRead`,`source`,`pendingAction`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        protected void bind(@NonNull final SQLiteStatement statement,
            @NonNull final UserNotification n) {
          // Fourteen values in the same order as the column list; pendingAction must not be null
          // since the column is NOT NULL.
          DaoSupport.bind(statement, n.getLocalId(), n.getUserKey(), n.getServerId(),
              n.getEventType(), n.getTitle(), n.getBody(), n.getObjectType(), n.getObjectId(),
              n.getObjectLabel(), n.getLocalRequestId(), n.getCreatedAt(), n.isRead(),
              n.getSource(), n.getPendingAction());
        }
      };

  public UserNotificationDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  private static UserNotification read(SQLiteStatement s) {
    // serverId and localRequestId are read as nullable numbers because a local-only row has no
    // serverId; every other column is read as present.
    return new UserNotification(num(s, "localId"), text(s, "userKey"), numOrNull(s, "serverId"),
        text(s, "eventType"), text(s, "title"), text(s, "body"), text(s, "objectType"),
        text(s, "objectId"), text(s, "objectLabel"), numOrNull(s, "localRequestId"),
        text(s, "createdAt"), flag(s, "isRead"), text(s, "source"), text(s, "pendingAction"));
  }

  @Override
  public Object upsert(final UserNotification notification,
      final Continuation<? super Long> $completion) {
    // Single-row insert-or-replace inside a write transaction; the Long returned is the row id,
    // which is the new key when localId was 0.
    return DBUtil.performSuspending(__db, false, true,
        (_connection) -> __insertAdapterOfUserNotification.insertAndReturnId(_connection, notification),
        $completion);
  }

  @Override
  public Object upsertAll(final List<UserNotification> notifications,
      final Continuation<? super Unit> $completion) {
    // The whole list is inserted in one transaction, so an exception on any row leaves none of the
    // list written.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfUserNotification.insert(_connection, notifications);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getForUser(final String userKey,
      final Continuation<? super List<UserNotification>> $completion) {
    return DaoSupport.query(__db,
        "SELECT * FROM user_notifications_inbox WHERE userKey = ? ORDER BY createdAt DESC",
        UserNotificationDao_Impl::read, $completion, userKey);
  }

  @Override
  public Object getPendingServerActions(final String userKey,
      final Continuation<? super List<UserNotification>> $completion) {
    // '' is the no-action marker, so this returns rows queued with 'read' or 'delete', or any
    // other nonempty value written through setPendingAction.
    return DaoSupport.query(__db,
        "SELECT * FROM user_notifications_inbox WHERE userKey = ? AND pendingAction <> ''",
        UserNotificationDao_Impl::read, $completion, userKey);
  }

  @Override
  public Object markAllServerRowsDeleted(final String userKey,
      final Continuation<? super Unit> $completion) {
    // Only rows with a serverId are queued for deletion; local-only rows keep their pendingAction
    // and are left for deleteLocalOnlyForUser.
    return DaoSupport.exec(__db,
        "UPDATE user_notifications_inbox SET pendingAction = 'delete' WHERE userKey = ? AND serverId IS NOT NULL",
        $completion, userKey);
  }

  @Override
  public Object clearPendingAction(final long localId,
      final Continuation<? super Unit> $completion) {
    // Returns the row to the no-action state; the row itself and its isRead stay as they are.
    return DaoSupport.exec(__db,
        "UPDATE user_notifications_inbox SET pendingAction = '' WHERE localId = ?", $completion,
        localId);
  }

  @Override
  public Object markRead(final long localId, final Continuation<? super Unit> $completion) {
    // A queued delete outranks a read. For example, pendingAction '' becomes 'read', while
    // 'delete' stays 'delete'; isRead is set to 1 in both cases.
    return DaoSupport.exec(__db,
        "UPDATE user_notifications_inbox SET isRead = 1, pendingAction = CASE WHEN pendingAction = 'delete' THEN 'delete' ELSE 'read' END WHERE localId = ?",
        $completion, localId);
  }

  @Override
  public Object setPendingAction(final long localId, final String action,
      final Continuation<? super Unit> $completion) {
    // Writes action exactly as given; passing '' has the same effect as clearPendingAction.
    return DaoSupport.exec(__db,
        "UPDATE user_notifications_inbox SET pendingAction = ? WHERE localId = ?", $completion,
        action, localId);
  }

  // Server rows without a queued action; local-only rows (serverId NULL) are kept.
  @Override
  public Object deleteCleanServerRowsForUser(final String userKey,
      final Continuation<? super Unit> $completion) {
    return DaoSupport.exec(__db,
        "DELETE FROM user_notifications_inbox WHERE userKey = ? AND serverId IS NOT NULL AND pendingAction = ''",
        $completion, userKey);
  }

  @Override
  public Object deleteLocalOnlyForUser(final String userKey,
      final Continuation<? super Unit> $completion) {
    // Removes only rows that never had a server copy; server-backed rows, queued or not, stay.
    return DaoSupport.exec(__db,
        "DELETE FROM user_notifications_inbox WHERE userKey = ? AND serverId IS NULL",
        $completion, userKey);
  }

  @Override
  public Object deleteAllForUser(final String userKey,
      final Continuation<? super Unit> $completion) {
    // Removes every row of the user regardless of serverId or queued action, so any unsent read or
    // delete for that user is dropped too.
    return DaoSupport.exec(__db, "DELETE FROM user_notifications_inbox WHERE userKey = ?",
        $completion, userKey);
  }

  @Override
  public Object deleteLocal(final long localId, final Continuation<? super Unit> $completion) {
    // Deletes by key without looking at pendingAction.
    return DaoSupport.exec(__db, "DELETE FROM user_notifications_inbox WHERE localId = ?",
        $completion, localId);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
