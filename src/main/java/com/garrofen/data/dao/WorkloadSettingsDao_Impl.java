/*
 * Persists one workload-settings row and a set of per-weekday working-hours rows in SQLite through
 * Room, and reads them back as entity objects. Two insert adapters turn entities into INSERT OR
 * REPLACE statements, storing booleans as 0 or 1 and null strings as SQL NULL, and the read
 * methods reverse that mapping column by column. Writes run through DBUtil.performSuspending as
 * non-read-only work inside a transaction, and reads run as read-only work outside one.
 * replaceSnapshot wraps the interface's default body in a single transaction so the writes it
 * makes share it.
 */
package com.garrofen.data.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.entity.WorkloadSettingsCache;
import com.garrofen.data.entity.WorkspaceWorkingHourCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkloadSettingsDao_Impl implements WorkloadSettingsDao {
  // Database that every query and write below runs against; DBUtil obtains the connection passed
  // to each block from it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by upsertSettings on every call.
  private final EntityInsertAdapter<WorkloadSettingsCache> __insertAdapterOfWorkloadSettingsCache;

  // Built once in the constructor and reused by upsertDays for every call and every list element.
  private final EntityInsertAdapter<WorkspaceWorkingHourCache> __insertAdapterOfWorkspaceWorkingHourCache;

  public WorkloadSettingsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfWorkloadSettingsCache = new EntityInsertAdapter<WorkloadSettingsCache>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that collides with an existing key or unique constraint is
        // deleted and rewritten instead of raising a constraint error, so the same call serves as
        // both insert and update.
        return "INSERT OR REPLACE INTO `workload_settings_cache` (`cacheId`,`timezone`,`defaultRequestDurationMinutes`,`ownerCountsAsWorker`,`configured`,`needsSync`,`updatedAt`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final WorkloadSettingsCache entity) {
        // Bind positions 1 to 7 follow the column list in createQuery; reordering either one
        // without the other writes values into the wrong columns.
        statement.bindLong(1, entity.getCacheId());
        if (entity.getTimezone() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTimezone());
        }
        statement.bindLong(3, entity.getDefaultRequestDurationMinutes());
        // Booleans are stored as 1 for true and 0 for false.
        final int _tmp = entity.getOwnerCountsAsWorker() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.getConfigured() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        // A null getter result is bound as SQL NULL rather than text, and getSettings maps NULL
        // back to null.
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getUpdatedAt());
        }
      }
    };
    this.__insertAdapterOfWorkspaceWorkingHourCache = new EntityInsertAdapter<WorkspaceWorkingHourCache>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Same replace-on-conflict rule as the settings row; with a list, each element is a
        // separate execution of this statement.
        return "INSERT OR REPLACE INTO `workspace_working_hours_cache` (`weekday`,`isWorking`,`startTime`,`endTime`,`breakStartTime`,`breakEndTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final WorkspaceWorkingHourCache entity) {
        statement.bindLong(1, entity.getWeekday());
        // isWorking is stored as 0 or 1, and getDays decodes any non-zero value as true.
        final int _tmp = entity.isWorking() ? 1 : 0;
        statement.bindLong(2, _tmp);
        // Each of the four time strings binds NULL when its getter returns null and text
        // otherwise, and getDays maps NULL back to null.
        if (entity.getStartTime() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getStartTime());
        }
        if (entity.getEndTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getEndTime());
        }
        if (entity.getBreakStartTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getBreakStartTime());
        }
        if (entity.getBreakEndTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getBreakEndTime());
        }
      }
    };
  }

  @Override
  public Object upsertSettings(final WorkloadSettingsCache settings,
      final Continuation<? super Unit> $completion) {
    // Arguments false, true: the work is not read-only and runs inside a transaction, so the
    // single insert commits or rolls back as a unit.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfWorkloadSettingsCache.insert(_connection, settings);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object upsertDays(final List<WorkspaceWorkingHourCache> days,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The whole list is inserted within one transaction, so if any element fails the earlier
      // ones are rolled back; an empty list writes nothing.
      __insertAdapterOfWorkspaceWorkingHourCache.insert(_connection, days);
      return Unit.INSTANCE;
    }, $completion);
  }

  // The default body is reached through DefaultImpls with this instance as receiver, so any DAO
  // calls it makes come back into these methods and run inside the transaction opened here.
  @Override
  public Object replaceSnapshot(final WorkloadSettingsCache settings,
      final List<WorkspaceWorkingHourCache> days,
      final Continuation<? super Unit> $completion) {
    // Runs the interface's default implementation inside a single transaction.
    return DBUtil.performInTransactionSuspending(__db,
        (_cont) -> WorkloadSettingsDao.DefaultImpls.replaceSnapshot(this, settings, days, _cont),
        $completion);
  }

  @Override
  public Object getSettings(final Continuation<? super WorkloadSettingsCache> $completion) {
    // The filter is fixed to cacheId 1, so rows stored under any other cacheId are never returned
    // by this method.
    final String _sql = "SELECT * FROM workload_settings_cache WHERE cacheId = 1 LIMIT 1";
    // Arguments true, false: read-only work with no transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are looked up by column name once per call; a missing column throws instead of
        // reading the wrong one.
        final int _columnIndexOfCacheId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cacheId");
        final int _columnIndexOfTimezone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timezone");
        final int _columnIndexOfDefaultRequestDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "defaultRequestDurationMinutes");
        final int _columnIndexOfOwnerCountsAsWorker = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ownerCountsAsWorker");
        final int _columnIndexOfConfigured = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "configured");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final WorkloadSettingsCache _result;
        // step returns false on an empty result, and the method then returns null, so callers must
        // handle a missing settings row.
        if (_stmt.step()) {
          final int _tmpCacheId;
          _tmpCacheId = (int) (_stmt.getLong(_columnIndexOfCacheId));
          final String _tmpTimezone;
          if (_stmt.isNull(_columnIndexOfTimezone)) {
            _tmpTimezone = null;
          } else {
            _tmpTimezone = _stmt.getText(_columnIndexOfTimezone);
          }
          final int _tmpDefaultRequestDurationMinutes;
          _tmpDefaultRequestDurationMinutes = (int) (_stmt.getLong(_columnIndexOfDefaultRequestDurationMinutes));
          final boolean _tmpOwnerCountsAsWorker;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfOwnerCountsAsWorker));
          // Any non-zero stored value counts as true; for example 1 or 2 both give true, and only
          // 0 gives false.
          _tmpOwnerCountsAsWorker = _tmp != 0;
          final boolean _tmpConfigured;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfConfigured));
          _tmpConfigured = _tmp_1 != 0;
          final boolean _tmpNeedsSync;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_2 != 0;
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _result = new WorkloadSettingsCache(_tmpCacheId,_tmpTimezone,_tmpDefaultRequestDurationMinutes,_tmpOwnerCountsAsWorker,_tmpConfigured,_tmpNeedsSync,_tmpUpdatedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getDays(
      final Continuation<? super List<WorkspaceWorkingHourCache>> $completion) {
    // Rows come back sorted by weekday in ascending order; an empty table yields an empty list,
    // never null.
    final String _sql = "SELECT * FROM workspace_working_hours_cache ORDER BY weekday";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfWeekday = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "weekday");
        final int _columnIndexOfIsWorking = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isWorking");
        final int _columnIndexOfStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startTime");
        final int _columnIndexOfEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endTime");
        final int _columnIndexOfBreakStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "breakStartTime");
        final int _columnIndexOfBreakEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "breakEndTime");
        final List<WorkspaceWorkingHourCache> _result = new ArrayList<WorkspaceWorkingHourCache>();
        // Each step yields one row and one new entity, appended in query order.
        while (_stmt.step()) {
          final WorkspaceWorkingHourCache _item;
          final int _tmpWeekday;
          _tmpWeekday = (int) (_stmt.getLong(_columnIndexOfWeekday));
          final boolean _tmpIsWorking;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsWorking));
          _tmpIsWorking = _tmp != 0;
          final String _tmpStartTime;
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null;
          } else {
            _tmpStartTime = _stmt.getText(_columnIndexOfStartTime);
          }
          final String _tmpEndTime;
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null;
          } else {
            _tmpEndTime = _stmt.getText(_columnIndexOfEndTime);
          }
          final String _tmpBreakStartTime;
          if (_stmt.isNull(_columnIndexOfBreakStartTime)) {
            _tmpBreakStartTime = null;
          } else {
            _tmpBreakStartTime = _stmt.getText(_columnIndexOfBreakStartTime);
          }
          final String _tmpBreakEndTime;
          if (_stmt.isNull(_columnIndexOfBreakEndTime)) {
            _tmpBreakEndTime = null;
          } else {
            _tmpBreakEndTime = _stmt.getText(_columnIndexOfBreakEndTime);
          }
          _item = new WorkspaceWorkingHourCache(_tmpWeekday,_tmpIsWorking,_tmpStartTime,_tmpEndTime,_tmpBreakStartTime,_tmpBreakEndTime);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object clearDays(final Continuation<? super Unit> $completion) {
    // There is no WHERE clause, so every working-hours row is removed while the settings table is
    // left untouched.
    final String _sql = "DELETE FROM workspace_working_hours_cache";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step runs the DELETE; it produces no rows to iterate.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column maps directly to int, boolean or String without a type converter.
    return Collections.emptyList();
  }
}
