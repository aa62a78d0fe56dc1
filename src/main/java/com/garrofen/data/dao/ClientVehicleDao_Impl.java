/*
 * Stores and reads vehicle rows in the client_vehicles table of a Room database, mapping each of
 * the 18 columns to and from a ClientVehicle. Whole-entity writes go through two adapters built
 * once in the constructor: INSERT OR REPLACE for insert and upsertAll, and UPDATE OR ABORT keyed
 * on vehicleId for update. Flag changes (isPrimary, needsSync, isDeleted) and deletes run as
 * single SQL statements. Reads prepare a SELECT, resolve column positions by name, step through
 * the rows and rebuild each entity field by field. Rows are soft-deleted through isDeleted,
 * queries treat serverId 0 as a row with no server counterpart, and clearPrimary must run before
 * setPrimary when a client's primary vehicle changes.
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

import com.garrofen.data.entity.ClientVehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements ClientVehicleDao over a single RoomDatabase. Its only fields are final and set in the
 * constructor, so each call's outcome depends only on its arguments and the current table
 * contents, not on earlier calls to this object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClientVehicleDao_Impl implements ClientVehicleDao {
  // Every method hands this database to DBUtil or FlowUtil to get a connection, and
  // observeByClient's flow watches it for changes to client_vehicles.
  private final RoomDatabase __db;

  // Shared by insert and upsertAll. Because its statement is INSERT OR REPLACE, both methods can
  // overwrite an existing row that has the same vehicleId instead of failing on the conflict.
  private final EntityInsertAdapter<ClientVehicle> __insertAdapterOfClientVehicle;

  // Used only by update. It binds the whole entity and finds the target row by the entity's
  // vehicleId, so an entity whose vehicleId matches no row leaves the table unchanged.
  private final EntityDeleteOrUpdateAdapter<ClientVehicle> __updateAdapterOfClientVehicle;

  // Builds both adapters eagerly; the database is not touched until one of the methods below runs.
  public ClientVehicleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Each adapter pairs a createQuery SQL text with a bind method that fills its placeholders
    // from one entity. Adding a column means editing both in step, because the placeholder count
    // and the bind slots must agree.
    this.__insertAdapterOfClientVehicle = new EntityInsertAdapter<ClientVehicle>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif(?, 0) writes NULL in place of a vehicleId of 0, so an entity without an id yet
        // gets a key picked by SQLite when vehicleId is the integer primary key. A non-zero
        // vehicleId is written as given and replaces any row that already holds it. For example,
        // vehicleId 0 becomes the next free rowid, while vehicleId 9 overwrites row 9.
        return "INSERT OR REPLACE INTO `client_vehicles` (`vehicleId`,`clientId`,`serverId`,`catalogEntryId`,`makeName`,`modelName`,`vehicleYear`,`bodyType`,`displayName`,`registrationPlate`,`vin`,`color`,`isPrimary`,`isManual`,`needsSync`,`isDeleted`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Runs once per entity written. It fills slots 1 to 18 in the same order as the column list
      // above.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ClientVehicle entity) {
        // Slot 1 is the argument of nullif, so the raw vehicleId, including 0, is bound here and
        // the SQL decides whether it becomes NULL. Slots 2 and 3 bind clientId and serverId
        // directly because they are never null.
        statement.bindLong(1, entity.getVehicleId());
        statement.bindLong(2, entity.getClientId());
        statement.bindLong(3, entity.getServerId());
        // Each nullable column binds SQL NULL when its getter returns null. A missing catalog
        // entry, name, year, plate or timestamp is therefore stored as NULL, not as 0 or an empty
        // string, and the readers below turn it back into null.
        if (entity.getCatalogEntryId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getCatalogEntryId());
        }
        if (entity.getMakeName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getMakeName());
        }
        if (entity.getModelName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getModelName());
        }
        if (entity.getVehicleYear() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getVehicleYear());
        }
        if (entity.getBodyType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getBodyType());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getDisplayName());
        }
        if (entity.getRegistrationPlate() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getRegistrationPlate());
        }
        if (entity.getVin() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getVin());
        }
        if (entity.getColor() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getColor());
        }
        // The four flags are stored as the integers 1 and 0. The queries in this class filter with
        // isDeleted=0, needsSync=0, needsSync=1 and isDeleted=1, and those filters rely on exactly
        // these two values.
        final int _tmp = entity.isPrimary() ? 1 : 0;
        statement.bindLong(13, _tmp);
        final int _tmp_1 = entity.isManual() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
        final int _tmp_2 = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(15, _tmp_2);
        final int _tmp_3 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        // createdAt and updatedAt are bound as text. The list queries sort by updatedAt as text,
        // so their order follows plain string comparison of whatever format the entity carries.
        if (entity.getCreatedAt() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getCreatedAt());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getUpdatedAt());
        }
      }
    };
    // The update adapter binds the same eighteen fields as the insert adapter, plus one more slot
    // for the WHERE key.
    this.__updateAdapterOfClientVehicle = new EntityDeleteOrUpdateAdapter<ClientVehicle>() {
      @Override
      protected @NonNull String createQuery() {
        // OR ABORT makes a constraint violation undo this statement and fail the call. vehicleId
        // appears both in SET and in WHERE; the SET copy writes back the same value, because slots
        // 1 and 19 both bind getVehicleId().
        return "UPDATE OR ABORT `client_vehicles` SET `vehicleId` = ?,`clientId` = ?,`serverId` = ?,`catalogEntryId` = ?,`makeName` = ?,`modelName` = ?,`vehicleYear` = ?,`bodyType` = ?,`displayName` = ?,`registrationPlate` = ?,`vin` = ?,`color` = ?,`isPrimary` = ?,`isManual` = ?,`needsSync` = ?,`isDeleted` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `vehicleId` = ?";
      }

      // Unlike the insert binding, slot 1 gets no nullif treatment here, so an entity with
      // vehicleId 0 targets the row whose key is 0.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ClientVehicle entity) {
        statement.bindLong(1, entity.getVehicleId());
        statement.bindLong(2, entity.getClientId());
        statement.bindLong(3, entity.getServerId());
        if (entity.getCatalogEntryId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getCatalogEntryId());
        }
        if (entity.getMakeName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getMakeName());
        }
        if (entity.getModelName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getModelName());
        }
        if (entity.getVehicleYear() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getVehicleYear());
        }
        if (entity.getBodyType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getBodyType());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getDisplayName());
        }
        if (entity.getRegistrationPlate() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getRegistrationPlate());
        }
        if (entity.getVin() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getVin());
        }
        if (entity.getColor() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getColor());
        }
        final int _tmp = entity.isPrimary() ? 1 : 0;
        statement.bindLong(13, _tmp);
        final int _tmp_1 = entity.isManual() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
        final int _tmp_2 = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(15, _tmp_2);
        final int _tmp_3 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        if (entity.getCreatedAt() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getCreatedAt());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getUpdatedAt());
        }
        // Slot 19 feeds the WHERE clause. It must stay the entity's own vehicleId, or the whole
        // entity would be written over a different row.
        statement.bindLong(19, entity.getVehicleId());
      }
    };
  }

  // Suspends until the insert finishes, then resumes with the row id that insertAndReturnId
  // reports for the written row. For vehicleId 0 that is the key SQLite just chose.
  @Override
  public Object insert(final ClientVehicle vehicle, final Continuation<? super Long> $completion) {
    // A null vehicle fails here with NullPointerException before any connection is taken.
    if (vehicle == null) throw new NullPointerException();
    // The arguments false, true ask for a writable connection and a transaction, so the insert
    // either completes or leaves the table as it was.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfClientVehicle.insertAndReturnId(_connection, vehicle);
    }, $completion);
  }

  // Writes every item with the same INSERT OR REPLACE statement inside one transaction, so a
  // failure on any item rolls back the whole batch. An empty list writes nothing and resumes
  // normally.
  @Override
  public Object upsertAll(final List<ClientVehicle> items,
      final Continuation<? super Unit> $completion) {
    if (items == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The adapter rebinds its statement for each item in list order. If two items share a
      // non-zero vehicleId, the later one replaces the earlier one.
      __insertAdapterOfClientVehicle.insert(_connection, items);
      // Unit.INSTANCE is the value the continuation expects for a call that returns nothing.
      return Unit.INSTANCE;
    }, $completion);
  }

  // Suspends until the UPDATE has run inside a write transaction. The changed-row count from
  // handle is dropped, so callers cannot tell whether the vehicleId existed.
  @Override
  public Object update(final ClientVehicle vehicle, final Continuation<? super Unit> $completion) {
    if (vehicle == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfClientVehicle.handle(_connection, vehicle);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Emits the client's non-deleted vehicles and runs the query again whenever Room sees
  // client_vehicles change. Writes made through this class that alter rows therefore push a fresh
  // list to collectors.
  @Override
  public Flow<List<ClientVehicle>> observeByClient(final long clientId) {
    // Ordering is primary rows first, then updatedAt text descending, then vehicleId descending to
    // break ties. For example, non-primary vehicles 4 and 7 with equal updatedAt come out as 7
    // then 4. A NULL updatedAt sorts after all non-NULL values here, because SQLite ranks NULL
    // lowest.
    final String _sql = "SELECT * FROM client_vehicles WHERE clientId=? AND isDeleted=0 ORDER BY isPrimary DESC, updatedAt DESC, vehicleId DESC";
    // false means the block runs without a transaction. The table-name array decides which table
    // changes make Room run the query again, so a query that also read another table would need
    // that table listed too.
    return FlowUtil.createFlow(__db, false, new String[] {"client_vehicles"}, (_connection) -> {
      // A new statement is prepared for each emission and closed in the finally block, even when a
      // column lookup or step throws.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, clientId);
        // Column positions are looked up by name once per run, before any row is read.
        // getColumnIndexOrThrow fails the query if SELECT * no longer returns one of these
        // columns.
        final int _columnIndexOfVehicleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfCatalogEntryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catalogEntryId");
        final int _columnIndexOfMakeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "makeName");
        final int _columnIndexOfModelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modelName");
        final int _columnIndexOfVehicleYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleYear");
        final int _columnIndexOfBodyType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bodyType");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfRegistrationPlate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "registrationPlate");
        final int _columnIndexOfVin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vin");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsPrimary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPrimary");
        final int _columnIndexOfIsManual = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isManual");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        // When no rows match, the result is an empty list, never null.
        final List<ClientVehicle> _result = new ArrayList<ClientVehicle>();
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          final ClientVehicle _item;
          final long _tmpVehicleId;
          _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          // Nullable columns check isNull first, because reading a NULL cell with getLong or
          // getText would not return null. Checking first keeps "absent" distinct from 0.
          final Long _tmpCatalogEntryId;
          if (_stmt.isNull(_columnIndexOfCatalogEntryId)) {
            _tmpCatalogEntryId = null;
          } else {
            _tmpCatalogEntryId = _stmt.getLong(_columnIndexOfCatalogEntryId);
          }
          final String _tmpMakeName;
          if (_stmt.isNull(_columnIndexOfMakeName)) {
            _tmpMakeName = null;
          } else {
            _tmpMakeName = _stmt.getText(_columnIndexOfMakeName);
          }
          final String _tmpModelName;
          if (_stmt.isNull(_columnIndexOfModelName)) {
            _tmpModelName = null;
          } else {
            _tmpModelName = _stmt.getText(_columnIndexOfModelName);
          }
          final Integer _tmpVehicleYear;
          if (_stmt.isNull(_columnIndexOfVehicleYear)) {
            _tmpVehicleYear = null;
          } else {
            // vehicleYear is read as a long and narrowed to int, so only values that fit in an int
            // round-trip unchanged.
            _tmpVehicleYear = (int) (_stmt.getLong(_columnIndexOfVehicleYear));
          }
          final String _tmpBodyType;
          if (_stmt.isNull(_columnIndexOfBodyType)) {
            _tmpBodyType = null;
          } else {
            _tmpBodyType = _stmt.getText(_columnIndexOfBodyType);
          }
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          final String _tmpRegistrationPlate;
          if (_stmt.isNull(_columnIndexOfRegistrationPlate)) {
            _tmpRegistrationPlate = null;
          } else {
            _tmpRegistrationPlate = _stmt.getText(_columnIndexOfRegistrationPlate);
          }
          final String _tmpVin;
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null;
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          final boolean _tmpIsPrimary;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPrimary));
          // Any non-zero stored integer reads back as true, for example 2 becomes true. Only 0
          // reads as false.
          _tmpIsPrimary = _tmp != 0;
          final boolean _tmpIsManual;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsManual));
          _tmpIsManual = _tmp_1 != 0;
          final boolean _tmpNeedsSync;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_2 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          // The constructor arguments follow the table's column order. Changing the field order of
          // ClientVehicle means changing this call in every read method.
          _item = new ClientVehicle(_tmpVehicleId,_tmpClientId,_tmpServerId,_tmpCatalogEntryId,_tmpMakeName,_tmpModelName,_tmpVehicleYear,_tmpBodyType,_tmpDisplayName,_tmpRegistrationPlate,_tmpVin,_tmpColor,_tmpIsPrimary,_tmpIsManual,_tmpNeedsSync,_tmpIsDeleted,_tmpCreatedAt,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement on both the normal and the exception path.
        _stmt.close();
      }
    });
  }

  // Returns the same rows in the same order as observeByClient, but only once. It resumes with a
  // list instead of emitting further lists on later changes.
  @Override
  public Object getByClient(final long clientId,
      final Continuation<? super List<ClientVehicle>> $completion) {
    final String _sql = "SELECT * FROM client_vehicles WHERE clientId=? AND isDeleted=0 ORDER BY isPrimary DESC, updatedAt DESC, vehicleId DESC";
    // The arguments true, false ask for a read-only connection with no transaction, which is
    // enough for a single SELECT.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, clientId);
        final int _columnIndexOfVehicleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfCatalogEntryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catalogEntryId");
        final int _columnIndexOfMakeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "makeName");
        final int _columnIndexOfModelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modelName");
        final int _columnIndexOfVehicleYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleYear");
        final int _columnIndexOfBodyType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bodyType");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfRegistrationPlate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "registrationPlate");
        final int _columnIndexOfVin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vin");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsPrimary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPrimary");
        final int _columnIndexOfIsManual = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isManual");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<ClientVehicle> _result = new ArrayList<ClientVehicle>();
        while (_stmt.step()) {
          final ClientVehicle _item;
          final long _tmpVehicleId;
          _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final Long _tmpCatalogEntryId;
          if (_stmt.isNull(_columnIndexOfCatalogEntryId)) {
            _tmpCatalogEntryId = null;
          } else {
            _tmpCatalogEntryId = _stmt.getLong(_columnIndexOfCatalogEntryId);
          }
          final String _tmpMakeName;
          if (_stmt.isNull(_columnIndexOfMakeName)) {
            _tmpMakeName = null;
          } else {
            _tmpMakeName = _stmt.getText(_columnIndexOfMakeName);
          }
          final String _tmpModelName;
          if (_stmt.isNull(_columnIndexOfModelName)) {
            _tmpModelName = null;
          } else {
            _tmpModelName = _stmt.getText(_columnIndexOfModelName);
          }
          final Integer _tmpVehicleYear;
          if (_stmt.isNull(_columnIndexOfVehicleYear)) {
            _tmpVehicleYear = null;
          } else {
            _tmpVehicleYear = (int) (_stmt.getLong(_columnIndexOfVehicleYear));
          }
          final String _tmpBodyType;
          if (_stmt.isNull(_columnIndexOfBodyType)) {
            _tmpBodyType = null;
          } else {
            _tmpBodyType = _stmt.getText(_columnIndexOfBodyType);
          }
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          final String _tmpRegistrationPlate;
          if (_stmt.isNull(_columnIndexOfRegistrationPlate)) {
            _tmpRegistrationPlate = null;
          } else {
            _tmpRegistrationPlate = _stmt.getText(_columnIndexOfRegistrationPlate);
          }
          final String _tmpVin;
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null;
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          final boolean _tmpIsPrimary;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPrimary));
          _tmpIsPrimary = _tmp != 0;
          final boolean _tmpIsManual;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsManual));
          _tmpIsManual = _tmp_1 != 0;
          final boolean _tmpNeedsSync;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_2 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _item = new ClientVehicle(_tmpVehicleId,_tmpClientId,_tmpServerId,_tmpCatalogEntryId,_tmpMakeName,_tmpModelName,_tmpVehicleYear,_tmpBodyType,_tmpDisplayName,_tmpRegistrationPlate,_tmpVin,_tmpColor,_tmpIsPrimary,_tmpIsManual,_tmpNeedsSync,_tmpIsDeleted,_tmpCreatedAt,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Resumes with the vehicle whose key is id, or with null when no such row exists.
  @Override
  public Object getById(final long id, final Continuation<? super ClientVehicle> $completion) {
    // There is no isDeleted filter, so a soft-deleted vehicle is still returned. LIMIT 1 stops the
    // scan at the first match.
    final String _sql = "SELECT * FROM client_vehicles WHERE vehicleId=? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfVehicleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfCatalogEntryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catalogEntryId");
        final int _columnIndexOfMakeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "makeName");
        final int _columnIndexOfModelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modelName");
        final int _columnIndexOfVehicleYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleYear");
        final int _columnIndexOfBodyType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bodyType");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfRegistrationPlate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "registrationPlate");
        final int _columnIndexOfVin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vin");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsPrimary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPrimary");
        final int _columnIndexOfIsManual = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isManual");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final ClientVehicle _result;
        // At most one row is read. When step() finds none, the result is null instead of an
        // exception.
        if (_stmt.step()) {
          final long _tmpVehicleId;
          _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final Long _tmpCatalogEntryId;
          if (_stmt.isNull(_columnIndexOfCatalogEntryId)) {
            _tmpCatalogEntryId = null;
          } else {
            _tmpCatalogEntryId = _stmt.getLong(_columnIndexOfCatalogEntryId);
          }
          final String _tmpMakeName;
          if (_stmt.isNull(_columnIndexOfMakeName)) {
            _tmpMakeName = null;
          } else {
            _tmpMakeName = _stmt.getText(_columnIndexOfMakeName);
          }
          final String _tmpModelName;
          if (_stmt.isNull(_columnIndexOfModelName)) {
            _tmpModelName = null;
          } else {
            _tmpModelName = _stmt.getText(_columnIndexOfModelName);
          }
          final Integer _tmpVehicleYear;
          if (_stmt.isNull(_columnIndexOfVehicleYear)) {
            _tmpVehicleYear = null;
          } else {
            _tmpVehicleYear = (int) (_stmt.getLong(_columnIndexOfVehicleYear));
          }
          final String _tmpBodyType;
          if (_stmt.isNull(_columnIndexOfBodyType)) {
            _tmpBodyType = null;
          } else {
            _tmpBodyType = _stmt.getText(_columnIndexOfBodyType);
          }
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          final String _tmpRegistrationPlate;
          if (_stmt.isNull(_columnIndexOfRegistrationPlate)) {
            _tmpRegistrationPlate = null;
          } else {
            _tmpRegistrationPlate = _stmt.getText(_columnIndexOfRegistrationPlate);
          }
          final String _tmpVin;
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null;
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          final boolean _tmpIsPrimary;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPrimary));
          _tmpIsPrimary = _tmp != 0;
          final boolean _tmpIsManual;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsManual));
          _tmpIsManual = _tmp_1 != 0;
          final boolean _tmpNeedsSync;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_2 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _result = new ClientVehicle(_tmpVehicleId,_tmpClientId,_tmpServerId,_tmpCatalogEntryId,_tmpMakeName,_tmpModelName,_tmpVehicleYear,_tmpBodyType,_tmpDisplayName,_tmpRegistrationPlate,_tmpVin,_tmpColor,_tmpIsPrimary,_tmpIsManual,_tmpNeedsSync,_tmpIsDeleted,_tmpCreatedAt,_tmpUpdatedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Turns a server id into the local vehicleId, resuming with null when no row carries that
  // serverId.
  @Override
  public Object getLocalIdByServerId(final long serverId,
      final Continuation<? super Long> $completion) {
    // There is no ORDER BY, so when several rows share a serverId, SQLite picks which vehicleId
    // comes back. Passing 0 matches any row whose serverId is still 0.
    final String _sql = "SELECT vehicleId FROM client_vehicles WHERE serverId=? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, serverId);
        final Long _result;
        // step() returning false means no match, and the result is null.
        if (_stmt.step()) {
          final Long _tmp;
          // vehicleId is read from result column 0, the only selected column. The isNull guard
          // keeps a NULL from reading as 0.
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(0);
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

  // Finds an active vehicle of the client that has never been linked to the server (serverId 0)
  // and has no unsent changes, matched by display name. Resumes with its vehicleId or null.
  @Override
  public Object findUnboundLegacyMatch(final long clientId, final String displayName,
      final Continuation<? super Long> $completion) {
    // Both sides go through TRIM and LOWER, so " Blue Van " matches "blue van". SQLite's built-in
    // LOWER folds only ASCII letters and TRIM strips only spaces by default, so other case
    // differences or tabs still block a match. Among matches, primary rows win first, then the
    // lowest vehicleId.
    final String _sql = "\n"
            + "        SELECT vehicleId FROM client_vehicles\n"
            + "        WHERE clientId=? AND serverId=0 AND needsSync=0 AND isDeleted=0\n"
            + "          AND LOWER(TRIM(displayName))=LOWER(TRIM(?))\n"
            + "        ORDER BY isPrimary DESC, vehicleId LIMIT 1\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, clientId);
        _argIndex = 2;
        // A null displayName binds SQL NULL. NULL compared with = is never true, so the query
        // matches nothing and the call resumes with null. Rows whose stored displayName is NULL
        // never match either.
        if (displayName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, displayName);
        }
        final Long _result;
        // Only the first row of the ordered result is read, which is the winner of the tie-break.
        if (_stmt.step()) {
          final Long _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(0);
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

  // Works like findUnboundLegacyMatch but returns the whole entity and ignores serverId and
  // needsSync. Linked rows and rows with unsent changes qualify; soft-deleted rows do not.
  @Override
  public Object findActiveByDisplayName(final long clientId, final String displayName,
      final Continuation<? super ClientVehicle> $completion) {
    // Uses the same trimmed, case-folded name comparison and the same tie-break: primary first,
    // then lowest vehicleId.
    final String _sql = "\n"
            + "        SELECT * FROM client_vehicles\n"
            + "        WHERE clientId=? AND isDeleted=0\n"
            + "          AND LOWER(TRIM(displayName))=LOWER(TRIM(?))\n"
            + "        ORDER BY isPrimary DESC, vehicleId LIMIT 1\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, clientId);
        _argIndex = 2;
        // As in findUnboundLegacyMatch, a null name matches no row and the result is null.
        if (displayName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, displayName);
        }
        // Column positions are resolved only after both arguments are bound. The query text is the
        // same either way, so the positions do not depend on the name passed.
        final int _columnIndexOfVehicleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfCatalogEntryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catalogEntryId");
        final int _columnIndexOfMakeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "makeName");
        final int _columnIndexOfModelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modelName");
        final int _columnIndexOfVehicleYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleYear");
        final int _columnIndexOfBodyType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bodyType");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfRegistrationPlate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "registrationPlate");
        final int _columnIndexOfVin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vin");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsPrimary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPrimary");
        final int _columnIndexOfIsManual = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isManual");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final ClientVehicle _result;
        // When no active row has that name, the result is null and no entity is built.
        if (_stmt.step()) {
          final long _tmpVehicleId;
          _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final Long _tmpCatalogEntryId;
          if (_stmt.isNull(_columnIndexOfCatalogEntryId)) {
            _tmpCatalogEntryId = null;
          } else {
            _tmpCatalogEntryId = _stmt.getLong(_columnIndexOfCatalogEntryId);
          }
          final String _tmpMakeName;
          if (_stmt.isNull(_columnIndexOfMakeName)) {
            _tmpMakeName = null;
          } else {
            _tmpMakeName = _stmt.getText(_columnIndexOfMakeName);
          }
          final String _tmpModelName;
          if (_stmt.isNull(_columnIndexOfModelName)) {
            _tmpModelName = null;
          } else {
            _tmpModelName = _stmt.getText(_columnIndexOfModelName);
          }
          final Integer _tmpVehicleYear;
          if (_stmt.isNull(_columnIndexOfVehicleYear)) {
            _tmpVehicleYear = null;
          } else {
            _tmpVehicleYear = (int) (_stmt.getLong(_columnIndexOfVehicleYear));
          }
          final String _tmpBodyType;
          if (_stmt.isNull(_columnIndexOfBodyType)) {
            _tmpBodyType = null;
          } else {
            _tmpBodyType = _stmt.getText(_columnIndexOfBodyType);
          }
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          final String _tmpRegistrationPlate;
          if (_stmt.isNull(_columnIndexOfRegistrationPlate)) {
            _tmpRegistrationPlate = null;
          } else {
            _tmpRegistrationPlate = _stmt.getText(_columnIndexOfRegistrationPlate);
          }
          final String _tmpVin;
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null;
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          final boolean _tmpIsPrimary;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPrimary));
          _tmpIsPrimary = _tmp != 0;
          final boolean _tmpIsManual;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsManual));
          _tmpIsManual = _tmp_1 != 0;
          final boolean _tmpNeedsSync;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_2 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _result = new ClientVehicle(_tmpVehicleId,_tmpClientId,_tmpServerId,_tmpCatalogEntryId,_tmpMakeName,_tmpModelName,_tmpVehicleYear,_tmpBodyType,_tmpDisplayName,_tmpRegistrationPlate,_tmpVin,_tmpColor,_tmpIsPrimary,_tmpIsManual,_tmpNeedsSync,_tmpIsDeleted,_tmpCreatedAt,_tmpUpdatedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns every row of the client, soft-deleted ones included, in ascending vehicleId order, for
  // callers that must see deleted rows alongside live ones.
  @Override
  public Object getAllByClientIncludingDeleted(final long clientId,
      final Continuation<? super List<ClientVehicle>> $completion) {
    // Unlike the active-list queries, this ignores isPrimary and updatedAt. The order depends only
    // on the key, so it stays stable across flag changes.
    final String _sql = "SELECT * FROM client_vehicles WHERE clientId=? ORDER BY vehicleId";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, clientId);
        final int _columnIndexOfVehicleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfCatalogEntryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catalogEntryId");
        final int _columnIndexOfMakeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "makeName");
        final int _columnIndexOfModelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modelName");
        final int _columnIndexOfVehicleYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleYear");
        final int _columnIndexOfBodyType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bodyType");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfRegistrationPlate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "registrationPlate");
        final int _columnIndexOfVin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vin");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsPrimary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPrimary");
        final int _columnIndexOfIsManual = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isManual");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<ClientVehicle> _result = new ArrayList<ClientVehicle>();
        while (_stmt.step()) {
          final ClientVehicle _item;
          final long _tmpVehicleId;
          _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final Long _tmpCatalogEntryId;
          if (_stmt.isNull(_columnIndexOfCatalogEntryId)) {
            _tmpCatalogEntryId = null;
          } else {
            _tmpCatalogEntryId = _stmt.getLong(_columnIndexOfCatalogEntryId);
          }
          final String _tmpMakeName;
          if (_stmt.isNull(_columnIndexOfMakeName)) {
            _tmpMakeName = null;
          } else {
            _tmpMakeName = _stmt.getText(_columnIndexOfMakeName);
          }
          final String _tmpModelName;
          if (_stmt.isNull(_columnIndexOfModelName)) {
            _tmpModelName = null;
          } else {
            _tmpModelName = _stmt.getText(_columnIndexOfModelName);
          }
          final Integer _tmpVehicleYear;
          if (_stmt.isNull(_columnIndexOfVehicleYear)) {
            _tmpVehicleYear = null;
          } else {
            _tmpVehicleYear = (int) (_stmt.getLong(_columnIndexOfVehicleYear));
          }
          final String _tmpBodyType;
          if (_stmt.isNull(_columnIndexOfBodyType)) {
            _tmpBodyType = null;
          } else {
            _tmpBodyType = _stmt.getText(_columnIndexOfBodyType);
          }
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          final String _tmpRegistrationPlate;
          if (_stmt.isNull(_columnIndexOfRegistrationPlate)) {
            _tmpRegistrationPlate = null;
          } else {
            _tmpRegistrationPlate = _stmt.getText(_columnIndexOfRegistrationPlate);
          }
          final String _tmpVin;
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null;
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          final boolean _tmpIsPrimary;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPrimary));
          _tmpIsPrimary = _tmp != 0;
          final boolean _tmpIsManual;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsManual));
          _tmpIsManual = _tmp_1 != 0;
          final boolean _tmpNeedsSync;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_2 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _item = new ClientVehicle(_tmpVehicleId,_tmpClientId,_tmpServerId,_tmpCatalogEntryId,_tmpMakeName,_tmpModelName,_tmpVehicleYear,_tmpBodyType,_tmpDisplayName,_tmpRegistrationPlate,_tmpVin,_tmpColor,_tmpIsPrimary,_tmpIsManual,_tmpNeedsSync,_tmpIsDeleted,_tmpCreatedAt,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Lists rows from all clients that have unsent changes or the delete flag. No ordering is
  // applied, so callers must not rely on the row order.
  @Override
  public Object getPendingSync(final Continuation<? super List<ClientVehicle>> $completion) {
    // A row flagged by markDeleted stays in this list until hardDelete removes it or markSynced
    // resets isDeleted to 0. clearNeedsSync alone does not drop it, because isDeleted=1 still
    // matches.
    final String _sql = "SELECT * FROM client_vehicles WHERE needsSync=1 OR isDeleted=1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfVehicleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfCatalogEntryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catalogEntryId");
        final int _columnIndexOfMakeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "makeName");
        final int _columnIndexOfModelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modelName");
        final int _columnIndexOfVehicleYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleYear");
        final int _columnIndexOfBodyType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bodyType");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfRegistrationPlate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "registrationPlate");
        final int _columnIndexOfVin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vin");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsPrimary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPrimary");
        final int _columnIndexOfIsManual = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isManual");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<ClientVehicle> _result = new ArrayList<ClientVehicle>();
        while (_stmt.step()) {
          final ClientVehicle _item;
          final long _tmpVehicleId;
          _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final Long _tmpCatalogEntryId;
          if (_stmt.isNull(_columnIndexOfCatalogEntryId)) {
            _tmpCatalogEntryId = null;
          } else {
            _tmpCatalogEntryId = _stmt.getLong(_columnIndexOfCatalogEntryId);
          }
          final String _tmpMakeName;
          if (_stmt.isNull(_columnIndexOfMakeName)) {
            _tmpMakeName = null;
          } else {
            _tmpMakeName = _stmt.getText(_columnIndexOfMakeName);
          }
          final String _tmpModelName;
          if (_stmt.isNull(_columnIndexOfModelName)) {
            _tmpModelName = null;
          } else {
            _tmpModelName = _stmt.getText(_columnIndexOfModelName);
          }
          final Integer _tmpVehicleYear;
          if (_stmt.isNull(_columnIndexOfVehicleYear)) {
            _tmpVehicleYear = null;
          } else {
            _tmpVehicleYear = (int) (_stmt.getLong(_columnIndexOfVehicleYear));
          }
          final String _tmpBodyType;
          if (_stmt.isNull(_columnIndexOfBodyType)) {
            _tmpBodyType = null;
          } else {
            _tmpBodyType = _stmt.getText(_columnIndexOfBodyType);
          }
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          final String _tmpRegistrationPlate;
          if (_stmt.isNull(_columnIndexOfRegistrationPlate)) {
            _tmpRegistrationPlate = null;
          } else {
            _tmpRegistrationPlate = _stmt.getText(_columnIndexOfRegistrationPlate);
          }
          final String _tmpVin;
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null;
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          final boolean _tmpIsPrimary;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPrimary));
          _tmpIsPrimary = _tmp != 0;
          final boolean _tmpIsManual;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsManual));
          _tmpIsManual = _tmp_1 != 0;
          final boolean _tmpNeedsSync;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_2 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _item = new ClientVehicle(_tmpVehicleId,_tmpClientId,_tmpServerId,_tmpCatalogEntryId,_tmpMakeName,_tmpModelName,_tmpVehicleYear,_tmpBodyType,_tmpDisplayName,_tmpRegistrationPlate,_tmpVin,_tmpColor,_tmpIsPrimary,_tmpIsManual,_tmpNeedsSync,_tmpIsDeleted,_tmpCreatedAt,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Unsets isPrimary on all of the client's non-deleted rows, including rows that were not
  // primary. Only the rows that have a server counterpart are queued for sync.
  @Override
  public Object clearPrimary(final long clientId, final Continuation<? super Unit> $completion) {
    // For example, a row with serverId 12 and needsSync 0 gets needsSync 1, while a row with
    // serverId 0 and needsSync 0 keeps 0. A row already at needsSync 1 keeps 1 either way.
    // Soft-deleted rows are left untouched.
    final String _sql = "UPDATE client_vehicles SET isPrimary=0, needsSync=CASE WHEN serverId>0 THEN 1 ELSE needsSync END WHERE clientId=? AND isDeleted=0";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, clientId);
        // One step() runs the whole UPDATE; it returns no rows to read.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Sets isPrimary and needsSync on one row by vehicleId, without checking its client or
  // isDeleted. Run clearPrimary for the owning client first, because in the reverse order
  // clearPrimary would unset the flag just set here.
  @Override
  public Object setPrimary(final long vehicleId, final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE client_vehicles SET isPrimary=1, needsSync=1 WHERE vehicleId=?";
    // Runs in its own write transaction, separate from any earlier clearPrimary call made through
    // this class.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, vehicleId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Records a finished sync. It stores the server id and clears both needsSync and isDeleted, so a
  // row that had been marked deleted becomes visible again in the active-list queries.
  @Override
  public Object markSynced(final long localId, final long serverId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE client_vehicles SET serverId=?, needsSync=0, isDeleted=0 WHERE vehicleId=?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Slot 1 is the server id for SET and slot 2 the local id for WHERE. Passing the two ids
        // in swapped positions would write one row's key onto another row.
        _stmt.bindLong(_argIndex, serverId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, localId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Clears only needsSync and leaves isDeleted and serverId as they are, so a deleted row still
  // appears in getPendingSync.
  @Override
  public Object clearNeedsSync(final long localId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE client_vehicles SET needsSync=0 WHERE vehicleId=?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, localId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Soft delete. It hides the row from observeByClient, getByClient and findActiveByDisplayName,
  // removes its primary flag and queues it for sync. The row stays in the table until hardDelete.
  @Override
  public Object markDeleted(final long localId, final Continuation<? super Unit> $completion) {
    // isPrimary is reset here so that a deleted row can never remain primary, and needsSync=1 is
    // set regardless of serverId.
    final String _sql = "UPDATE client_vehicles SET isDeleted=1, needsSync=1, isPrimary=0 WHERE vehicleId=?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, localId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Removes the row outright, so getPendingSync and getLocalIdByServerId no longer see it. An id
  // with no row changes nothing and raises no error.
  @Override
  public Object hardDelete(final long localId, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM client_vehicles WHERE vehicleId=?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, localId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes every row of every client in one statement inside a transaction. Active
  // observeByClient flows then emit empty lists.
  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM client_vehicles";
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

  // Returns an empty list because every column maps to a long, Integer, boolean or String that the
  // bind and read code handles directly, so no type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
