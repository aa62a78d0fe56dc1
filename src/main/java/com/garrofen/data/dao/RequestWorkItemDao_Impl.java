/*
 * Stores and reads three SQLite tables through Room: work items grouped by request, one sync-state
 * row per request, and a cached service catalog. Writes go through three insert adapters built
 * once in the constructor. Each adapter binds entity fields to the placeholders of an INSERT OR
 * REPLACE, so writing a row whose key already exists replaces that row. Reads prepare a statement,
 * look up column indexes by name, step through the rows into entities, and close the statement in
 * a finally block. One-shot calls run as Kotlin suspend functions through DBUtil on the shared
 * RoomDatabase. The observe methods return Flows that query again whenever their listed table
 * changes.
 */
package com.garrofen.data.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.entity.RequestWorkItem;
import com.garrofen.data.entity.RequestWorkSetState;
import com.garrofen.data.entity.ServiceCatalogCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class RequestWorkItemDao_Impl extends RequestWorkItemDao {
  // Shared by every method and adapter in this class; every query, write and Flow runs against
  // this one database instance.
  private final RoomDatabase __db;  private final EntityInsertAdapter<RequestWorkItem> __insertAdapterOfRequestWorkItem;
  private final EntityInsertAdapter<RequestWorkSetState> __insertAdapterOfRequestWorkSetState;
  private final EntityInsertAdapter<ServiceCatalogCache> __insertAdapterOfServiceCatalogCache;
  // Builds the three adapters once, so each write call reuses the same SQL text and binding logic
  // instead of rebuilding them.
  public RequestWorkItemDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Binds a RequestWorkItem to the 18 placeholders in createQuery. Each index here must match
    // the position of its column in that column list, or values land in the wrong columns.
    this.__insertAdapterOfRequestWorkItem = new EntityInsertAdapter<RequestWorkItem>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final RequestWorkItem entity) {
        // The query wraps this first placeholder in nullif(?, 0), so an id of 0 is written as NULL
        // rather than 0. Any other id, such as 42, is written as given.
        statement.bindLong(1, entity.getLocalWorkItemId());
        statement.bindLong(2, entity.getRequestId());
        // bindText cannot take null, so each nullable string field is checked first and written as
        // SQL NULL when absent. The same pattern repeats for every text column below.
        if (entity.getClientUid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getClientUid());
        }
        statement.bindLong(4, entity.getServerWorkItemId());
        if (entity.getServiceCode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getServiceCode());
        }
        if (entity.getServiceName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getServiceName());
        }
        if (entity.getDirectionCode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getDirectionCode());
        }
        if (entity.getDirectionName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getDirectionName());
        }
        if (entity.getScope() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getScope());
        }
        if (entity.getElementIdsJson() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getElementIdsJson());
        }
        if (entity.getElementNamesJson() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getElementNamesJson());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getDescription());
        }
        // Quantity and the two prices are bound without null checks because their getters return
        // primitive doubles.
        statement.bindDouble(13, entity.getQuantity());
        if (entity.getUnit() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getUnit());
        }
        statement.bindDouble(15, entity.getUnitPrice());
        statement.bindDouble(16, entity.getTotalPrice());
        // Position is an int on the entity and is widened to a long for binding. The read paths
        // narrow it back with an int cast.
        statement.bindLong(17, entity.getPosition());
        if (entity.getSource() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getSource());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique or primary key is deleted and the new
        // row is inserted in its place. That is what lets the upsert methods below insert and
        // update through the same statement.
        return "INSERT OR REPLACE INTO `request_work_items` (`localWorkItemId`,`requestId`,`clientUid`,`serverWorkItemId`,`serviceCode`,`serviceName`,`directionCode`,`directionName`,`scope`,`elementIdsJson`,`elementNamesJson`,`description`,`quantity`,`unit`,`unitPrice`,`totalPrice`,`position`,`source`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Binds the three state columns in the order listed in its query, with requestId first.
    this.__insertAdapterOfRequestWorkSetState = new EntityInsertAdapter<RequestWorkSetState>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RequestWorkSetState entity) {
        statement.bindLong(1, entity.getRequestId());
        statement.bindLong(2, entity.getServerVersion());
        // SQLite has no boolean type, so needsSync is stored as 1 or 0. getState turns any
        // non-zero value back into true, and getPendingRequestIds matches on exactly 1.
        final int _tmp = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(3, _tmp);
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `request_work_set_state` (`requestId`,`serverVersion`,`needsSync`) VALUES (?,?,?)";
      }
    };
    // Binds a ServiceCatalogCache to the eight placeholders of its query. Code is the first column
    // here, with null checks on every text field.
    this.__insertAdapterOfServiceCatalogCache = new EntityInsertAdapter<ServiceCatalogCache>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ServiceCatalogCache entity) {
        if (entity.getCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getCode());
        }
        statement.bindLong(2, entity.getCatalogItemId());
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getName());
        }
        if (entity.getGroupCode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getGroupCode());
        }
        if (entity.getGroupName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getGroupName());
        }
        if (entity.getAllowedScopesJson() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getAllowedScopesJson());
        }
        if (entity.getElementGroupsJson() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getElementGroupsJson());
        }
        // Active is stored as 1 or 0, the same encoding that observeCustomCatalog filters on with
        // active=1.
        final int _tmp = entity.getActive() ? 1 : 0;
        statement.bindLong(8, _tmp);
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `service_catalog_cache` (`code`,`catalogItemId`,`name`,`groupCode`,`groupName`,`allowedScopesJson`,`elementGroupsJson`,`active`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
  }

  // Arguments false and true mean a writable connection inside a transaction. A whole list is
  // therefore written together or not at all, and an empty list writes nothing. The Object result
  // follows the Kotlin suspend convention: it carries either Unit or the coroutine suspension
  // marker.
  @Override
  public Object upsertItems(final List<RequestWorkItem> items,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The adapter runs its prepared INSERT OR REPLACE once per element, in list order. If two
      // items share a key, the later one replaces the earlier.
      __insertAdapterOfRequestWorkItem.insert(_connection, items);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Writes a single state row in its own write transaction. An existing row with the same key is
  // replaced, so serverVersion and needsSync are overwritten together.
  @Override
  public Object upsertState(final RequestWorkSetState state,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfRequestWorkSetState.insert(_connection, state);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Writes catalog rows in one transaction. Rows that are not in the list stay in the table, so
  // clearCatalog must run first when the cache should hold only the new set.
  @Override
  public Object upsertCatalog(final List<ServiceCatalogCache> items,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfServiceCatalogCache.insert(_connection, items);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Runs the inherited replaceLocal inside one transaction using the continuation Room supplies.
  // Every write that method makes through this DAO then commits together, or none do if it throws.
  @Override
  public Object replaceLocal(final long requestId, final List<RequestWorkItem> items,
      final long serverVersion, final boolean needsSync, final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (_cont) -> {
      return super.replaceLocal(requestId, items, serverVersion, needsSync, _cont);
    }, $completion);
  }

  @Override
  public Flow<List<RequestWorkItem>> observeAll() {
    // The localWorkItemId tie-breaker keeps the order stable when positions repeat. For example,
    // items at position 0 with ids 5 and 3 come out as 3, then 5.
    final String _sql = "SELECT * FROM request_work_items ORDER BY requestId, position, localWorkItemId";
    // The false argument means the query does not run inside a transaction. The Flow re-runs the
    // block and emits a new list whenever request_work_items changes; writes to the other two
    // tables do not trigger it.
    return FlowUtil.createFlow(__db, false, new String[] {"request_work_items"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are looked up by name, so the column order of SELECT * does not matter. If a
        // column is missing, the lookup throws before any row is read.
        final int _columnIndexOfLocalWorkItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localWorkItemId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfClientUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientUid");
        final int _columnIndexOfServerWorkItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverWorkItemId");
        final int _columnIndexOfServiceCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serviceCode");
        final int _columnIndexOfServiceName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serviceName");
        final int _columnIndexOfDirectionCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "directionCode");
        final int _columnIndexOfDirectionName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "directionName");
        final int _columnIndexOfScope = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scope");
        final int _columnIndexOfElementIdsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elementIdsJson");
        final int _columnIndexOfElementNamesJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elementNamesJson");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quantity");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfUnitPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unitPrice");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        // The list is created before the loop, so a table with no rows yields an empty list, never
        // null.
        final List<RequestWorkItem> _result = new ArrayList<RequestWorkItem>();
        // step moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          final RequestWorkItem _item;
          final long _tmpLocalWorkItemId;
          _tmpLocalWorkItemId = _stmt.getLong(_columnIndexOfLocalWorkItemId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final String _tmpClientUid;
          if (_stmt.isNull(_columnIndexOfClientUid)) {
            _tmpClientUid = null;
          } else {
            _tmpClientUid = _stmt.getText(_columnIndexOfClientUid);
          }
          final long _tmpServerWorkItemId;
          _tmpServerWorkItemId = _stmt.getLong(_columnIndexOfServerWorkItemId);
          final String _tmpServiceCode;
          if (_stmt.isNull(_columnIndexOfServiceCode)) {
            _tmpServiceCode = null;
          } else {
            _tmpServiceCode = _stmt.getText(_columnIndexOfServiceCode);
          }
          final String _tmpServiceName;
          if (_stmt.isNull(_columnIndexOfServiceName)) {
            _tmpServiceName = null;
          } else {
            _tmpServiceName = _stmt.getText(_columnIndexOfServiceName);
          }
          final String _tmpDirectionCode;
          if (_stmt.isNull(_columnIndexOfDirectionCode)) {
            _tmpDirectionCode = null;
          } else {
            _tmpDirectionCode = _stmt.getText(_columnIndexOfDirectionCode);
          }
          final String _tmpDirectionName;
          if (_stmt.isNull(_columnIndexOfDirectionName)) {
            _tmpDirectionName = null;
          } else {
            _tmpDirectionName = _stmt.getText(_columnIndexOfDirectionName);
          }
          final String _tmpScope;
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null;
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope);
          }
          final String _tmpElementIdsJson;
          if (_stmt.isNull(_columnIndexOfElementIdsJson)) {
            _tmpElementIdsJson = null;
          } else {
            _tmpElementIdsJson = _stmt.getText(_columnIndexOfElementIdsJson);
          }
          final String _tmpElementNamesJson;
          if (_stmt.isNull(_columnIndexOfElementNamesJson)) {
            _tmpElementNamesJson = null;
          } else {
            _tmpElementNamesJson = _stmt.getText(_columnIndexOfElementNamesJson);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final double _tmpQuantity;
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity);
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          final double _tmpUnitPrice;
          _tmpUnitPrice = _stmt.getDouble(_columnIndexOfUnitPrice);
          final double _tmpTotalPrice;
          _tmpTotalPrice = _stmt.getDouble(_columnIndexOfTotalPrice);
          final int _tmpPosition;
          // Position is read as a long and cast to int to fit the entity field, matching the
          // widening done by the insert adapter.
          _tmpPosition = (int) (_stmt.getLong(_columnIndexOfPosition));
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          // Constructor arguments follow the entity's parameter order, which differs from nothing
          // here only because the columns were read in that same order. Any new field needs an
          // entry in both the adapter and this call.
          _item = new RequestWorkItem(_tmpLocalWorkItemId,_tmpRequestId,_tmpClientUid,_tmpServerWorkItemId,_tmpServiceCode,_tmpServiceName,_tmpDirectionCode,_tmpDirectionName,_tmpScope,_tmpElementIdsJson,_tmpElementNamesJson,_tmpDescription,_tmpQuantity,_tmpUnit,_tmpUnitPrice,_tmpTotalPrice,_tmpPosition,_tmpSource);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally frees the native statement even when a column lookup or a row read
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<RequestWorkItem>> observeByRequest(final long requestId) {
    // Same row ordering as getByRequest. Because this is a Flow, every change anywhere in
    // request_work_items re-runs the query, including changes to other requests.
    final String _sql = "SELECT * FROM request_work_items WHERE requestId=? ORDER BY position, localWorkItemId";
    return FlowUtil.createFlow(__db, false, new String[] {"request_work_items"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // SQLite parameters are numbered from 1. This binds the single requestId placeholder
        // before any step.
        _stmt.bindLong(_argIndex, requestId);
        final int _columnIndexOfLocalWorkItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localWorkItemId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfClientUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientUid");
        final int _columnIndexOfServerWorkItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverWorkItemId");
        final int _columnIndexOfServiceCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serviceCode");
        final int _columnIndexOfServiceName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serviceName");
        final int _columnIndexOfDirectionCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "directionCode");
        final int _columnIndexOfDirectionName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "directionName");
        final int _columnIndexOfScope = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scope");
        final int _columnIndexOfElementIdsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elementIdsJson");
        final int _columnIndexOfElementNamesJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elementNamesJson");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quantity");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfUnitPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unitPrice");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final List<RequestWorkItem> _result = new ArrayList<RequestWorkItem>();
        while (_stmt.step()) {
          final RequestWorkItem _item;
          final long _tmpLocalWorkItemId;
          _tmpLocalWorkItemId = _stmt.getLong(_columnIndexOfLocalWorkItemId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final String _tmpClientUid;
          if (_stmt.isNull(_columnIndexOfClientUid)) {
            _tmpClientUid = null;
          } else {
            _tmpClientUid = _stmt.getText(_columnIndexOfClientUid);
          }
          final long _tmpServerWorkItemId;
          _tmpServerWorkItemId = _stmt.getLong(_columnIndexOfServerWorkItemId);
          final String _tmpServiceCode;
          if (_stmt.isNull(_columnIndexOfServiceCode)) {
            _tmpServiceCode = null;
          } else {
            _tmpServiceCode = _stmt.getText(_columnIndexOfServiceCode);
          }
          final String _tmpServiceName;
          if (_stmt.isNull(_columnIndexOfServiceName)) {
            _tmpServiceName = null;
          } else {
            _tmpServiceName = _stmt.getText(_columnIndexOfServiceName);
          }
          final String _tmpDirectionCode;
          if (_stmt.isNull(_columnIndexOfDirectionCode)) {
            _tmpDirectionCode = null;
          } else {
            _tmpDirectionCode = _stmt.getText(_columnIndexOfDirectionCode);
          }
          final String _tmpDirectionName;
          if (_stmt.isNull(_columnIndexOfDirectionName)) {
            _tmpDirectionName = null;
          } else {
            _tmpDirectionName = _stmt.getText(_columnIndexOfDirectionName);
          }
          final String _tmpScope;
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null;
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope);
          }
          final String _tmpElementIdsJson;
          if (_stmt.isNull(_columnIndexOfElementIdsJson)) {
            _tmpElementIdsJson = null;
          } else {
            _tmpElementIdsJson = _stmt.getText(_columnIndexOfElementIdsJson);
          }
          final String _tmpElementNamesJson;
          if (_stmt.isNull(_columnIndexOfElementNamesJson)) {
            _tmpElementNamesJson = null;
          } else {
            _tmpElementNamesJson = _stmt.getText(_columnIndexOfElementNamesJson);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final double _tmpQuantity;
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity);
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          final double _tmpUnitPrice;
          _tmpUnitPrice = _stmt.getDouble(_columnIndexOfUnitPrice);
          final double _tmpTotalPrice;
          _tmpTotalPrice = _stmt.getDouble(_columnIndexOfTotalPrice);
          final int _tmpPosition;
          _tmpPosition = (int) (_stmt.getLong(_columnIndexOfPosition));
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          _item = new RequestWorkItem(_tmpLocalWorkItemId,_tmpRequestId,_tmpClientUid,_tmpServerWorkItemId,_tmpServiceCode,_tmpServiceName,_tmpDirectionCode,_tmpDirectionName,_tmpScope,_tmpElementIdsJson,_tmpElementNamesJson,_tmpDescription,_tmpQuantity,_tmpUnit,_tmpUnitPrice,_tmpTotalPrice,_tmpPosition,_tmpSource);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getByRequest(final long requestId,
      final Continuation<? super List<RequestWorkItem>> $completion) {
    final String _sql = "SELECT * FROM request_work_items WHERE requestId=? ORDER BY position, localWorkItemId";
    // Arguments true and false mean a read-only connection with no transaction: one query and one
    // result, with no later updates. It returns an empty list when the request has no items.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        final int _columnIndexOfLocalWorkItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localWorkItemId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfClientUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientUid");
        final int _columnIndexOfServerWorkItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverWorkItemId");
        final int _columnIndexOfServiceCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serviceCode");
        final int _columnIndexOfServiceName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serviceName");
        final int _columnIndexOfDirectionCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "directionCode");
        final int _columnIndexOfDirectionName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "directionName");
        final int _columnIndexOfScope = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scope");
        final int _columnIndexOfElementIdsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elementIdsJson");
        final int _columnIndexOfElementNamesJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elementNamesJson");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quantity");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfUnitPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unitPrice");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final List<RequestWorkItem> _result = new ArrayList<RequestWorkItem>();
        while (_stmt.step()) {
          final RequestWorkItem _item;
          final long _tmpLocalWorkItemId;
          _tmpLocalWorkItemId = _stmt.getLong(_columnIndexOfLocalWorkItemId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final String _tmpClientUid;
          if (_stmt.isNull(_columnIndexOfClientUid)) {
            _tmpClientUid = null;
          } else {
            _tmpClientUid = _stmt.getText(_columnIndexOfClientUid);
          }
          final long _tmpServerWorkItemId;
          _tmpServerWorkItemId = _stmt.getLong(_columnIndexOfServerWorkItemId);
          final String _tmpServiceCode;
          if (_stmt.isNull(_columnIndexOfServiceCode)) {
            _tmpServiceCode = null;
          } else {
            _tmpServiceCode = _stmt.getText(_columnIndexOfServiceCode);
          }
          final String _tmpServiceName;
          if (_stmt.isNull(_columnIndexOfServiceName)) {
            _tmpServiceName = null;
          } else {
            _tmpServiceName = _stmt.getText(_columnIndexOfServiceName);
          }
          final String _tmpDirectionCode;
          if (_stmt.isNull(_columnIndexOfDirectionCode)) {
            _tmpDirectionCode = null;
          } else {
            _tmpDirectionCode = _stmt.getText(_columnIndexOfDirectionCode);
          }
          final String _tmpDirectionName;
          if (_stmt.isNull(_columnIndexOfDirectionName)) {
            _tmpDirectionName = null;
          } else {
            _tmpDirectionName = _stmt.getText(_columnIndexOfDirectionName);
          }
          final String _tmpScope;
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null;
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope);
          }
          final String _tmpElementIdsJson;
          if (_stmt.isNull(_columnIndexOfElementIdsJson)) {
            _tmpElementIdsJson = null;
          } else {
            _tmpElementIdsJson = _stmt.getText(_columnIndexOfElementIdsJson);
          }
          final String _tmpElementNamesJson;
          if (_stmt.isNull(_columnIndexOfElementNamesJson)) {
            _tmpElementNamesJson = null;
          } else {
            _tmpElementNamesJson = _stmt.getText(_columnIndexOfElementNamesJson);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final double _tmpQuantity;
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity);
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          final double _tmpUnitPrice;
          _tmpUnitPrice = _stmt.getDouble(_columnIndexOfUnitPrice);
          final double _tmpTotalPrice;
          _tmpTotalPrice = _stmt.getDouble(_columnIndexOfTotalPrice);
          final int _tmpPosition;
          _tmpPosition = (int) (_stmt.getLong(_columnIndexOfPosition));
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          _item = new RequestWorkItem(_tmpLocalWorkItemId,_tmpRequestId,_tmpClientUid,_tmpServerWorkItemId,_tmpServiceCode,_tmpServiceName,_tmpDirectionCode,_tmpDirectionName,_tmpScope,_tmpElementIdsJson,_tmpElementNamesJson,_tmpDescription,_tmpQuantity,_tmpUnit,_tmpUnitPrice,_tmpTotalPrice,_tmpPosition,_tmpSource);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getState(final long requestId,
      final Continuation<? super RequestWorkSetState> $completion) {
    // LIMIT 1 stops after the first match, so at most one state row is read for the request.
    final String _sql = "SELECT * FROM request_work_set_state WHERE requestId=? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfServerVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverVersion");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final RequestWorkSetState _result;
        // A single step decides between the two cases: a matching row becomes an entity, and no
        // matching row returns null.
        if (_stmt.step()) {
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpServerVersion;
          _tmpServerVersion = _stmt.getLong(_columnIndexOfServerVersion);
          final boolean _tmpNeedsSync;
          final int _tmp;
          // Any non-zero stored value counts as true. A stored 1 becomes true and 0 becomes false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp != 0;
          _result = new RequestWorkSetState(_tmpRequestId,_tmpServerVersion,_tmpNeedsSync);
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
  public Object getPendingRequestIds(final Continuation<? super List<Long>> $completion) {
    // Returns the ids of requests whose state row was written with needsSync true, in ascending id
    // order. Requests with no state row are never listed.
    final String _sql = "SELECT requestId FROM request_work_set_state WHERE needsSync=1 ORDER BY requestId";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<Long> _result = new ArrayList<Long>();
        while (_stmt.step()) {
          final Long _item;
          // Only one column is selected, so it is read at index 0. A NULL requestId would be added
          // to the list as a null element rather than skipped.
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getLong(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<ServiceCatalogCache>> observeCustomCatalog() {
    // Inactive entries stay in the table but are left out here. Results are ordered by groupName
    // and then by name within each group.
    final String _sql = "SELECT * FROM service_catalog_cache WHERE active=1 ORDER BY groupName, name";
    // Emits a new list on each change to service_catalog_cache, including the delete done by
    // clearCatalog.
    return FlowUtil.createFlow(__db, false, new String[] {"service_catalog_cache"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
        final int _columnIndexOfCatalogItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catalogItemId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfGroupCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupCode");
        final int _columnIndexOfGroupName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupName");
        final int _columnIndexOfAllowedScopesJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "allowedScopesJson");
        final int _columnIndexOfElementGroupsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elementGroupsJson");
        final int _columnIndexOfActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "active");
        final List<ServiceCatalogCache> _result = new ArrayList<ServiceCatalogCache>();
        while (_stmt.step()) {
          final ServiceCatalogCache _item;
          final String _tmpCode;
          if (_stmt.isNull(_columnIndexOfCode)) {
            _tmpCode = null;
          } else {
            _tmpCode = _stmt.getText(_columnIndexOfCode);
          }
          final long _tmpCatalogItemId;
          _tmpCatalogItemId = _stmt.getLong(_columnIndexOfCatalogItemId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpGroupCode;
          if (_stmt.isNull(_columnIndexOfGroupCode)) {
            _tmpGroupCode = null;
          } else {
            _tmpGroupCode = _stmt.getText(_columnIndexOfGroupCode);
          }
          final String _tmpGroupName;
          if (_stmt.isNull(_columnIndexOfGroupName)) {
            _tmpGroupName = null;
          } else {
            _tmpGroupName = _stmt.getText(_columnIndexOfGroupName);
          }
          final String _tmpAllowedScopesJson;
          if (_stmt.isNull(_columnIndexOfAllowedScopesJson)) {
            _tmpAllowedScopesJson = null;
          } else {
            _tmpAllowedScopesJson = _stmt.getText(_columnIndexOfAllowedScopesJson);
          }
          final String _tmpElementGroupsJson;
          if (_stmt.isNull(_columnIndexOfElementGroupsJson)) {
            _tmpElementGroupsJson = null;
          } else {
            _tmpElementGroupsJson = _stmt.getText(_columnIndexOfElementGroupsJson);
          }
          final boolean _tmpActive;
          final int _tmp;
          // As with needsSync, any non-zero active value is read as true, although the query
          // already keeps only rows equal to 1.
          _tmp = (int) (_stmt.getLong(_columnIndexOfActive));
          _tmpActive = _tmp != 0;
          _item = new ServiceCatalogCache(_tmpCode,_tmpCatalogItemId,_tmpName,_tmpGroupCode,_tmpGroupName,_tmpAllowedScopesJson,_tmpElementGroupsJson,_tmpActive);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object deleteItems(final long requestId, final Continuation<? super Unit> $completion) {
    // Removes every item of one request in a write transaction and leaves that request's state row
    // as it is. A request with no items deletes nothing and does not fail.
    final String _sql = "DELETE FROM request_work_items WHERE requestId=?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        // One step runs the DELETE; the statement returns no rows, so the step result is not
        // needed.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object clearCatalog(final Continuation<? super Unit> $completion) {
    // Empties the whole catalog cache in one write transaction, which is the only way rows leave
    // that table in this class.
    final String _sql = "DELETE FROM service_catalog_cache";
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

  // Returns an empty list because every column here is bound and read directly as text, long or
  // double, so no type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
