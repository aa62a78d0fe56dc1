/*
 * Keeps a price configuration per panel, with a price for each of four sizes and an enabled flag,
 * in the matrix_price_config table through Room. Both upserts share one insert adapter whose OR
 * REPLACE overwrites a row with a clashing key, so callers save by writing the whole record rather
 * than single fields. Reads come as an observable list, a one-shot list, a lookup by panelId and a
 * row count. All of them map columns to MatrixPriceConfig the same way and turn the stored integer
 * flag back into a boolean.
 */
package com.garrofen.data.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.entity.MatrixPriceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MatrixPriceDao_Impl implements MatrixPriceDao {
  // Database against which every statement in this class runs.
  private final RoomDatabase __db;

  // Shared by upsert and upsertAll, so both write with the same SQL and bindings.
  private final EntityInsertAdapter<MatrixPriceConfig> __insertAdapterOfMatrixPriceConfig;

  public MatrixPriceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMatrixPriceConfig = new EntityInsertAdapter<MatrixPriceConfig>() {
      @Override
      protected String createQuery() {
        // Unlike the item table, panelId is bound as given with no nullif, so the caller always
        // supplies it. OR REPLACE deletes any row clashing on a unique key and inserts the new
        // one, which makes a second save of the same key overwrite the first.
        return "INSERT OR REPLACE INTO `matrix_price_config` (`panelId`,`panelName`,`groupName`,`priceS`,`priceM`,`priceL`,`priceXL`,`isEnabled`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final MatrixPriceConfig entity) {
        // A null panelId is bound as SQL NULL; getById and deleteById cannot reach such a row,
        // since panelId = NULL matches nothing.
        if (entity.getPanelId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPanelId());
        }
        if (entity.getPanelName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getPanelName());
        }
        if (entity.getGroupName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getGroupName());
        }
        // The four size prices go to placeholders 4 to 7 in S, M, L, XL order, matching the column
        // list above.
        statement.bindLong(4, entity.getPriceS());
        statement.bindLong(5, entity.getPriceM());
        statement.bindLong(6, entity.getPriceL());
        statement.bindLong(7, entity.getPriceXL());
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        final int _tmp = entity.isEnabled() ? 1 : 0;
        statement.bindLong(8, _tmp);
      }
    };
  }

  @Override
  public Object upsert(final MatrixPriceConfig config, final Continuation<? super Unit> $completion) {
    // Writes on a writable connection inside a transaction; upsert and upsertAll differ only in
    // which insert overload of the adapter they call.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfMatrixPriceConfig.insert(_connection, config);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object upsertAll(final List<MatrixPriceConfig> configs,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // All configs go in one transaction, so a failure partway leaves none of them saved; an
      // empty list saves nothing.
      __insertAdapterOfMatrixPriceConfig.insert(_connection, configs);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<MatrixPriceConfig>> getAll() {
    // Sorts by group, then by panel name within a group; in ascending order SQLite puts NULL names
    // before any text.
    final String _sql = "SELECT * FROM matrix_price_config ORDER BY groupName, panelName";
    // Emits a new list each time matrix_price_config is invalidated, so collectors see upserts and
    // deletes without asking again.
    return FlowUtil.createFlow(__db, false, new String[] {"matrix_price_config"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name before the first step; a renamed or missing
        // column throws rather than mis-mapping fields.
        final int _columnIndexOfPanelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "panelId");
        final int _columnIndexOfPanelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "panelName");
        final int _columnIndexOfGroupName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupName");
        final int _columnIndexOfPriceS = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceS");
        final int _columnIndexOfPriceM = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceM");
        final int _columnIndexOfPriceL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceL");
        final int _columnIndexOfPriceXL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceXL");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final List<MatrixPriceConfig> _result = new ArrayList<MatrixPriceConfig>();
        while (_stmt.step()) {
          final MatrixPriceConfig _item;
          final String _tmpPanelId;
          if (_stmt.isNull(_columnIndexOfPanelId)) {
            _tmpPanelId = null;
          } else {
            _tmpPanelId = _stmt.getText(_columnIndexOfPanelId);
          }
          final String _tmpPanelName;
          if (_stmt.isNull(_columnIndexOfPanelName)) {
            _tmpPanelName = null;
          } else {
            _tmpPanelName = _stmt.getText(_columnIndexOfPanelName);
          }
          final String _tmpGroupName;
          if (_stmt.isNull(_columnIndexOfGroupName)) {
            _tmpGroupName = null;
          } else {
            _tmpGroupName = _stmt.getText(_columnIndexOfGroupName);
          }
          final int _tmpPriceS;
          // Prices are read as long and narrowed to int, mirroring how they were bound.
          _tmpPriceS = (int) (_stmt.getLong(_columnIndexOfPriceS));
          final int _tmpPriceM;
          _tmpPriceM = (int) (_stmt.getLong(_columnIndexOfPriceM));
          final int _tmpPriceL;
          _tmpPriceL = (int) (_stmt.getLong(_columnIndexOfPriceL));
          final int _tmpPriceXL;
          _tmpPriceXL = (int) (_stmt.getLong(_columnIndexOfPriceXL));
          final boolean _tmpIsEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          // Any nonzero stored value reads as enabled, not only 1.
          _tmpIsEnabled = _tmp != 0;
          _item = new MatrixPriceConfig(_tmpPanelId,_tmpPanelName,_tmpGroupName,_tmpPriceS,_tmpPriceM,_tmpPriceL,_tmpPriceXL,_tmpIsEnabled);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when mapping throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getById(final String id, final Continuation<? super MatrixPriceConfig> $completion) {
    final String _sql = "SELECT * FROM matrix_price_config WHERE panelId = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null id is bound as NULL, and since panelId = NULL is never true in SQL, the lookup
        // then finds nothing and returns null.
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final int _columnIndexOfPanelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "panelId");
        final int _columnIndexOfPanelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "panelName");
        final int _columnIndexOfGroupName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupName");
        final int _columnIndexOfPriceS = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceS");
        final int _columnIndexOfPriceM = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceM");
        final int _columnIndexOfPriceL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceL");
        final int _columnIndexOfPriceXL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceXL");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final MatrixPriceConfig _result;
        // Only the first row is read; when no row matches, the result is null rather than an
        // exception.
        if (_stmt.step()) {
          final String _tmpPanelId;
          if (_stmt.isNull(_columnIndexOfPanelId)) {
            _tmpPanelId = null;
          } else {
            _tmpPanelId = _stmt.getText(_columnIndexOfPanelId);
          }
          final String _tmpPanelName;
          if (_stmt.isNull(_columnIndexOfPanelName)) {
            _tmpPanelName = null;
          } else {
            _tmpPanelName = _stmt.getText(_columnIndexOfPanelName);
          }
          final String _tmpGroupName;
          if (_stmt.isNull(_columnIndexOfGroupName)) {
            _tmpGroupName = null;
          } else {
            _tmpGroupName = _stmt.getText(_columnIndexOfGroupName);
          }
          final int _tmpPriceS;
          _tmpPriceS = (int) (_stmt.getLong(_columnIndexOfPriceS));
          final int _tmpPriceM;
          _tmpPriceM = (int) (_stmt.getLong(_columnIndexOfPriceM));
          final int _tmpPriceL;
          _tmpPriceL = (int) (_stmt.getLong(_columnIndexOfPriceL));
          final int _tmpPriceXL;
          _tmpPriceXL = (int) (_stmt.getLong(_columnIndexOfPriceXL));
          final boolean _tmpIsEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          _tmpIsEnabled = _tmp != 0;
          _result = new MatrixPriceConfig(_tmpPanelId,_tmpPanelName,_tmpGroupName,_tmpPriceS,_tmpPriceM,_tmpPriceL,_tmpPriceXL,_tmpIsEnabled);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    // COUNT(*) returns exactly one row even for an empty table, so the value is the number of
    // stored configs, 0 when there are none.
    final String _sql = "SELECT COUNT(*) FROM matrix_price_config";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getAllOnce(final Continuation<? super List<MatrixPriceConfig>> $completion) {
    final String _sql = "SELECT * FROM matrix_price_config ORDER BY groupName, panelName";
    // One-shot version of getAll, with the same order and mapping, read once on a read-only
    // connection without a transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfPanelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "panelId");
        final int _columnIndexOfPanelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "panelName");
        final int _columnIndexOfGroupName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupName");
        final int _columnIndexOfPriceS = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceS");
        final int _columnIndexOfPriceM = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceM");
        final int _columnIndexOfPriceL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceL");
        final int _columnIndexOfPriceXL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceXL");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final List<MatrixPriceConfig> _result = new ArrayList<MatrixPriceConfig>();
        while (_stmt.step()) {
          final MatrixPriceConfig _item;
          final String _tmpPanelId;
          if (_stmt.isNull(_columnIndexOfPanelId)) {
            _tmpPanelId = null;
          } else {
            _tmpPanelId = _stmt.getText(_columnIndexOfPanelId);
          }
          final String _tmpPanelName;
          if (_stmt.isNull(_columnIndexOfPanelName)) {
            _tmpPanelName = null;
          } else {
            _tmpPanelName = _stmt.getText(_columnIndexOfPanelName);
          }
          final String _tmpGroupName;
          if (_stmt.isNull(_columnIndexOfGroupName)) {
            _tmpGroupName = null;
          } else {
            _tmpGroupName = _stmt.getText(_columnIndexOfGroupName);
          }
          final int _tmpPriceS;
          _tmpPriceS = (int) (_stmt.getLong(_columnIndexOfPriceS));
          final int _tmpPriceM;
          _tmpPriceM = (int) (_stmt.getLong(_columnIndexOfPriceM));
          final int _tmpPriceL;
          _tmpPriceL = (int) (_stmt.getLong(_columnIndexOfPriceL));
          final int _tmpPriceXL;
          _tmpPriceXL = (int) (_stmt.getLong(_columnIndexOfPriceXL));
          final boolean _tmpIsEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          _tmpIsEnabled = _tmp != 0;
          _item = new MatrixPriceConfig(_tmpPanelId,_tmpPanelName,_tmpGroupName,_tmpPriceS,_tmpPriceM,_tmpPriceL,_tmpPriceXL,_tmpIsEnabled);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM matrix_price_config WHERE panelId = ?";
    // Deletes the config for one panel in a write transaction; an id that matches no row, or a
    // null id, deletes nothing.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM matrix_price_config";
    // Clears the whole table in one transaction; collectors of getAll then receive an empty list.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every field binds directly as text or integer, and the boolean is converted
    // inline to and from 0 or 1.
    return Collections.emptyList();
  }
}
