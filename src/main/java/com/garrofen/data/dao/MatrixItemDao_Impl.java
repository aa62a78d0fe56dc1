/*
 * Stores and reads matrix line items through Room on a shared RoomDatabase. Writes go through one
 * insert adapter that replaces conflicting rows. Each read keeps only the newest row, meaning the
 * one with the largest itemId, for each panelName and sizeLabel pair. So saving a pair again under
 * a new itemId adds a row that hides the older one rather than editing it. The observable query
 * and the one-shot queries map columns to MatrixLineItem the same way, and deletes remove rows
 * outright, which can bring an older hidden row back into view.
 */
package com.garrofen.data.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.entity.MatrixLineItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MatrixItemDao_Impl implements MatrixItemDao {
  // Database that every query and write here runs against; the insert adapter and all statements
  // get their connections from it through DBUtil and FlowUtil.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insertAll; it holds the insert SQL and the binding
  // of each MatrixLineItem to its placeholders.
  private final EntityInsertAdapter<MatrixLineItem> __insertAdapterOfMatrixLineItem;

  public MatrixItemDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMatrixLineItem = new EntityInsertAdapter<MatrixLineItem>() {
      @Override
      protected String createQuery() {
        // The eight placeholders follow the column list, and bind fills them in that order.
        // nullif(?, 0) turns an itemId of 0 into NULL, so when itemId is an integer primary key a
        // new item can be passed with id 0 and SQLite chooses its key. Any other id is kept as
        // given, and OR REPLACE removes a row with a clashing key before inserting.
        return "INSERT OR REPLACE INTO `matrix_items` (`itemId`,`requestId`,`panelName`,`sizeLabel`,`quantity`,`priceEach`,`totalPrice`,`coeffNote`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final MatrixLineItem entity) {
        // Index 1 feeds the nullif above, so binding 0 here is what lets the row be stored under a
        // fresh key.
        statement.bindLong(1, entity.getItemId());
        statement.bindLong(2, entity.getRequestId());
        // Null strings become SQL NULL; in the read queries all rows with a NULL panel or size
        // name fall into one shared group, since GROUP BY puts NULLs together.
        if (entity.getPanelName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPanelName());
        }
        if (entity.getSizeLabel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getSizeLabel());
        }
        // Quantity and prices are ints widened to long for binding; totalPrice is stored as given,
        // not computed here from quantity and priceEach.
        statement.bindLong(5, entity.getQuantity());
        statement.bindLong(6, entity.getPriceEach());
        statement.bindLong(7, entity.getTotalPrice());
        if (entity.getCoeffNote() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getCoeffNote());
        }
      }
    };
  }

  @Override
  public Object insertAll(final List<MatrixLineItem> items,
      final Continuation<? super Unit> $completion) {
    // The second and third arguments ask for a writable connection inside a transaction, so the
    // whole list is inserted together and a failure on any item rolls back the earlier ones. An
    // empty list runs the transaction with nothing to insert.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfMatrixLineItem.insert(_connection, items);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<MatrixLineItem>> getItemsForRequest(final long requestId) {
    // The inner query takes, within one request, the largest itemId for each panelName and
    // sizeLabel pair, and the join keeps only those rows. For rows 3 (A, M), 7 (A, M) and 5 (B, S)
    // of request 1, it returns items 5 and 7 in that order, and item 3 is hidden.
    final String _sql = "\n        SELECT m.* FROM matrix_items m\n        JOIN (\n            SELECT MAX(itemId) AS itemId\n            FROM matrix_items\n            WHERE requestId = ?\n            GROUP BY panelName, sizeLabel\n        ) latest ON latest.itemId = m.itemId\n        ORDER BY m.itemId ASC\n    ";
    // The flow reruns the query whenever matrix_items is invalidated, so any insert or delete on
    // that table emits a fresh list to collectors; the read runs without a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"matrix_items"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        // Columns are located by name once per run, before stepping; a missing column throws
        // instead of reading from the wrong index.
        final int _columnIndexOfItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfPanelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "panelName");
        final int _columnIndexOfSizeLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sizeLabel");
        final int _columnIndexOfQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quantity");
        final int _columnIndexOfPriceEach = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceEach");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfCoeffNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coeffNote");
        final List<MatrixLineItem> _result = new ArrayList<MatrixLineItem>();
        // Each step yields one row; when no row matches, the result is an empty list, never null.
        while (_stmt.step()) {
          final MatrixLineItem _item;
          final long _tmpItemId;
          _tmpItemId = _stmt.getLong(_columnIndexOfItemId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final String _tmpPanelName;
          if (_stmt.isNull(_columnIndexOfPanelName)) {
            _tmpPanelName = null;
          } else {
            _tmpPanelName = _stmt.getText(_columnIndexOfPanelName);
          }
          final String _tmpSizeLabel;
          if (_stmt.isNull(_columnIndexOfSizeLabel)) {
            _tmpSizeLabel = null;
          } else {
            _tmpSizeLabel = _stmt.getText(_columnIndexOfSizeLabel);
          }
          final int _tmpQuantity;
          // Stored values are read as long and narrowed to int, so a value outside the int range
          // would wrap.
          _tmpQuantity = (int) (_stmt.getLong(_columnIndexOfQuantity));
          final int _tmpPriceEach;
          _tmpPriceEach = (int) (_stmt.getLong(_columnIndexOfPriceEach));
          final int _tmpTotalPrice;
          _tmpTotalPrice = (int) (_stmt.getLong(_columnIndexOfTotalPrice));
          final String _tmpCoeffNote;
          if (_stmt.isNull(_columnIndexOfCoeffNote)) {
            _tmpCoeffNote = null;
          } else {
            _tmpCoeffNote = _stmt.getText(_columnIndexOfCoeffNote);
          }
          _item = new MatrixLineItem(_tmpItemId,_tmpRequestId,_tmpPanelName,_tmpSizeLabel,_tmpQuantity,_tmpPriceEach,_tmpTotalPrice,_tmpCoeffNote);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when mapping a row throws partway
        // through.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getItemsForRequestOnce(final long requestId,
      final Continuation<? super List<MatrixLineItem>> $completion) {
    final String _sql = "\n        SELECT m.* FROM matrix_items m\n        JOIN (\n            SELECT MAX(itemId) AS itemId\n            FROM matrix_items\n            WHERE requestId = ?\n            GROUP BY panelName, sizeLabel\n        ) latest ON latest.itemId = m.itemId\n        ORDER BY m.itemId ASC\n    ";
    // Same query and mapping as getItemsForRequest, but run once on a read-only connection without
    // a transaction, returning a single snapshot instead of a stream.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        final int _columnIndexOfItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfPanelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "panelName");
        final int _columnIndexOfSizeLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sizeLabel");
        final int _columnIndexOfQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quantity");
        final int _columnIndexOfPriceEach = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceEach");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfCoeffNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coeffNote");
        final List<MatrixLineItem> _result = new ArrayList<MatrixLineItem>();
        while (_stmt.step()) {
          final MatrixLineItem _item;
          final long _tmpItemId;
          _tmpItemId = _stmt.getLong(_columnIndexOfItemId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final String _tmpPanelName;
          if (_stmt.isNull(_columnIndexOfPanelName)) {
            _tmpPanelName = null;
          } else {
            _tmpPanelName = _stmt.getText(_columnIndexOfPanelName);
          }
          final String _tmpSizeLabel;
          if (_stmt.isNull(_columnIndexOfSizeLabel)) {
            _tmpSizeLabel = null;
          } else {
            _tmpSizeLabel = _stmt.getText(_columnIndexOfSizeLabel);
          }
          final int _tmpQuantity;
          _tmpQuantity = (int) (_stmt.getLong(_columnIndexOfQuantity));
          final int _tmpPriceEach;
          _tmpPriceEach = (int) (_stmt.getLong(_columnIndexOfPriceEach));
          final int _tmpTotalPrice;
          _tmpTotalPrice = (int) (_stmt.getLong(_columnIndexOfTotalPrice));
          final String _tmpCoeffNote;
          if (_stmt.isNull(_columnIndexOfCoeffNote)) {
            _tmpCoeffNote = null;
          } else {
            _tmpCoeffNote = _stmt.getText(_columnIndexOfCoeffNote);
          }
          _item = new MatrixLineItem(_tmpItemId,_tmpRequestId,_tmpPanelName,_tmpSizeLabel,_tmpQuantity,_tmpPriceEach,_tmpTotalPrice,_tmpCoeffNote);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getAllItemsOnce(final Continuation<? super List<MatrixLineItem>> $completion) {
    // Groups by requestId as well, so each request keeps its own newest row per panelName and
    // sizeLabel pair. Ordering by requestId and then itemId keeps each request's items together.
    final String _sql = "\n        SELECT m.* FROM matrix_items m\n        JOIN (\n            SELECT MAX(itemId) AS itemId\n            FROM matrix_items\n            GROUP BY requestId, panelName, sizeLabel\n        ) latest ON latest.itemId = m.itemId\n        ORDER BY m.requestId ASC, m.itemId ASC\n    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfPanelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "panelName");
        final int _columnIndexOfSizeLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sizeLabel");
        final int _columnIndexOfQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quantity");
        final int _columnIndexOfPriceEach = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceEach");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfCoeffNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coeffNote");
        final List<MatrixLineItem> _result = new ArrayList<MatrixLineItem>();
        while (_stmt.step()) {
          final MatrixLineItem _item;
          final long _tmpItemId;
          _tmpItemId = _stmt.getLong(_columnIndexOfItemId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final String _tmpPanelName;
          if (_stmt.isNull(_columnIndexOfPanelName)) {
            _tmpPanelName = null;
          } else {
            _tmpPanelName = _stmt.getText(_columnIndexOfPanelName);
          }
          final String _tmpSizeLabel;
          if (_stmt.isNull(_columnIndexOfSizeLabel)) {
            _tmpSizeLabel = null;
          } else {
            _tmpSizeLabel = _stmt.getText(_columnIndexOfSizeLabel);
          }
          final int _tmpQuantity;
          _tmpQuantity = (int) (_stmt.getLong(_columnIndexOfQuantity));
          final int _tmpPriceEach;
          _tmpPriceEach = (int) (_stmt.getLong(_columnIndexOfPriceEach));
          final int _tmpTotalPrice;
          _tmpTotalPrice = (int) (_stmt.getLong(_columnIndexOfTotalPrice));
          final String _tmpCoeffNote;
          if (_stmt.isNull(_columnIndexOfCoeffNote)) {
            _tmpCoeffNote = null;
          } else {
            _tmpCoeffNote = _stmt.getText(_columnIndexOfCoeffNote);
          }
          _item = new MatrixLineItem(_tmpItemId,_tmpRequestId,_tmpPanelName,_tmpSizeLabel,_tmpQuantity,_tmpPriceEach,_tmpTotalPrice,_tmpCoeffNote);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteForRequest(final long requestId, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM matrix_items WHERE requestId = ?";
    // Removes every row of the request, hidden older ones included, in one write transaction; a
    // request with no rows deletes nothing and raises no error.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteById(final long itemId, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM matrix_items WHERE itemId = ?";
    // Deletes a single row by key. If that row was the newest for its pair, the row with the next
    // largest itemId for the same pair is what the read queries return from then on.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, itemId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column maps directly to a long, int or String, so no type converters are
    // needed.
    return Collections.emptyList();
  }
}
