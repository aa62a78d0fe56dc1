/*
 * Room data access for a per-request event log. Inserts go through an insert adapter inside a
 * write transaction, and reads map each row through read. One request's events are exposed as a
 * Flow over the request_history table, and deleting is done per request, so a request's whole
 * history goes at once.
 */
package com.garrofen.data.dao;

import static com.garrofen.data.dao.DaoSupport.num;
import static com.garrofen.data.dao.DaoSupport.text;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.entity.RequestHistoryEvent;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/** Table request_history(eventId, requestId, eventType, description, timestamp). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RequestHistoryDao_Impl implements RequestHistoryDao {
  // Table set handed to DaoSupport.flow with the observed query; it names the only table that
  // query reads.
  private static final String[] TABLES = {"request_history"};

  private final RoomDatabase __db;

  private final EntityInsertAdapter<RequestHistoryEvent> __insertAdapterOfRequestHistoryEvent =
      new EntityInsertAdapter<RequestHistoryEvent>() {
        @Override
        @NonNull
        protected String createQuery() {
          // nullif turns an eventId of 0 into NULL so SQLite assigns a new id; with OR REPLACE, a
          // nonzero id that already exists overwrites that row instead of failing.
          return "INSERT OR REPLACE INTO `request_history` (`eventId`,`requestId`,`eventType`,`description`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)";
        }

        @Override
        protected void bind(@NonNull final SQLiteStatement statement,
            @NonNull final RequestHistoryEvent e) {
          // Values are bound in the same order as the five column placeholders above; reordering
          // either side would shift values into the wrong columns.
          DaoSupport.bind(statement, e.getEventId(), e.getRequestId(), e.getEventType(),
              e.getDescription(), e.getTimestamp());
        }
      };

  public RequestHistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  private static RequestHistoryEvent read(SQLiteStatement s) {
    // Columns are looked up by name, so the SELECT * column order does not matter, but the
    // constructor argument order does.
    return new RequestHistoryEvent(num(s, "eventId"), num(s, "requestId"), text(s, "eventType"),
        text(s, "description"), text(s, "timestamp"));
  }

  // eventId breaks ties between events with the same timestamp, so the order stays stable.
  @Override
  public Flow<List<RequestHistoryEvent>> getHistoryForRequest(final long requestId) {
    return DaoSupport.flow(__db, TABLES,
        "SELECT * FROM request_history WHERE requestId = ? ORDER BY timestamp ASC, eventId ASC",
        RequestHistoryDao_Impl::read, requestId);
  }

  @Override
  public Object insertEvent(final RequestHistoryEvent event,
      final Continuation<? super Long> $completion) {
    // Runs as a write (not read-only) inside a transaction; the Long delivered to the caller is
    // the row id the insert produced, for example the generated id when eventId was 0.
    return DBUtil.performSuspending(__db, false, true,
        (_connection) -> __insertAdapterOfRequestHistoryEvent.insertAndReturnId(_connection, event),
        $completion);
  }

  @Override
  public Object deleteHistoryForRequest(final long requestId,
      final Continuation<? super Unit> $completion) {
    return DaoSupport.exec(__db, "DELETE FROM request_history WHERE requestId = ?", $completion,
        requestId);
  }

  @Override
  public Object getAllHistoryOnce(
      final Continuation<? super List<RequestHistoryEvent>> $completion) {
    // There is no ORDER BY, so callers must not rely on event order here, unlike
    // getHistoryForRequest.
    return DaoSupport.query(__db, "SELECT * FROM request_history", RequestHistoryDao_Impl::read,
        $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
