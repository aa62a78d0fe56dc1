/*
 * Room access to a date-keyed work schedule that keeps local edits until they are sent. A deletion
 * first becomes a tombstone (isDeleted = 1, needsSync = 1) that the observed lists hide, and
 * hardDelete removes a row for good. Writes go through an upsert adapter that inserts and falls
 * back to an UPDATE by date, so an existing day is changed in place. Observed queries return Flows
 * over work_schedule, one-shot reads share the list helper, and two compound operations run the
 * DAO interface's default bodies inside one transaction.
 */
package com.garrofen.data.dao;

import static com.garrofen.data.dao.DaoSupport.flag;
import static com.garrofen.data.dao.DaoSupport.text;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.entity.WorkScheduleDay;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Table work_schedule(date, dayType, note, needsSync, isDeleted). needsSync = 1 is a change not yet
 * sent (pending), 0 a synced row.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkScheduleDao_Impl implements WorkScheduleDao {
  // Passed to DaoSupport.flow with each observed query, all of which read only work_schedule.
  private static final String[] TABLES = {"work_schedule"};

  private final RoomDatabase __db;

  private final EntityUpsertAdapter<WorkScheduleDay> __upsertAdapterOfWorkScheduleDay =
      new EntityUpsertAdapter<WorkScheduleDay>(new EntityInsertAdapter<WorkScheduleDay>() {
        @Override
        @NonNull
        protected String createQuery() {
          // This is a plain INSERT: a date that already exists raises a constraint error, which
          // the upsert adapter turns into the UPDATE below instead of replacing the row.
          return "INSERT INTO `work_schedule` (`date`,`dayType`,`note`,`needsSync`,`isDeleted`) VALUES (?,?,?,?,?)";
        }

        @Override
        protected void bind(@NonNull final SQLiteStatement statement,
            @NonNull final WorkScheduleDay d) {
          // Five values in the order of the INSERT columns.
          DaoSupport.bind(statement, d.getDate(), d.getDayType(), d.getNote(), d.getNeedsSync(),
              d.isDeleted());
        }
      }, new EntityDeleteOrUpdateAdapter<WorkScheduleDay>() {
        @Override
        @NonNull
        protected String createQuery() {
          // There are six placeholders: the five new values, then the date again for the WHERE,
          // which finds the same row because date is set to the value it is searched by.
          return "UPDATE `work_schedule` SET `date` = ?,`dayType` = ?,`note` = ?,`needsSync` = ?,`isDeleted` = ? WHERE `date` = ?";
        }

        @Override
        protected void bind(@NonNull final SQLiteStatement statement,
            @NonNull final WorkScheduleDay d) {
          // The trailing d.getDate() fills the WHERE placeholder; without it that parameter would
          // be NULL and the update would match no row.
          DaoSupport.bind(statement, d.getDate(), d.getDayType(), d.getNote(), d.getNeedsSync(),
              d.isDeleted(), d.getDate());
        }
      });

  public WorkScheduleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  private static WorkScheduleDay read(SQLiteStatement s) {
    // needsSync and isDeleted are read as flags, so the 0/1 values the queries filter on arrive as
    // booleans.
    return new WorkScheduleDay(text(s, "date"), text(s, "dayType"), text(s, "note"),
        flag(s, "needsSync"), flag(s, "isDeleted"));
  }

  // Shared one-shot list query: it maps each row with read and passes args through as bind values.
  private Object list(String sql, Continuation<? super List<WorkScheduleDay>> cont,
      Object... args) {
    return DaoSupport.query(__db, sql, WorkScheduleDao_Impl::read, cont, args);
  }

  @Override
  public Flow<List<WorkScheduleDay>> getAll() {
    // Hides tombstones but includes rows with unsent edits, so local changes show before they are
    // synced.
    return DaoSupport.flow(__db, TABLES,
        "SELECT * FROM work_schedule WHERE isDeleted = 0 ORDER BY date", WorkScheduleDao_Impl::read);
  }

  @Override
  public Flow<List<WorkScheduleDay>> getDaysInRange(final String from, final String to) {
    // BETWEEN includes both ends, so a row dated exactly from or to is returned; tombstones are
    // hidden here too.
    return DaoSupport.flow(__db, TABLES,
        "SELECT * FROM work_schedule WHERE date BETWEEN ? AND ? AND isDeleted = 0 ORDER BY date",
        WorkScheduleDao_Impl::read, from, to);
  }

  @Override
  public Flow<List<String>> getBusyDates() {
    // Column index 0 is the only selected column; deleted days are not reported as busy.
    return DaoSupport.flow(__db, TABLES,
        "SELECT DISTINCT date FROM work_schedule WHERE isDeleted = 0 ORDER BY date",
        (s) -> s.getText(0));
  }

  @Override
  public Object getByDateOnce(final String date,
      final Continuation<? super WorkScheduleDay> $completion) {
    // Unlike the observed lists, this has no isDeleted filter, so it also finds a tombstone for
    // the date.
    return DaoSupport.queryOne(__db, "SELECT * FROM work_schedule WHERE date = ? LIMIT 1",
        WorkScheduleDao_Impl::read, $completion, date);
  }

  @Override
  public Object upsert(final WorkScheduleDay day, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Runs in a write transaction; the upsert keeps the existing row and changes only its
      // columns, unlike INSERT OR REPLACE.
      __upsertAdapterOfWorkScheduleDay.upsert(_connection, day);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object upsertAll(final List<WorkScheduleDay> days,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Each day is upserted in the same transaction, so an exception on one leaves the whole list
      // unwritten.
      __upsertAdapterOfWorkScheduleDay.upsert(_connection, days);
      return Unit.INSTANCE;
    }, $completion);
  }

  // The row stays as a pending tombstone so the deletion can be synced.
  @Override
  public Object markDeleted(final String date, final Continuation<? super Unit> $completion) {
    return DaoSupport.exec(__db,
        "UPDATE work_schedule SET isDeleted = 1, needsSync = 1 WHERE date = ?", $completion, date);
  }

  @Override
  public Object hardDelete(final String date, final Continuation<? super Unit> $completion) {
    // Removes the row outright, tombstone or not, so nothing is left for sync to send.
    return DaoSupport.exec(__db, "DELETE FROM work_schedule WHERE date = ?", $completion, date);
  }

  @Override
  public Object getPendingSync(final Continuation<? super List<WorkScheduleDay>> $completion) {
    // Includes tombstones as well as edited days; getPendingDeleted returns the tombstone subset
    // of this list.
    return list("SELECT * FROM work_schedule WHERE needsSync = 1 ORDER BY date", $completion);
  }

  @Override
  public Object getPendingDeleted(
      final Continuation<? super List<WorkScheduleDay>> $completion) {
    return list("SELECT * FROM work_schedule WHERE needsSync = 1 AND isDeleted = 1 ORDER BY date",
        $completion);
  }

  @Override
  public Object markSynced(final String date, final Continuation<? super Unit> $completion) {
    // Clears the pending flag whatever changed since the row was sent.
    return DaoSupport.exec(__db, "UPDATE work_schedule SET needsSync = 0 WHERE date = ?",
        $completion, date);
  }

  @Override
  public Object markSyncedIfUnchanged(final WorkScheduleDay sent,
      final Continuation<? super Unit> $completion) {
    // Runs the WorkScheduleDao interface's default body for this method, with every DAO call it
    // makes inside one transaction.
    return DBUtil.performInTransactionSuspending(__db,
        (_cont) -> WorkScheduleDao.DefaultImpls.markSyncedIfUnchanged(this, sent, _cont), $completion);
  }

  @Override
  public Object upsertAllExceptPending(final List<WorkScheduleDay> days,
      final Continuation<? super Unit> $completion) {
    // Same pattern: the interface's default body runs with all its DAO calls in one transaction,
    // so its reads and writes see one consistent table.
    return DBUtil.performInTransactionSuspending(__db,
        (_cont) -> WorkScheduleDao.DefaultImpls.upsertAllExceptPending(this, days, _cont), $completion);
  }

  @Override
  public Object getSyncedOnly(final Continuation<? super List<WorkScheduleDay>> $completion) {
    // Filters only on needsSync = 0, so synced tombstones (isDeleted = 1, needsSync = 0) are
    // returned too.
    return list("SELECT * FROM work_schedule WHERE needsSync = 0 ORDER BY date", $completion);
  }

  @Override
  public Object deleteRange(final String from, final String to,
      final Continuation<? super Unit> $completion) {
    // Hard-deletes every row in the inclusive range, pending edits and tombstones included, and
    // leaves no tombstones for sync.
    return DaoSupport.exec(__db, "DELETE FROM work_schedule WHERE date BETWEEN ? AND ?",
        $completion, from, to);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    // Empties the table without leaving tombstones.
    return DaoSupport.exec(__db, "DELETE FROM work_schedule", $completion);
  }

  @Override
  public Object markAllDeleted(final Continuation<? super Unit> $completion) {
    // Turns every row, including already-deleted ones, into a pending tombstone, so each date's
    // removal is queued for sync.
    return DaoSupport.exec(__db, "UPDATE work_schedule SET isDeleted = 1, needsSync = 1",
        $completion);
  }

  @Override
  public Object getAllOnce(final Continuation<? super List<WorkScheduleDay>> $completion) {
    // Returns every row, tombstones included, sorted by date.
    return list("SELECT * FROM work_schedule ORDER BY date", $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
