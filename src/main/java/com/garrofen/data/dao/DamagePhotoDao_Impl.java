/*
 * Stores and reads damage photo rows in the `damage_photos` SQLite table through Room, for the
 * `DamagePhotoDao` interface. The constructor builds two reusable adapters over the shared `__db`:
 * an insert-or-replace writer for whole entities and a delete-by-`photoId` remover. The other
 * methods prepare one-off SQL statements instead. Each suspending method runs its work in
 * `DBUtil.performSuspending`, with reads flagged read-only and writes run in a transaction, while
 * `getPhotosByRequest` returns a Flow that queries again when the table changes. Rows move between
 * queries through two columns: `serverPhotoId` 0 marks a photo with no server id, and
 * `pendingDelete` 1 hides a row from the per-request reads while keeping it for
 * `getPendingDeletes`.
 */
package com.garrofen.data.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.entity.DamagePhoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings("unchecked")
public final class DamagePhotoDao_Impl implements DamagePhotoDao {
  /**
   * Database handle shared by both adapters and by every query, so all reads and writes go through
   * the same Room instance and its change tracking.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by `upsert`, `upsertAll` and `insertPhoto`, so all
   * three share the same SQL and the same binding of entity fields.
   */
  private final EntityInsertAdapter<DamagePhoto> __insertAdapterOfDamagePhoto;

  /**
   * Used only by `deletePhoto`; it matches on the key alone, so the other fields of the passed
   * entity play no part in the delete.
   */
  private final EntityDeleteOrUpdateAdapter<DamagePhoto> __deleteAdapterOfDamagePhoto;

  public DamagePhotoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfDamagePhoto = new EntityInsertAdapter<DamagePhoto>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list fixes bind positions 1 to 8, which `bind` below must follow in the same
        // order. `nullif(?, 0)` turns a `photoId` of 0 into NULL, so a new entity with id 0 gets
        // its key from the table rather than being stored as key 0. `OR REPLACE` makes SQLite
        // delete any row whose unique key conflicts before inserting, so writing an entity with an
        // existing id overwrites that row.
        return "INSERT OR REPLACE INTO `damage_photos` (`photoId`,`requestId`,`photoUri`,`serverPhotoId`,`serverUrl`,`pendingDelete`,`workItemClientUid`,`photoStage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DamagePhoto entity) {
        // Worked case: `photoId` 0 binds 0, which `nullif` makes NULL, so the row gets a fresh
        // key. `photoId` 42 binds 42, and an existing row 42 is replaced by the new values.
        statement.bindLong(1, entity.getPhotoId());
        statement.bindLong(2, entity.getRequestId());
        // Nullable text fields bind SQL NULL rather than text, and the read paths map NULL back to
        // a Java null.
        if (entity.getPhotoUri() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPhotoUri());
        }
        statement.bindLong(4, entity.getServerPhotoId());
        if (entity.getServerUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getServerUrl());
        }
        // The boolean is stored as 1 or 0. The queries compare against these exact values
        // (`pendingDelete = 0` / `= 1`), and the readers treat any non-zero value as true.
        final int _tmp = entity.getPendingDelete() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getWorkItemClientUid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getWorkItemClientUid());
        }
        if (entity.getPhotoStage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getPhotoStage());
        }
      }
    };
    this.__deleteAdapterOfDamagePhoto = new EntityDeleteOrUpdateAdapter<DamagePhoto>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches one row by key; if no row has that `photoId`, the statement changes nothing and
        // raises no error.
        return "DELETE FROM `damage_photos` WHERE `photoId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DamagePhoto entity) {
        statement.bindLong(1, entity.getPhotoId());
      }
    };
  }

  @Override
  public Object upsert(final DamagePhoto photo, final Continuation<? super Unit> $completion) {
    // Rejects a null entity up front, before any database work or transaction starts.
    if (photo == null) throw new NullPointerException();
    // The flags are read-only false and in-transaction true, so the write runs inside a
    // transaction and Room can notify observers of `damage_photos`, such as the Flow from
    // `getPhotosByRequest`.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfDamagePhoto.insert(_connection, photo);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object upsertAll(final List<DamagePhoto> photos,
      final Continuation<? super Unit> $completion) {
    if (photos == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Every element of the list is written inside this single transaction, so an exception
      // partway through rolls back the earlier rows of the call. An empty list writes nothing.
      __insertAdapterOfDamagePhoto.insert(_connection, photos);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertPhoto(final DamagePhoto photo, final Continuation<? super Long> $completion) {
    if (photo == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Returns the rowid of the inserted row. For an entity with `photoId` 0 this is the key
      // SQLite assigned; for a replaced row it is the id that was passed in.
      final long _result = __insertAdapterOfDamagePhoto.insertAndReturnId(_connection, photo);
      return _result;
    }, $completion);
  }

  @Override
  public Object deletePhoto(final DamagePhoto photo, final Continuation<? super Unit> $completion) {
    if (photo == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The count of deleted rows returned by the adapter is dropped, so a caller cannot tell
      // whether a row was actually removed.
      __deleteAdapterOfDamagePhoto.handle(_connection, photo);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<DamagePhoto>> getPhotosByRequest(final long requestId) {
    // Leaves out rows flagged `pendingDelete`, so a photo disappears from this list as soon as
    // `markPendingDelete` runs, even though the row still exists.
    final String _sql = "SELECT * FROM damage_photos WHERE requestId = ? AND pendingDelete = 0";
    // Listing `damage_photos` as the observed table makes the Flow run the query again after
    // writes to that table. For example, `markUploaded` on one of the request's photos leads to a
    // new list with its server id filled in. The `false` flag means the query is not wrapped in a
    // transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"damage_photos"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        // Column positions are looked up by name once per query run, before the row loop. A
        // missing column throws here instead of returning misread data, and the loop reuses the
        // same indexes for every row.
        final int _columnIndexOfPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfPhotoUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoUri");
        final int _columnIndexOfServerPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverPhotoId");
        final int _columnIndexOfServerUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverUrl");
        final int _columnIndexOfPendingDelete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pendingDelete");
        final int _columnIndexOfWorkItemClientUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workItemClientUid");
        final int _columnIndexOfPhotoStage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoStage");
        final List<DamagePhoto> _result = new ArrayList<DamagePhoto>();
        // Each `step()` advances one row and returns false after the last one, so a request with
        // no photos yields an empty list, never null.
        while (_stmt.step()) {
          final DamagePhoto _item;
          final long _tmpPhotoId;
          _tmpPhotoId = _stmt.getLong(_columnIndexOfPhotoId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final String _tmpPhotoUri;
          // Checks `isNull` before reading, because the text columns can hold NULL and should come
          // back as a Java null.
          if (_stmt.isNull(_columnIndexOfPhotoUri)) {
            _tmpPhotoUri = null;
          } else {
            _tmpPhotoUri = _stmt.getText(_columnIndexOfPhotoUri);
          }
          final long _tmpServerPhotoId;
          _tmpServerPhotoId = _stmt.getLong(_columnIndexOfServerPhotoId);
          final String _tmpServerUrl;
          if (_stmt.isNull(_columnIndexOfServerUrl)) {
            _tmpServerUrl = null;
          } else {
            _tmpServerUrl = _stmt.getText(_columnIndexOfServerUrl);
          }
          final boolean _tmpPendingDelete;
          final int _tmp;
          // Reads the stored integer and treats any non-zero value as true, matching the 1/0
          // written by the insert adapter and by `markPendingDelete`.
          _tmp = (int) (_stmt.getLong(_columnIndexOfPendingDelete));
          _tmpPendingDelete = _tmp != 0;
          final String _tmpWorkItemClientUid;
          if (_stmt.isNull(_columnIndexOfWorkItemClientUid)) {
            _tmpWorkItemClientUid = null;
          } else {
            _tmpWorkItemClientUid = _stmt.getText(_columnIndexOfWorkItemClientUid);
          }
          final String _tmpPhotoStage;
          if (_stmt.isNull(_columnIndexOfPhotoStage)) {
            _tmpPhotoStage = null;
          } else {
            _tmpPhotoStage = _stmt.getText(_columnIndexOfPhotoStage);
          }
          // The constructor arguments follow the same field order as the insert column list: id,
          // request, local URI, server id, server URL, delete flag, work item uid, stage.
          _item = new DamagePhoto(_tmpPhotoId,_tmpRequestId,_tmpPhotoUri,_tmpServerPhotoId,_tmpServerUrl,_tmpPendingDelete,_tmpWorkItemClientUid,_tmpPhotoStage);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closes the statement in `finally`, so it is released even when a column lookup or the
        // row mapping throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getPhotosByRequestOnce(final long requestId,
      final Continuation<? super List<DamagePhoto>> $completion) {
    final String _sql = "SELECT * FROM damage_photos WHERE requestId = ? AND pendingDelete = 0";
    // Runs the same query as `getPhotosByRequest`, but once and without observation. The flags are
    // read-only true and in-transaction false.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        final int _columnIndexOfPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfPhotoUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoUri");
        final int _columnIndexOfServerPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverPhotoId");
        final int _columnIndexOfServerUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverUrl");
        final int _columnIndexOfPendingDelete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pendingDelete");
        final int _columnIndexOfWorkItemClientUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workItemClientUid");
        final int _columnIndexOfPhotoStage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoStage");
        final List<DamagePhoto> _result = new ArrayList<DamagePhoto>();
        while (_stmt.step()) {
          final DamagePhoto _item;
          final long _tmpPhotoId;
          _tmpPhotoId = _stmt.getLong(_columnIndexOfPhotoId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final String _tmpPhotoUri;
          if (_stmt.isNull(_columnIndexOfPhotoUri)) {
            _tmpPhotoUri = null;
          } else {
            _tmpPhotoUri = _stmt.getText(_columnIndexOfPhotoUri);
          }
          final long _tmpServerPhotoId;
          _tmpServerPhotoId = _stmt.getLong(_columnIndexOfServerPhotoId);
          final String _tmpServerUrl;
          if (_stmt.isNull(_columnIndexOfServerUrl)) {
            _tmpServerUrl = null;
          } else {
            _tmpServerUrl = _stmt.getText(_columnIndexOfServerUrl);
          }
          final boolean _tmpPendingDelete;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPendingDelete));
          _tmpPendingDelete = _tmp != 0;
          final String _tmpWorkItemClientUid;
          if (_stmt.isNull(_columnIndexOfWorkItemClientUid)) {
            _tmpWorkItemClientUid = null;
          } else {
            _tmpWorkItemClientUid = _stmt.getText(_columnIndexOfWorkItemClientUid);
          }
          final String _tmpPhotoStage;
          if (_stmt.isNull(_columnIndexOfPhotoStage)) {
            _tmpPhotoStage = null;
          } else {
            _tmpPhotoStage = _stmt.getText(_columnIndexOfPhotoStage);
          }
          _item = new DamagePhoto(_tmpPhotoId,_tmpRequestId,_tmpPhotoUri,_tmpServerPhotoId,_tmpServerUrl,_tmpPendingDelete,_tmpWorkItemClientUid,_tmpPhotoStage);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getPendingUpload(final Continuation<? super List<DamagePhoto>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM damage_photos\n"
            + "        WHERE serverPhotoId = 0\n"
            + "          AND pendingDelete = 0\n"
            + "          AND photoUri NOT LIKE 'http://%'\n"
            + "          AND photoUri NOT LIKE 'https://%'\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfPhotoUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoUri");
        final int _columnIndexOfServerPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverPhotoId");
        final int _columnIndexOfServerUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverUrl");
        final int _columnIndexOfPendingDelete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pendingDelete");
        final int _columnIndexOfWorkItemClientUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workItemClientUid");
        final int _columnIndexOfPhotoStage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoStage");
        final List<DamagePhoto> _result = new ArrayList<DamagePhoto>();
        while (_stmt.step()) {
          final DamagePhoto _item;
          final long _tmpPhotoId;
          _tmpPhotoId = _stmt.getLong(_columnIndexOfPhotoId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final String _tmpPhotoUri;
          if (_stmt.isNull(_columnIndexOfPhotoUri)) {
            _tmpPhotoUri = null;
          } else {
            _tmpPhotoUri = _stmt.getText(_columnIndexOfPhotoUri);
          }
          final long _tmpServerPhotoId;
          _tmpServerPhotoId = _stmt.getLong(_columnIndexOfServerPhotoId);
          final String _tmpServerUrl;
          if (_stmt.isNull(_columnIndexOfServerUrl)) {
            _tmpServerUrl = null;
          } else {
            _tmpServerUrl = _stmt.getText(_columnIndexOfServerUrl);
          }
          final boolean _tmpPendingDelete;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPendingDelete));
          _tmpPendingDelete = _tmp != 0;
          final String _tmpWorkItemClientUid;
          if (_stmt.isNull(_columnIndexOfWorkItemClientUid)) {
            _tmpWorkItemClientUid = null;
          } else {
            _tmpWorkItemClientUid = _stmt.getText(_columnIndexOfWorkItemClientUid);
          }
          final String _tmpPhotoStage;
          if (_stmt.isNull(_columnIndexOfPhotoStage)) {
            _tmpPhotoStage = null;
          } else {
            _tmpPhotoStage = _stmt.getText(_columnIndexOfPhotoStage);
          }
          _item = new DamagePhoto(_tmpPhotoId,_tmpRequestId,_tmpPhotoUri,_tmpServerPhotoId,_tmpServerUrl,_tmpPendingDelete,_tmpWorkItemClientUid,_tmpPhotoStage);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getServerPhotosForRequest(final long requestId,
      final Continuation<? super List<DamagePhoto>> $completion) {
    // Unlike `getPhotosByRequestOnce`, there is no `pendingDelete` filter, so rows already flagged
    // for deletion are included in the result.
    final String _sql = "SELECT * FROM damage_photos WHERE requestId = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        final int _columnIndexOfPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfPhotoUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoUri");
        final int _columnIndexOfServerPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverPhotoId");
        final int _columnIndexOfServerUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverUrl");
        final int _columnIndexOfPendingDelete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pendingDelete");
        final int _columnIndexOfWorkItemClientUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workItemClientUid");
        final int _columnIndexOfPhotoStage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoStage");
        final List<DamagePhoto> _result = new ArrayList<DamagePhoto>();
        while (_stmt.step()) {
          final DamagePhoto _item;
          final long _tmpPhotoId;
          _tmpPhotoId = _stmt.getLong(_columnIndexOfPhotoId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final String _tmpPhotoUri;
          if (_stmt.isNull(_columnIndexOfPhotoUri)) {
            _tmpPhotoUri = null;
          } else {
            _tmpPhotoUri = _stmt.getText(_columnIndexOfPhotoUri);
          }
          final long _tmpServerPhotoId;
          _tmpServerPhotoId = _stmt.getLong(_columnIndexOfServerPhotoId);
          final String _tmpServerUrl;
          if (_stmt.isNull(_columnIndexOfServerUrl)) {
            _tmpServerUrl = null;
          } else {
            _tmpServerUrl = _stmt.getText(_columnIndexOfServerUrl);
          }
          final boolean _tmpPendingDelete;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPendingDelete));
          _tmpPendingDelete = _tmp != 0;
          final String _tmpWorkItemClientUid;
          if (_stmt.isNull(_columnIndexOfWorkItemClientUid)) {
            _tmpWorkItemClientUid = null;
          } else {
            _tmpWorkItemClientUid = _stmt.getText(_columnIndexOfWorkItemClientUid);
          }
          final String _tmpPhotoStage;
          if (_stmt.isNull(_columnIndexOfPhotoStage)) {
            _tmpPhotoStage = null;
          } else {
            _tmpPhotoStage = _stmt.getText(_columnIndexOfPhotoStage);
          }
          _item = new DamagePhoto(_tmpPhotoId,_tmpRequestId,_tmpPhotoUri,_tmpServerPhotoId,_tmpServerUrl,_tmpPendingDelete,_tmpWorkItemClientUid,_tmpPhotoStage);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getAllPhotosOnce(final Continuation<? super List<DamagePhoto>> $completion) {
    // Returns every row in the table, flagged or not, ordered by key, so the sequence is stable
    // across calls while the table is unchanged.
    final String _sql = "SELECT * FROM damage_photos ORDER BY photoId ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfPhotoUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoUri");
        final int _columnIndexOfServerPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverPhotoId");
        final int _columnIndexOfServerUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverUrl");
        final int _columnIndexOfPendingDelete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pendingDelete");
        final int _columnIndexOfWorkItemClientUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workItemClientUid");
        final int _columnIndexOfPhotoStage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoStage");
        final List<DamagePhoto> _result = new ArrayList<DamagePhoto>();
        while (_stmt.step()) {
          final DamagePhoto _item;
          final long _tmpPhotoId;
          _tmpPhotoId = _stmt.getLong(_columnIndexOfPhotoId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final String _tmpPhotoUri;
          if (_stmt.isNull(_columnIndexOfPhotoUri)) {
            _tmpPhotoUri = null;
          } else {
            _tmpPhotoUri = _stmt.getText(_columnIndexOfPhotoUri);
          }
          final long _tmpServerPhotoId;
          _tmpServerPhotoId = _stmt.getLong(_columnIndexOfServerPhotoId);
          final String _tmpServerUrl;
          if (_stmt.isNull(_columnIndexOfServerUrl)) {
            _tmpServerUrl = null;
          } else {
            _tmpServerUrl = _stmt.getText(_columnIndexOfServerUrl);
          }
          final boolean _tmpPendingDelete;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPendingDelete));
          _tmpPendingDelete = _tmp != 0;
          final String _tmpWorkItemClientUid;
          if (_stmt.isNull(_columnIndexOfWorkItemClientUid)) {
            _tmpWorkItemClientUid = null;
          } else {
            _tmpWorkItemClientUid = _stmt.getText(_columnIndexOfWorkItemClientUid);
          }
          final String _tmpPhotoStage;
          if (_stmt.isNull(_columnIndexOfPhotoStage)) {
            _tmpPhotoStage = null;
          } else {
            _tmpPhotoStage = _stmt.getText(_columnIndexOfPhotoStage);
          }
          _item = new DamagePhoto(_tmpPhotoId,_tmpRequestId,_tmpPhotoUri,_tmpServerPhotoId,_tmpServerUrl,_tmpPendingDelete,_tmpWorkItemClientUid,_tmpPhotoStage);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getPendingDeletes(final Continuation<? super List<DamagePhoto>> $completion) {
    // Returns only flagged rows that carry a non-zero server id. A flagged row that still has
    // `serverPhotoId` 0 is not returned here and stays in the table until something deletes it,
    // for example `hardDeleteById` or `deleteAllPhotosForRequest`.
    final String _sql = "SELECT * FROM damage_photos WHERE pendingDelete = 1 AND serverPhotoId != 0";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfPhotoUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoUri");
        final int _columnIndexOfServerPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverPhotoId");
        final int _columnIndexOfServerUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverUrl");
        final int _columnIndexOfPendingDelete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pendingDelete");
        final int _columnIndexOfWorkItemClientUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workItemClientUid");
        final int _columnIndexOfPhotoStage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoStage");
        final List<DamagePhoto> _result = new ArrayList<DamagePhoto>();
        while (_stmt.step()) {
          final DamagePhoto _item;
          final long _tmpPhotoId;
          _tmpPhotoId = _stmt.getLong(_columnIndexOfPhotoId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final String _tmpPhotoUri;
          if (_stmt.isNull(_columnIndexOfPhotoUri)) {
            _tmpPhotoUri = null;
          } else {
            _tmpPhotoUri = _stmt.getText(_columnIndexOfPhotoUri);
          }
          final long _tmpServerPhotoId;
          _tmpServerPhotoId = _stmt.getLong(_columnIndexOfServerPhotoId);
          final String _tmpServerUrl;
          if (_stmt.isNull(_columnIndexOfServerUrl)) {
            _tmpServerUrl = null;
          } else {
            _tmpServerUrl = _stmt.getText(_columnIndexOfServerUrl);
          }
          final boolean _tmpPendingDelete;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPendingDelete));
          _tmpPendingDelete = _tmp != 0;
          final String _tmpWorkItemClientUid;
          if (_stmt.isNull(_columnIndexOfWorkItemClientUid)) {
            _tmpWorkItemClientUid = null;
          } else {
            _tmpWorkItemClientUid = _stmt.getText(_columnIndexOfWorkItemClientUid);
          }
          final String _tmpPhotoStage;
          if (_stmt.isNull(_columnIndexOfPhotoStage)) {
            _tmpPhotoStage = null;
          } else {
            _tmpPhotoStage = _stmt.getText(_columnIndexOfPhotoStage);
          }
          _item = new DamagePhoto(_tmpPhotoId,_tmpRequestId,_tmpPhotoUri,_tmpServerPhotoId,_tmpServerUrl,_tmpPendingDelete,_tmpWorkItemClientUid,_tmpPhotoStage);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object markUploaded(final long id, final long serverId, final String url,
      final Continuation<? super Unit> $completion) {
    // Sets the server id and URL on one row by key. Once `serverPhotoId` is non-zero, the row no
    // longer appears in `getPendingUpload`. An id with no matching row updates nothing and raises
    // no error.
    final String _sql = "UPDATE damage_photos SET serverPhotoId = ?, serverUrl = ? WHERE photoId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Bind positions follow the placeholders in the SQL text: 1 is the server id, 2 the URL
        // (NULL when `url` is null), and 3 the local key in the WHERE clause.
        _stmt.bindLong(_argIndex, serverId);
        _argIndex = 2;
        if (url == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, url);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        // One `step()` runs the UPDATE to completion. No row is returned, and the number of
        // changed rows is not reported.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteAllPhotosForRequest(final long requestId,
      final Continuation<? super Unit> $completion) {
    // Removes every row of the request in one statement, including rows flagged `pendingDelete`
    // and rows that have a server id, so none of them will appear in `getPendingDeletes`
    // afterwards.
    final String _sql = "DELETE FROM damage_photos WHERE requestId = ?";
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
  public Object markPendingDelete(final long id, final Continuation<? super Unit> $completion) {
    // Soft delete: the row stays in the table, but the per-request reads and `getPendingUpload`
    // stop returning it. If the row has a non-zero `serverPhotoId`, `getPendingDeletes` returns
    // it.
    final String _sql = "UPDATE damage_photos SET pendingDelete = 1 WHERE photoId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object hardDeleteById(final long id, final Continuation<? super Unit> $completion) {
    // Removes the row by key whatever its flags or server id. Unlike `deletePhoto`, it needs only
    // the id, not a whole entity.
    final String _sql = "DELETE FROM damage_photos WHERE photoId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
