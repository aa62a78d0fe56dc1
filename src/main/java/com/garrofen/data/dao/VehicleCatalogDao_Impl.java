/*
 * Implements VehicleCatalogDao on Room. Two insert adapters write catalog metadata and catalog
 * entries with INSERT OR REPLACE. The query methods read the entries table for a step-by-step
 * make, model, year and body selection, a text search and a single-entry lookup, and getMeta reads
 * the metadata row. Every method hands its work to DBUtil.performSuspending with the shared __db
 * and returns through the Kotlin continuation. Each query prepares a statement on the given
 * connection, binds arguments by 1-based index, steps through the rows and closes the statement in
 * a finally block. getMeta reads only the row whose key is 'current', so saveMeta must be given
 * that key for the metadata to be read back.
 */
package com.garrofen.data.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.entity.VehicleCatalogEntry;
import com.garrofen.data.entity.VehicleCatalogMakeModel;
import com.garrofen.data.entity.VehicleCatalogMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class VehicleCatalogDao_Impl implements VehicleCatalogDao {
  // Database whose connections every method in this class runs on; it is passed to each
  // performSuspending call.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every saveMeta call. With INSERT OR REPLACE, a row
  // that clashes on a primary or unique key is replaced instead of making the insert fail.
  private final EntityInsertAdapter<VehicleCatalogMeta> __insertAdapterOfVehicleCatalogMeta;

  // Entry adapter, also built once and shared by every insertEntries call; it uses the same
  // replace-on-conflict insert as the meta adapter.
  private final EntityInsertAdapter<VehicleCatalogEntry> __insertAdapterOfVehicleCatalogEntry;

  public VehicleCatalogDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfVehicleCatalogMeta = new EntityInsertAdapter<VehicleCatalogMeta>() {
      @Override
      protected @NonNull String createQuery() {
        // The six placeholders are filled by bind below, in column order: key 1, version 2,
        // publishedAt 3, entryCount 4, checksumSha256 5, updatedAt 6.
        return "INSERT OR REPLACE INTO `vehicle_catalog_meta` (`key`,`version`,`publishedAt`,`entryCount`,`checksumSha256`,`updatedAt`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final VehicleCatalogMeta entity) {
        // Each nullable text property is bound as SQL NULL when absent, because bindText takes
        // only a real string.
        if (entity.getKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getKey());
        }
        if (entity.getVersion() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getVersion());
        }
        if (entity.getPublishedAt() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPublishedAt());
        }
        // entryCount is a primitive int, so it is bound directly without a null check.
        statement.bindLong(4, entity.getEntryCount());
        if (entity.getChecksumSha256() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getChecksumSha256());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getUpdatedAt());
        }
      }
    };
    this.__insertAdapterOfVehicleCatalogEntry = new EntityInsertAdapter<VehicleCatalogEntry>() {
      @Override
      protected @NonNull String createQuery() {
        return "INSERT OR REPLACE INTO `vehicle_catalog_entries` (`catalogEntryId`,`makeName`,`modelName`,`vehicleYear`,`bodyType`,`category`,`searchText`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final VehicleCatalogEntry entity) {
        // catalogEntryId is always bound, so inserting an entry whose id is already stored
        // replaces that stored row.
        statement.bindLong(1, entity.getCatalogEntryId());
        if (entity.getMakeName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getMakeName());
        }
        if (entity.getModelName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getModelName());
        }
        // vehicleYear is a primitive, so it is bound directly, like entryCount in the meta
        // adapter.
        statement.bindLong(4, entity.getVehicleYear());
        if (entity.getBodyType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getBodyType());
        }
        if (entity.getCategory() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getCategory());
        }
        if (entity.getSearchText() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getSearchText());
        }
      }
    };
  }

  @Override
  public Object saveMeta(final VehicleCatalogMeta meta, final Continuation<? super Unit> continuation) {
    // Writes pass isReadOnly false and inTransaction true, so the insert runs on a writable
    // connection inside a transaction.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfVehicleCatalogMeta.insert(_connection, meta);
      return Unit.INSTANCE;
    }, continuation);
  }

  @Override
  public Object insertEntries(final List<VehicleCatalogEntry> entries,
      final Continuation<? super Unit> continuation) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The adapter inserts each list element in turn within the one transaction opened above. If
      // one insert throws, the whole batch is rolled back, and an empty list writes nothing.
      __insertAdapterOfVehicleCatalogEntry.insert(_connection, entries);
      return Unit.INSTANCE;
    }, continuation);
  }

  @Override
  public Object countEntries(final Continuation<? super Integer> continuation) {
    // Reads pass isReadOnly true and inTransaction false, so they run on a read connection without
    // a transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final String _sql = "SELECT COUNT(*) FROM vehicle_catalog_entries";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // COUNT(*) returns exactly one row, so the first step supplies the value. The null
        // branches only guard the generic single-column read path.
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            // SQLite returns the count as a long, and the cast narrows it to int.
            _result = (int) (_stmt.getLong(0));
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, continuation);
  }

  @Override
  public Object getMeta(final Continuation<? super VehicleCatalogMeta> continuation) {
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // Reads only the row with key 'current'. If saveMeta has not yet stored a row with that key,
      // the method returns null.
      final String _sql = "SELECT * FROM vehicle_catalog_meta WHERE `key`='current' LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name because SELECT * does not fix their order here.
        // getColumnIndexOrThrow throws if the table lacks one of these columns.
        final int _columnIndexOfKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "key");
        final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
        final int _columnIndexOfPublishedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publishedAt");
        final int _columnIndexOfEntryCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "entryCount");
        final int _columnIndexOfChecksumSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checksumSha256");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final VehicleCatalogMeta _result;
        if (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_columnIndexOfKey)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_columnIndexOfKey);
          }
          final String _tmpVersion;
          if (_stmt.isNull(_columnIndexOfVersion)) {
            _tmpVersion = null;
          } else {
            _tmpVersion = _stmt.getText(_columnIndexOfVersion);
          }
          final String _tmpPublishedAt;
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null;
          } else {
            _tmpPublishedAt = _stmt.getText(_columnIndexOfPublishedAt);
          }
          final int _tmpEntryCount;
          // entryCount is read without a null check. A NULL stored there comes back from getLong
          // as 0.
          _tmpEntryCount = (int) (_stmt.getLong(_columnIndexOfEntryCount));
          final String _tmpChecksumSha256;
          if (_stmt.isNull(_columnIndexOfChecksumSha256)) {
            _tmpChecksumSha256 = null;
          } else {
            _tmpChecksumSha256 = _stmt.getText(_columnIndexOfChecksumSha256);
          }
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          // The constructor arguments follow the same order as the columns in the meta insert
          // statement.
          _result = new VehicleCatalogMeta(_tmpKey,_tmpVersion,_tmpPublishedAt,_tmpEntryCount,_tmpChecksumSha256,_tmpUpdatedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, continuation);
  }

  @Override
  public Object getMakes(final String query, final Continuation<? super List<String>> continuation) {
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // The query is wrapped as '%' || ? || '%', so any row whose searchText contains it matches,
      // ignoring case for ASCII letters. A null query makes the pattern NULL, so nothing matches.
      // DISTINCT compares names exactly, so makes that differ only in case each appear once, next
      // to each other under NOCASE ordering.
      final String _sql = "SELECT DISTINCT makeName FROM vehicle_catalog_entries WHERE searchText LIKE '%' || ? || '%' ORDER BY makeName COLLATE NOCASE";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        // Collects every matching make in query order; the list is empty, not null, when nothing
        // matches.
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, continuation);
  }

  @Override
  public Object searchMakeModels(final String query, final int limit,
      final Continuation<? super List<VehicleCatalogMakeModel>> continuation) {
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // Filters with the same substring match as getMakes, then ranks each make/model pair by
      // tier. An exact model match is 0, an exact make match is 1, a model prefix is 2, a make
      // prefix is 3, and anything else is 4. Ties sort by make and then model, ignoring case. For
      // example, with query "civic", (Honda, Civic) ranks 0 and (Honda, Civic Hybrid) ranks 2. The
      // tiers compare against LOWER() of the columns, so they take effect only for a query already
      // in lower case. Any % or _ in the query also acts as a LIKE wildcard.
      final String _sql = "\n        SELECT makeName, modelName\n"
              + "        FROM vehicle_catalog_entries\n"
              + "        WHERE searchText LIKE '%' || ? || '%'\n"
              + "        GROUP BY makeName, modelName\n"
              + "        ORDER BY\n"
              + "            CASE\n"
              + "                WHEN LOWER(modelName) = ? THEN 0\n"
              + "                WHEN LOWER(makeName) = ? THEN 1\n"
              + "                WHEN LOWER(modelName) LIKE ? || '%' THEN 2\n"
              + "                WHEN LOWER(makeName) LIKE ? || '%' THEN 3\n"
              + "                ELSE 4\n"
              + "            END,\n"
              + "            makeName COLLATE NOCASE,\n"
              + "            modelName COLLATE NOCASE\n"
              + "        LIMIT ?\n"
              + "    ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The same query fills placeholders 1 to 5 and limit fills 6. These indexes must stay in
        // step with the order of the ? marks in the SQL above.
        int _argIndex = 1;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        _argIndex = 2;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        _argIndex = 3;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        _argIndex = 4;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        _argIndex = 5;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        _argIndex = 6;
        // The limit is bound as a long. SQLite treats a negative LIMIT as no limit, and a limit of
        // 0 returns no rows.
        _stmt.bindLong(_argIndex, limit);
        final List<VehicleCatalogMakeModel> _result = new ArrayList<VehicleCatalogMakeModel>();
        while (_stmt.step()) {
          final String _tmpMakeName;
          if (_stmt.isNull(0)) {
            _tmpMakeName = null;
          } else {
            _tmpMakeName = _stmt.getText(0);
          }
          final String _tmpModelName;
          if (_stmt.isNull(1)) {
            _tmpModelName = null;
          } else {
            _tmpModelName = _stmt.getText(1);
          }
          // GROUP BY makes each make/model pair appear once, however many years or body types it
          // has.
          _result.add(new VehicleCatalogMakeModel(_tmpMakeName,_tmpModelName));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, continuation);
  }

  @Override
  public Object getModels(final String make, final Continuation<? super List<String>> continuation) {
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // Second step of the selection: lists the models stored under one make. A null make matches
      // no row, because = NULL is never true.
      final String _sql = "SELECT DISTINCT modelName FROM vehicle_catalog_entries WHERE makeName=? ORDER BY modelName COLLATE NOCASE";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (make == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, make);
        }
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, continuation);
  }

  @Override
  public Object getYears(final String make, final String model,
      final Continuation<? super List<Integer>> continuation) {
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // Third step: distinct years for one make and model, newest first because of DESC.
      final String _sql = "SELECT DISTINCT vehicleYear FROM vehicle_catalog_entries WHERE makeName=? AND modelName=? ORDER BY vehicleYear DESC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (make == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, make);
        }
        _argIndex = 2;
        if (model == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, model);
        }
        final List<Integer> _result = new ArrayList<Integer>();
        while (_stmt.step()) {
          final Integer _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            // Years are stored as integers and narrowed from long to int here.
            _item = (int) (_stmt.getLong(0));
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, continuation);
  }

  @Override
  public Object getBodies(final String make, final String model, final int year,
      final Continuation<? super List<String>> continuation) {
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // Fourth step: the body types available for one make, model and year, sorted ignoring case.
      final String _sql = "SELECT DISTINCT bodyType FROM vehicle_catalog_entries WHERE makeName=? AND modelName=? AND vehicleYear=? ORDER BY bodyType COLLATE NOCASE";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (make == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, make);
        }
        _argIndex = 2;
        if (model == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, model);
        }
        _argIndex = 3;
        // The year is bound as a long to match the integer vehicleYear column.
        _stmt.bindLong(_argIndex, year);
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, continuation);
  }

  @Override
  public Object findEntry(final String make, final String model, final int year, final String body,
      final Continuation<? super VehicleCatalogEntry> continuation) {
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // Final step: turns the four chosen values into one entry. If several rows match, LIMIT 1
      // returns whichever SQLite produces first. If none match, the result is null.
      final String _sql = "SELECT * FROM vehicle_catalog_entries WHERE makeName=? AND modelName=? AND vehicleYear=? AND bodyType=? LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (make == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, make);
        }
        _argIndex = 2;
        if (model == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, model);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, year);
        _argIndex = 4;
        if (body == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, body);
        }
        // Column positions can be resolved before stepping because they depend only on the
        // prepared statement, not on the bound values.
        final int _columnIndexOfCatalogEntryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catalogEntryId");
        final int _columnIndexOfMakeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "makeName");
        final int _columnIndexOfModelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modelName");
        final int _columnIndexOfVehicleYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleYear");
        final int _columnIndexOfBodyType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bodyType");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfSearchText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "searchText");
        final VehicleCatalogEntry _result;
        if (_stmt.step()) {
          final long _tmpCatalogEntryId;
          // catalogEntryId is read as a plain long with no null check, matching its primitive type
          // in the entity.
          _tmpCatalogEntryId = _stmt.getLong(_columnIndexOfCatalogEntryId);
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
          final int _tmpVehicleYear;
          // vehicleYear is narrowed from long to int, as in getYears.
          _tmpVehicleYear = (int) (_stmt.getLong(_columnIndexOfVehicleYear));
          final String _tmpBodyType;
          if (_stmt.isNull(_columnIndexOfBodyType)) {
            _tmpBodyType = null;
          } else {
            _tmpBodyType = _stmt.getText(_columnIndexOfBodyType);
          }
          final String _tmpCategory;
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null;
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory);
          }
          final String _tmpSearchText;
          if (_stmt.isNull(_columnIndexOfSearchText)) {
            _tmpSearchText = null;
          } else {
            _tmpSearchText = _stmt.getText(_columnIndexOfSearchText);
          }
          // The arguments follow the column order of the entry insert statement, so the returned
          // object mirrors what insertEntries wrote.
          _result = new VehicleCatalogEntry(_tmpCatalogEntryId,_tmpMakeName,_tmpModelName,_tmpVehicleYear,_tmpBodyType,_tmpCategory,_tmpSearchText);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, continuation);
  }

  @Override
  public Object clearEntries(final Continuation<? super Unit> continuation) {
    // Removes every catalog entry inside a write transaction and leaves the meta table untouched.
    // The meta row can therefore still report an entryCount after this call, until saveMeta is run
    // again.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM vehicle_catalog_entries";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step runs the DELETE; it returns no rows, so the result of step is not needed.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, continuation);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // None of the mapped columns need a type converter, since every value is bound and read as
    // plain text or an integer.
    return Collections.emptyList();
  }
}
