/*
 * Stores and reads completion data for repair requests in SQLite through Room. Each request has
 * one detail row in request_completion_details and an ordered set of extra services in
 * request_additional_services. Writes go through four insert adapters, which replace rows on
 * conflict for normal saves and abort on conflict for restores, plus prepared UPDATE and DELETE
 * statements. Two of them also rewrite the matching repair_requests row. The two multi-step
 * operations run the superclass implementation inside one transaction. Reads map columns by name
 * into entities, and the single-request reads attach the service list through a second query keyed
 * by requestId.
 */
package com.garrofen.data.dao;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.db.Converters;
import com.garrofen.data.entity.RequestAdditionalService;
import com.garrofen.data.entity.RequestCompletionDetail;
import com.garrofen.data.entity.RequestCompletionWithServices;
import com.garrofen.data.entity.RequestStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Concrete implementation of the abstract RequestCompletionDao. The constructor builds its
 * adapters once and reuses them for every call, so the instance holds no per-call state beyond the
 * database reference. Every method does its work inside a callback that DBUtil or FlowUtil runs on
 * a connection they supply.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RequestCompletionDao_Impl extends RequestCompletionDao {
  // Database that every operation runs against; it is passed to DBUtil and FlowUtil, which pick
  // the connection, open any transaction, and track table changes for the observing flow.
  private final RoomDatabase __db;

  // Adapter behind upsertDetail. Its INSERT OR REPLACE means a row that conflicts with the new
  // detail on a uniqueness constraint is deleted and the new row written in its place.
  private final EntityInsertAdapter<RequestCompletionDetail> __insertAdapterOfRequestCompletionDetail;

  // Adapter behind insertServices, with the same replace-on-conflict behaviour as the detail
  // adapter above.
  private final EntityInsertAdapter<RequestAdditionalService> __insertAdapterOfRequestAdditionalService;

  // Turns RequestStatus values into the text bound into the status column of repair_requests by
  // the two legacy UPDATE methods.
  private final Converters __converters = new Converters();

  // Abort-on-conflict twin of the detail adapter, used by insertDetailForRestore: a conflicting
  // row makes the insert throw instead of overwriting existing data.
  private final EntityInsertAdapter<RequestCompletionDetail> __insertAdapterOfRequestCompletionDetail_1;

  // Abort-on-conflict twin of the service adapter, used by insertServiceForRestore.
  private final EntityInsertAdapter<RequestAdditionalService> __insertAdapterOfRequestAdditionalService_1;

  // Builds all four adapters eagerly. Each one only carries SQL text and bind logic; the
  // connection comes with every insert call, so sharing them across calls and coroutines does not
  // share open statements.
  public RequestCompletionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfRequestCompletionDetail = new EntityInsertAdapter<RequestCompletionDetail>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Column order in this list fixes the bind indexes 1 to 23 below. Adding or renaming a
        // column means changing this text, both bind methods and the four readers that construct
        // RequestCompletionDetail.
        return "INSERT OR REPLACE INTO `request_completion_details` (`requestId`,`serverRequestId`,`persistedOnServer`,`pricingMode`,`workStartedAt`,`workCompletedAt`,`trackedWorkDurationMinutes`,`confirmedWorkDurationMinutes`,`workDurationOverridden`,`hourlyRateRub`,`laborAmount`,`matrixAmount`,`additionalServicesAmount`,`calculatedTotalAmount`,`finalAmount`,`finalAmountOverridden`,`completedByName`,`updatedByName`,`source`,`clientVersion`,`serverCreatedAt`,`serverUpdatedAt`,`needsSync`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RequestCompletionDetail entity) {
        // requestId and serverRequestId are bound as plain longs with no null check, so a value of
        // 0 is stored as 0 and not as NULL.
        statement.bindLong(1, entity.getRequestId());
        statement.bindLong(2, entity.getServerRequestId());
        // Booleans are stored as integers 1 or 0. The readers below turn any nonzero stored value
        // back into true.
        final int _tmp = entity.getPersistedOnServer() ? 1 : 0;
        statement.bindLong(3, _tmp);
        // Every nullable text field follows this pattern: a null Java string binds SQL NULL, so
        // the column reads back as null and not as an empty string.
        if (entity.getPricingMode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getPricingMode());
        }
        if (entity.getWorkStartedAt() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getWorkStartedAt());
        }
        if (entity.getWorkCompletedAt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getWorkCompletedAt());
        }
        // Minute counts are bound as longs here and read back through an int cast, so values
        // round-trip unchanged only within int range.
        statement.bindLong(7, entity.getTrackedWorkDurationMinutes());
        statement.bindLong(8, entity.getConfirmedWorkDurationMinutes());
        final int _tmp_1 = entity.getWorkDurationOverridden() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        // Rates and money amounts are bound as doubles without rounding; whatever precision the
        // entity holds is what the REAL column receives.
        statement.bindDouble(10, entity.getHourlyRateRub());
        statement.bindDouble(11, entity.getLaborAmount());
        statement.bindDouble(12, entity.getMatrixAmount());
        statement.bindDouble(13, entity.getAdditionalServicesAmount());
        statement.bindDouble(14, entity.getCalculatedTotalAmount());
        statement.bindDouble(15, entity.getFinalAmount());
        final int _tmp_2 = entity.getFinalAmountOverridden() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        if (entity.getCompletedByName() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getCompletedByName());
        }
        if (entity.getUpdatedByName() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getUpdatedByName());
        }
        if (entity.getSource() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getSource());
        }
        if (entity.getClientVersion() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getClientVersion());
        }
        if (entity.getServerCreatedAt() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getServerCreatedAt());
        }
        if (entity.getServerUpdatedAt() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getServerUpdatedAt());
        }
        // needsSync is the flag that getPendingDetails and getPendingRequestIds filter on with
        // needsSync = 1, which is what this binding writes for true.
        final int _tmp_3 = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(23, _tmp_3);
      }
    };
    this.__insertAdapterOfRequestAdditionalService = new EntityInsertAdapter<RequestAdditionalService>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns a serviceId of 0 into NULL before insertion, so a service object that
        // still holds 0 does not insert a literal 0 key. Any nonzero id passes through, and under
        // REPLACE a row that conflicts with it is overwritten.
        return "INSERT OR REPLACE INTO `request_additional_services` (`serviceId`,`requestId`,`serverServiceId`,`name`,`price`,`position`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RequestAdditionalService entity) {
        // The raw serviceId is bound as is; the zero check happens in SQL through nullif, so the
        // Java side needs no branch.
        statement.bindLong(1, entity.getServiceId());
        statement.bindLong(2, entity.getRequestId());
        statement.bindLong(3, entity.getServerServiceId());
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getName());
        }
        // Price is a double and position an int; position is the first sort key in getServices and
        // getAllServicesOnce.
        statement.bindDouble(5, entity.getPrice());
        statement.bindLong(6, entity.getPosition());
      }
    };
    this.__insertAdapterOfRequestCompletionDetail_1 = new EntityInsertAdapter<RequestCompletionDetail>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Same columns and binding as the replace adapter; only the conflict clause differs. A
        // clash raises a constraint exception from insert.
        return "INSERT OR ABORT INTO `request_completion_details` (`requestId`,`serverRequestId`,`persistedOnServer`,`pricingMode`,`workStartedAt`,`workCompletedAt`,`trackedWorkDurationMinutes`,`confirmedWorkDurationMinutes`,`workDurationOverridden`,`hourlyRateRub`,`laborAmount`,`matrixAmount`,`additionalServicesAmount`,`calculatedTotalAmount`,`finalAmount`,`finalAmountOverridden`,`completedByName`,`updatedByName`,`source`,`clientVersion`,`serverCreatedAt`,`serverUpdatedAt`,`needsSync`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RequestCompletionDetail entity) {
        // Bind order matches the column list above exactly; the two detail adapters must be
        // changed together to stay in step.
        statement.bindLong(1, entity.getRequestId());
        statement.bindLong(2, entity.getServerRequestId());
        final int _tmp = entity.getPersistedOnServer() ? 1 : 0;
        statement.bindLong(3, _tmp);
        if (entity.getPricingMode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getPricingMode());
        }
        if (entity.getWorkStartedAt() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getWorkStartedAt());
        }
        if (entity.getWorkCompletedAt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getWorkCompletedAt());
        }
        statement.bindLong(7, entity.getTrackedWorkDurationMinutes());
        statement.bindLong(8, entity.getConfirmedWorkDurationMinutes());
        final int _tmp_1 = entity.getWorkDurationOverridden() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        statement.bindDouble(10, entity.getHourlyRateRub());
        statement.bindDouble(11, entity.getLaborAmount());
        statement.bindDouble(12, entity.getMatrixAmount());
        statement.bindDouble(13, entity.getAdditionalServicesAmount());
        statement.bindDouble(14, entity.getCalculatedTotalAmount());
        statement.bindDouble(15, entity.getFinalAmount());
        final int _tmp_2 = entity.getFinalAmountOverridden() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        if (entity.getCompletedByName() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getCompletedByName());
        }
        if (entity.getUpdatedByName() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getUpdatedByName());
        }
        if (entity.getSource() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getSource());
        }
        if (entity.getClientVersion() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getClientVersion());
        }
        if (entity.getServerCreatedAt() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getServerCreatedAt());
        }
        if (entity.getServerUpdatedAt() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getServerUpdatedAt());
        }
        final int _tmp_3 = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(23, _tmp_3);
      }
    };
    this.__insertAdapterOfRequestAdditionalService_1 = new EntityInsertAdapter<RequestAdditionalService>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif still applies here, so a restored service with id 0 is inserted without a fixed
        // key, while a nonzero id that already exists makes the insert abort.
        return "INSERT OR ABORT INTO `request_additional_services` (`serviceId`,`requestId`,`serverServiceId`,`name`,`price`,`position`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RequestAdditionalService entity) {
        // Binding mirrors the replace adapter for services one for one.
        statement.bindLong(1, entity.getServiceId());
        statement.bindLong(2, entity.getRequestId());
        statement.bindLong(3, entity.getServerServiceId());
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getName());
        }
        statement.bindDouble(5, entity.getPrice());
        statement.bindLong(6, entity.getPosition());
      }
    };
  }

  // Writes one detail row. The flags false and true tell DBUtil this is a write that runs inside a
  // transaction. The Object return is the coroutine result, or the suspension marker while the
  // work is pending.
  @Override
  protected Object upsertDetail(final RequestCompletionDetail detail,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Insert uses the connection DBUtil opened for this transaction; the adapter prepares and
      // closes its own statement.
      __insertAdapterOfRequestCompletionDetail.insert(_connection, detail);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Inserts the whole list under one transaction with replace semantics. An empty list writes
  // nothing. If one row fails, the exception leaves the transaction and none of the list is
  // committed.
  @Override
  protected Object insertServices(final List<RequestAdditionalService> services,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The iterable overload reuses one prepared statement for every element, rebinding it per
      // service.
      __insertAdapterOfRequestAdditionalService.insert(_connection, services);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Restore path for one detail. Unlike upsertDetail, a conflict throws out of this suspending
  // call, and the surrounding write transaction is rolled back.
  @Override
  public Object insertDetailForRestore(final RequestCompletionDetail detail,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfRequestCompletionDetail_1.insert(_connection, detail);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Restore path for a single service, with the same abort-on-conflict rule as
  // insertDetailForRestore.
  @Override
  public Object insertServiceForRestore(final RequestAdditionalService service,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfRequestAdditionalService_1.insert(_connection, service);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Runs the superclass's saveLocalCompletion inside one database transaction, so every DAO call
  // that method makes commits together or not at all.
  @Override
  public Object saveLocalCompletion(final RequestCompletionDetail detail,
      final List<RequestAdditionalService> services, final String workCompletedAt,
      final Continuation<? super Unit> $completion) {
    // The lambda hands the superclass method the transaction's continuation __cont. Its nested
    // suspending DAO calls then run on the same transaction instead of each opening their own.
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> RequestCompletionDao_Impl.super.saveLocalCompletion(detail, services, workCompletedAt, __cont), $completion);
  }

  // Same transaction wrapping for replaceFromServer. If any step inside the superclass body
  // throws, all of its writes roll back together.
  @Override
  public Object replaceFromServer(final RequestCompletionDetail detail,
      final List<RequestAdditionalService> services, final Continuation<? super Unit> $completion) {
    // Calling super through the lambda is what places the superclass body inside
    // performInTransactionSuspending; calling it directly would skip the transaction.
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> RequestCompletionDao_Impl.super.replaceFromServer(detail, services, __cont), $completion);
  }

  // Returns a flow that emits the detail for requestId together with its services, or null when no
  // detail row exists. The true flag runs each query in a transaction, and the table array makes
  // any change to either table trigger a fresh query and emission.
  @Override
  public Flow<RequestCompletionWithServices> observeByRequestId(final long requestId) {
    // LIMIT 1 caps the result at one detail row; the key-collection pass below therefore registers
    // at most one requestId.
    final String _sql = "SELECT * FROM request_completion_details WHERE requestId = ? LIMIT 1";
    return FlowUtil.createFlow(__db, true, new String[] {"request_additional_services",
        "request_completion_details"}, (_connection) -> {
      // The statement is prepared on the connection the flow supplies for this run and is closed
      // in the finally block whatever happens.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The single placeholder is the requestId filter; index 1 is the first bind position in
        // SQLite.
        _stmt.bindLong(_argIndex, requestId);
        // Columns are looked up by name, so the SELECT * column order does not matter. A column
        // missing from the table throws here before any row is read.
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfServerRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverRequestId");
        final int _columnIndexOfPersistedOnServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "persistedOnServer");
        final int _columnIndexOfPricingMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricingMode");
        final int _columnIndexOfWorkStartedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workStartedAt");
        final int _columnIndexOfWorkCompletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workCompletedAt");
        final int _columnIndexOfTrackedWorkDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trackedWorkDurationMinutes");
        final int _columnIndexOfConfirmedWorkDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "confirmedWorkDurationMinutes");
        final int _columnIndexOfWorkDurationOverridden = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workDurationOverridden");
        final int _columnIndexOfHourlyRateRub = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hourlyRateRub");
        final int _columnIndexOfLaborAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "laborAmount");
        final int _columnIndexOfMatrixAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matrixAmount");
        final int _columnIndexOfAdditionalServicesAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "additionalServicesAmount");
        final int _columnIndexOfCalculatedTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "calculatedTotalAmount");
        final int _columnIndexOfFinalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "finalAmount");
        final int _columnIndexOfFinalAmountOverridden = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "finalAmountOverridden");
        final int _columnIndexOfCompletedByName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completedByName");
        final int _columnIndexOfUpdatedByName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedByName");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfClientVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientVersion");
        final int _columnIndexOfServerCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverCreatedAt");
        final int _columnIndexOfServerUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverUpdatedAt");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        // Maps each requestId found to an empty list that the relation fetch fills with service
        // rows; a LongSparseArray keys on primitive longs without boxing.
        final LongSparseArray<ArrayList<RequestAdditionalService>> _collectionRequestAdditionalServices = new LongSparseArray<ArrayList<RequestAdditionalService>>();
        // First pass steps through every row only to collect keys, creating one list per distinct
        // requestId.
        while (_stmt.step()) {
          final long _tmpKey = _stmt.getLong(_columnIndexOfRequestId);
          if (!_collectionRequestAdditionalServices.containsKey(_tmpKey)) {
            _collectionRequestAdditionalServices.put(_tmpKey, new ArrayList<RequestAdditionalService>());
          }
        }
        // Rewinds the statement so the same query can be stepped again from the first row. The
        // bound requestId stays in place across the reset, so nothing needs rebinding.
        _stmt.reset();
        // Fills the service lists in a second query. This must come after key collection and
        // before the second pass, which reads the filled lists.
        __fetchRelationshiprequestAdditionalServicesAscomGarrofenDataEntityRequestAdditionalService(_connection, _collectionRequestAdditionalServices);
        final RequestCompletionWithServices _result;
        // Second pass: no row means there is no detail for this request and the flow emits null.
        // For example, requestId 42 with no saved detail gives null even if services with
        // requestId 42 exist.
        if (_stmt.step()) {
          final RequestCompletionDetail _tmpDetail;
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpServerRequestId;
          _tmpServerRequestId = _stmt.getLong(_columnIndexOfServerRequestId);
          final boolean _tmpPersistedOnServer;
          final int _tmp;
          // Each stored boolean is read as a long, narrowed to int and compared with 0, so 1 and
          // any other nonzero value both read as true.
          _tmp = (int) (_stmt.getLong(_columnIndexOfPersistedOnServer));
          _tmpPersistedOnServer = _tmp != 0;
          final String _tmpPricingMode;
          // Nullable text columns read back as Java null when the stored value is NULL, matching
          // the null binding in the adapters.
          if (_stmt.isNull(_columnIndexOfPricingMode)) {
            _tmpPricingMode = null;
          } else {
            _tmpPricingMode = _stmt.getText(_columnIndexOfPricingMode);
          }
          final String _tmpWorkStartedAt;
          if (_stmt.isNull(_columnIndexOfWorkStartedAt)) {
            _tmpWorkStartedAt = null;
          } else {
            _tmpWorkStartedAt = _stmt.getText(_columnIndexOfWorkStartedAt);
          }
          final String _tmpWorkCompletedAt;
          if (_stmt.isNull(_columnIndexOfWorkCompletedAt)) {
            _tmpWorkCompletedAt = null;
          } else {
            _tmpWorkCompletedAt = _stmt.getText(_columnIndexOfWorkCompletedAt);
          }
          final int _tmpTrackedWorkDurationMinutes;
          // The minute columns are narrowed from long to int by a cast, so a stored value beyond
          // int range wraps and does not fail.
          _tmpTrackedWorkDurationMinutes = (int) (_stmt.getLong(_columnIndexOfTrackedWorkDurationMinutes));
          final int _tmpConfirmedWorkDurationMinutes;
          _tmpConfirmedWorkDurationMinutes = (int) (_stmt.getLong(_columnIndexOfConfirmedWorkDurationMinutes));
          final boolean _tmpWorkDurationOverridden;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfWorkDurationOverridden));
          _tmpWorkDurationOverridden = _tmp_1 != 0;
          final double _tmpHourlyRateRub;
          _tmpHourlyRateRub = _stmt.getDouble(_columnIndexOfHourlyRateRub);
          final double _tmpLaborAmount;
          _tmpLaborAmount = _stmt.getDouble(_columnIndexOfLaborAmount);
          final double _tmpMatrixAmount;
          _tmpMatrixAmount = _stmt.getDouble(_columnIndexOfMatrixAmount);
          final double _tmpAdditionalServicesAmount;
          _tmpAdditionalServicesAmount = _stmt.getDouble(_columnIndexOfAdditionalServicesAmount);
          final double _tmpCalculatedTotalAmount;
          _tmpCalculatedTotalAmount = _stmt.getDouble(_columnIndexOfCalculatedTotalAmount);
          final double _tmpFinalAmount;
          _tmpFinalAmount = _stmt.getDouble(_columnIndexOfFinalAmount);
          final boolean _tmpFinalAmountOverridden;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfFinalAmountOverridden));
          _tmpFinalAmountOverridden = _tmp_2 != 0;
          final String _tmpCompletedByName;
          if (_stmt.isNull(_columnIndexOfCompletedByName)) {
            _tmpCompletedByName = null;
          } else {
            _tmpCompletedByName = _stmt.getText(_columnIndexOfCompletedByName);
          }
          final String _tmpUpdatedByName;
          if (_stmt.isNull(_columnIndexOfUpdatedByName)) {
            _tmpUpdatedByName = null;
          } else {
            _tmpUpdatedByName = _stmt.getText(_columnIndexOfUpdatedByName);
          }
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          final String _tmpClientVersion;
          if (_stmt.isNull(_columnIndexOfClientVersion)) {
            _tmpClientVersion = null;
          } else {
            _tmpClientVersion = _stmt.getText(_columnIndexOfClientVersion);
          }
          final String _tmpServerCreatedAt;
          if (_stmt.isNull(_columnIndexOfServerCreatedAt)) {
            _tmpServerCreatedAt = null;
          } else {
            _tmpServerCreatedAt = _stmt.getText(_columnIndexOfServerCreatedAt);
          }
          final String _tmpServerUpdatedAt;
          if (_stmt.isNull(_columnIndexOfServerUpdatedAt)) {
            _tmpServerUpdatedAt = null;
          } else {
            _tmpServerUpdatedAt = _stmt.getText(_columnIndexOfServerUpdatedAt);
          }
          final boolean _tmpNeedsSync;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_3 != 0;
          // Constructor arguments follow the entity's parameter order, which matches the adapter's
          // column list; reordering either side silently swaps values of the same type.
          _tmpDetail = new RequestCompletionDetail(_tmpRequestId,_tmpServerRequestId,_tmpPersistedOnServer,_tmpPricingMode,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpTrackedWorkDurationMinutes,_tmpConfirmedWorkDurationMinutes,_tmpWorkDurationOverridden,_tmpHourlyRateRub,_tmpLaborAmount,_tmpMatrixAmount,_tmpAdditionalServicesAmount,_tmpCalculatedTotalAmount,_tmpFinalAmount,_tmpFinalAmountOverridden,_tmpCompletedByName,_tmpUpdatedByName,_tmpSource,_tmpClientVersion,_tmpServerCreatedAt,_tmpServerUpdatedAt,_tmpNeedsSync);
          ArrayList<RequestAdditionalService> _tmpServicesCollection_1 = null;
          final long _tmpKey_1;
          // The key is read again from the current row. Because the first pass registered it, the
          // lookup finds a list, which is empty when the request has no services.
          _tmpKey_1 = _stmt.getLong(_columnIndexOfRequestId);
          // The list's order follows the relation query, which has no ORDER BY; getServices is the
          // read that sorts by position.
          _tmpServicesCollection_1 = _collectionRequestAdditionalServices.get(_tmpKey_1);
          _result = new RequestCompletionWithServices(_tmpDetail,_tmpServicesCollection_1);
        } else {
          _result = null;
        }
        // The object is built fresh on each emission; nothing is cached between runs of the flow.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // One-shot version of observeByRequestId: it returns the detail with its services, or null when
  // no detail row exists.
  @Override
  public Object getByRequestId(final long requestId,
      final Continuation<? super RequestCompletionWithServices> $completion) {
    final String _sql = "SELECT * FROM request_completion_details WHERE requestId = ? LIMIT 1";
    // The flags true and true mark a read-only call inside a transaction, so the detail query and
    // the service query see the same snapshot of both tables.
    return DBUtil.performSuspending(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfServerRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverRequestId");
        final int _columnIndexOfPersistedOnServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "persistedOnServer");
        final int _columnIndexOfPricingMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricingMode");
        final int _columnIndexOfWorkStartedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workStartedAt");
        final int _columnIndexOfWorkCompletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workCompletedAt");
        final int _columnIndexOfTrackedWorkDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trackedWorkDurationMinutes");
        final int _columnIndexOfConfirmedWorkDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "confirmedWorkDurationMinutes");
        final int _columnIndexOfWorkDurationOverridden = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workDurationOverridden");
        final int _columnIndexOfHourlyRateRub = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hourlyRateRub");
        final int _columnIndexOfLaborAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "laborAmount");
        final int _columnIndexOfMatrixAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matrixAmount");
        final int _columnIndexOfAdditionalServicesAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "additionalServicesAmount");
        final int _columnIndexOfCalculatedTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "calculatedTotalAmount");
        final int _columnIndexOfFinalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "finalAmount");
        final int _columnIndexOfFinalAmountOverridden = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "finalAmountOverridden");
        final int _columnIndexOfCompletedByName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completedByName");
        final int _columnIndexOfUpdatedByName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedByName");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfClientVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientVersion");
        final int _columnIndexOfServerCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverCreatedAt");
        final int _columnIndexOfServerUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverUpdatedAt");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        // Same two-pass pattern as the observing flow: collect keys, reset, fetch services, then
        // build the single result.
        final LongSparseArray<ArrayList<RequestAdditionalService>> _collectionRequestAdditionalServices = new LongSparseArray<ArrayList<RequestAdditionalService>>();
        while (_stmt.step()) {
          final long _tmpKey = _stmt.getLong(_columnIndexOfRequestId);
          if (!_collectionRequestAdditionalServices.containsKey(_tmpKey)) {
            _collectionRequestAdditionalServices.put(_tmpKey, new ArrayList<RequestAdditionalService>());
          }
        }
        // Reset keeps the requestId binding, so the second pass reads the same filtered row.
        _stmt.reset();
        // Services are fetched within the same read transaction as the detail row, so a concurrent
        // write cannot make them disagree.
        __fetchRelationshiprequestAdditionalServicesAscomGarrofenDataEntityRequestAdditionalService(_connection, _collectionRequestAdditionalServices);
        final RequestCompletionWithServices _result;
        // No matching row yields null, which the caller receives as the suspend result.
        if (_stmt.step()) {
          final RequestCompletionDetail _tmpDetail;
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpServerRequestId;
          _tmpServerRequestId = _stmt.getLong(_columnIndexOfServerRequestId);
          final boolean _tmpPersistedOnServer;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPersistedOnServer));
          _tmpPersistedOnServer = _tmp != 0;
          final String _tmpPricingMode;
          if (_stmt.isNull(_columnIndexOfPricingMode)) {
            _tmpPricingMode = null;
          } else {
            _tmpPricingMode = _stmt.getText(_columnIndexOfPricingMode);
          }
          final String _tmpWorkStartedAt;
          if (_stmt.isNull(_columnIndexOfWorkStartedAt)) {
            _tmpWorkStartedAt = null;
          } else {
            _tmpWorkStartedAt = _stmt.getText(_columnIndexOfWorkStartedAt);
          }
          final String _tmpWorkCompletedAt;
          if (_stmt.isNull(_columnIndexOfWorkCompletedAt)) {
            _tmpWorkCompletedAt = null;
          } else {
            _tmpWorkCompletedAt = _stmt.getText(_columnIndexOfWorkCompletedAt);
          }
          final int _tmpTrackedWorkDurationMinutes;
          _tmpTrackedWorkDurationMinutes = (int) (_stmt.getLong(_columnIndexOfTrackedWorkDurationMinutes));
          final int _tmpConfirmedWorkDurationMinutes;
          _tmpConfirmedWorkDurationMinutes = (int) (_stmt.getLong(_columnIndexOfConfirmedWorkDurationMinutes));
          final boolean _tmpWorkDurationOverridden;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfWorkDurationOverridden));
          _tmpWorkDurationOverridden = _tmp_1 != 0;
          final double _tmpHourlyRateRub;
          _tmpHourlyRateRub = _stmt.getDouble(_columnIndexOfHourlyRateRub);
          final double _tmpLaborAmount;
          _tmpLaborAmount = _stmt.getDouble(_columnIndexOfLaborAmount);
          final double _tmpMatrixAmount;
          _tmpMatrixAmount = _stmt.getDouble(_columnIndexOfMatrixAmount);
          final double _tmpAdditionalServicesAmount;
          _tmpAdditionalServicesAmount = _stmt.getDouble(_columnIndexOfAdditionalServicesAmount);
          final double _tmpCalculatedTotalAmount;
          _tmpCalculatedTotalAmount = _stmt.getDouble(_columnIndexOfCalculatedTotalAmount);
          final double _tmpFinalAmount;
          _tmpFinalAmount = _stmt.getDouble(_columnIndexOfFinalAmount);
          final boolean _tmpFinalAmountOverridden;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfFinalAmountOverridden));
          _tmpFinalAmountOverridden = _tmp_2 != 0;
          final String _tmpCompletedByName;
          if (_stmt.isNull(_columnIndexOfCompletedByName)) {
            _tmpCompletedByName = null;
          } else {
            _tmpCompletedByName = _stmt.getText(_columnIndexOfCompletedByName);
          }
          final String _tmpUpdatedByName;
          if (_stmt.isNull(_columnIndexOfUpdatedByName)) {
            _tmpUpdatedByName = null;
          } else {
            _tmpUpdatedByName = _stmt.getText(_columnIndexOfUpdatedByName);
          }
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          final String _tmpClientVersion;
          if (_stmt.isNull(_columnIndexOfClientVersion)) {
            _tmpClientVersion = null;
          } else {
            _tmpClientVersion = _stmt.getText(_columnIndexOfClientVersion);
          }
          final String _tmpServerCreatedAt;
          if (_stmt.isNull(_columnIndexOfServerCreatedAt)) {
            _tmpServerCreatedAt = null;
          } else {
            _tmpServerCreatedAt = _stmt.getText(_columnIndexOfServerCreatedAt);
          }
          final String _tmpServerUpdatedAt;
          if (_stmt.isNull(_columnIndexOfServerUpdatedAt)) {
            _tmpServerUpdatedAt = null;
          } else {
            _tmpServerUpdatedAt = _stmt.getText(_columnIndexOfServerUpdatedAt);
          }
          final boolean _tmpNeedsSync;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_3 != 0;
          _tmpDetail = new RequestCompletionDetail(_tmpRequestId,_tmpServerRequestId,_tmpPersistedOnServer,_tmpPricingMode,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpTrackedWorkDurationMinutes,_tmpConfirmedWorkDurationMinutes,_tmpWorkDurationOverridden,_tmpHourlyRateRub,_tmpLaborAmount,_tmpMatrixAmount,_tmpAdditionalServicesAmount,_tmpCalculatedTotalAmount,_tmpFinalAmount,_tmpFinalAmountOverridden,_tmpCompletedByName,_tmpUpdatedByName,_tmpSource,_tmpClientVersion,_tmpServerCreatedAt,_tmpServerUpdatedAt,_tmpNeedsSync);
          ArrayList<RequestAdditionalService> _tmpServicesCollection_1 = null;
          final long _tmpKey_1;
          _tmpKey_1 = _stmt.getLong(_columnIndexOfRequestId);
          // The lookup is by the row's own requestId, which equals the argument because of the
          // WHERE clause.
          _tmpServicesCollection_1 = _collectionRequestAdditionalServices.get(_tmpKey_1);
          _result = new RequestCompletionWithServices(_tmpDetail,_tmpServicesCollection_1);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns every detail still marked for sync, ordered by requestId. It returns an empty list,
  // never null, when nothing is pending.
  @Override
  public Object getPendingDetails(
      final Continuation<? super List<RequestCompletionDetail>> $completion) {
    // The filter matches only a stored 1; the adapters write 1 or 0, so every detail saved with
    // needsSync true qualifies.
    final String _sql = "SELECT * FROM request_completion_details WHERE needsSync = 1 ORDER BY requestId";
    // Read-only and outside a transaction (true, false); a single SELECT needs no transaction for
    // a consistent result.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfServerRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverRequestId");
        final int _columnIndexOfPersistedOnServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "persistedOnServer");
        final int _columnIndexOfPricingMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricingMode");
        final int _columnIndexOfWorkStartedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workStartedAt");
        final int _columnIndexOfWorkCompletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workCompletedAt");
        final int _columnIndexOfTrackedWorkDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trackedWorkDurationMinutes");
        final int _columnIndexOfConfirmedWorkDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "confirmedWorkDurationMinutes");
        final int _columnIndexOfWorkDurationOverridden = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workDurationOverridden");
        final int _columnIndexOfHourlyRateRub = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hourlyRateRub");
        final int _columnIndexOfLaborAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "laborAmount");
        final int _columnIndexOfMatrixAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matrixAmount");
        final int _columnIndexOfAdditionalServicesAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "additionalServicesAmount");
        final int _columnIndexOfCalculatedTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "calculatedTotalAmount");
        final int _columnIndexOfFinalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "finalAmount");
        final int _columnIndexOfFinalAmountOverridden = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "finalAmountOverridden");
        final int _columnIndexOfCompletedByName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completedByName");
        final int _columnIndexOfUpdatedByName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedByName");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfClientVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientVersion");
        final int _columnIndexOfServerCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverCreatedAt");
        final int _columnIndexOfServerUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverUpdatedAt");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        // The list is created before stepping, so zero matching rows return an empty list.
        final List<RequestCompletionDetail> _result = new ArrayList<RequestCompletionDetail>();
        while (_stmt.step()) {
          final RequestCompletionDetail _item;
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpServerRequestId;
          _tmpServerRequestId = _stmt.getLong(_columnIndexOfServerRequestId);
          final boolean _tmpPersistedOnServer;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPersistedOnServer));
          _tmpPersistedOnServer = _tmp != 0;
          final String _tmpPricingMode;
          if (_stmt.isNull(_columnIndexOfPricingMode)) {
            _tmpPricingMode = null;
          } else {
            _tmpPricingMode = _stmt.getText(_columnIndexOfPricingMode);
          }
          final String _tmpWorkStartedAt;
          if (_stmt.isNull(_columnIndexOfWorkStartedAt)) {
            _tmpWorkStartedAt = null;
          } else {
            _tmpWorkStartedAt = _stmt.getText(_columnIndexOfWorkStartedAt);
          }
          final String _tmpWorkCompletedAt;
          if (_stmt.isNull(_columnIndexOfWorkCompletedAt)) {
            _tmpWorkCompletedAt = null;
          } else {
            _tmpWorkCompletedAt = _stmt.getText(_columnIndexOfWorkCompletedAt);
          }
          final int _tmpTrackedWorkDurationMinutes;
          _tmpTrackedWorkDurationMinutes = (int) (_stmt.getLong(_columnIndexOfTrackedWorkDurationMinutes));
          final int _tmpConfirmedWorkDurationMinutes;
          _tmpConfirmedWorkDurationMinutes = (int) (_stmt.getLong(_columnIndexOfConfirmedWorkDurationMinutes));
          final boolean _tmpWorkDurationOverridden;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfWorkDurationOverridden));
          _tmpWorkDurationOverridden = _tmp_1 != 0;
          final double _tmpHourlyRateRub;
          _tmpHourlyRateRub = _stmt.getDouble(_columnIndexOfHourlyRateRub);
          final double _tmpLaborAmount;
          _tmpLaborAmount = _stmt.getDouble(_columnIndexOfLaborAmount);
          final double _tmpMatrixAmount;
          _tmpMatrixAmount = _stmt.getDouble(_columnIndexOfMatrixAmount);
          final double _tmpAdditionalServicesAmount;
          _tmpAdditionalServicesAmount = _stmt.getDouble(_columnIndexOfAdditionalServicesAmount);
          final double _tmpCalculatedTotalAmount;
          _tmpCalculatedTotalAmount = _stmt.getDouble(_columnIndexOfCalculatedTotalAmount);
          final double _tmpFinalAmount;
          _tmpFinalAmount = _stmt.getDouble(_columnIndexOfFinalAmount);
          final boolean _tmpFinalAmountOverridden;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfFinalAmountOverridden));
          _tmpFinalAmountOverridden = _tmp_2 != 0;
          final String _tmpCompletedByName;
          if (_stmt.isNull(_columnIndexOfCompletedByName)) {
            _tmpCompletedByName = null;
          } else {
            _tmpCompletedByName = _stmt.getText(_columnIndexOfCompletedByName);
          }
          final String _tmpUpdatedByName;
          if (_stmt.isNull(_columnIndexOfUpdatedByName)) {
            _tmpUpdatedByName = null;
          } else {
            _tmpUpdatedByName = _stmt.getText(_columnIndexOfUpdatedByName);
          }
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          final String _tmpClientVersion;
          if (_stmt.isNull(_columnIndexOfClientVersion)) {
            _tmpClientVersion = null;
          } else {
            _tmpClientVersion = _stmt.getText(_columnIndexOfClientVersion);
          }
          final String _tmpServerCreatedAt;
          if (_stmt.isNull(_columnIndexOfServerCreatedAt)) {
            _tmpServerCreatedAt = null;
          } else {
            _tmpServerCreatedAt = _stmt.getText(_columnIndexOfServerCreatedAt);
          }
          final String _tmpServerUpdatedAt;
          if (_stmt.isNull(_columnIndexOfServerUpdatedAt)) {
            _tmpServerUpdatedAt = null;
          } else {
            _tmpServerUpdatedAt = _stmt.getText(_columnIndexOfServerUpdatedAt);
          }
          final boolean _tmpNeedsSync;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_3 != 0;
          // One entity per row, built with the same column mapping as the other detail readers.
          _item = new RequestCompletionDetail(_tmpRequestId,_tmpServerRequestId,_tmpPersistedOnServer,_tmpPricingMode,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpTrackedWorkDurationMinutes,_tmpConfirmedWorkDurationMinutes,_tmpWorkDurationOverridden,_tmpHourlyRateRub,_tmpLaborAmount,_tmpMatrixAmount,_tmpAdditionalServicesAmount,_tmpCalculatedTotalAmount,_tmpFinalAmount,_tmpFinalAmountOverridden,_tmpCompletedByName,_tmpUpdatedByName,_tmpSource,_tmpClientVersion,_tmpServerCreatedAt,_tmpServerUpdatedAt,_tmpNeedsSync);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns only the requestIds of details with needsSync = 1. There is no ORDER BY, so the order
  // is whatever SQLite produces.
  @Override
  public Object getPendingRequestIds(final Continuation<? super List<Long>> $completion) {
    final String _sql = "SELECT requestId FROM request_completion_details WHERE needsSync = 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // The SELECT names one column, so values are read by position 0 and no name lookup is
      // needed.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<Long> _result = new ArrayList<Long>();
        while (_stmt.step()) {
          final Long _item;
          // A NULL requestId becomes a null element in the list, not a skipped row, which is why
          // the element type is the boxed Long.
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

  // Lists one request's services in display order: position ascending, then serviceId to break
  // ties. For example, rows (id 7, pos 1), (id 5, pos 0), (id 9, pos 0) come back as 5, 9, 7.
  @Override
  public Object getServices(final long requestId,
      final Continuation<? super List<RequestAdditionalService>> $completion) {
    final String _sql = "SELECT * FROM request_additional_services WHERE requestId = ? ORDER BY position ASC, serviceId ASC";
    // Plain read with no transaction; an unknown requestId returns an empty list.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        // Name-based lookups tolerate the SELECT * column order and throw if a column is missing.
        final int _columnIndexOfServiceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serviceId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfServerServiceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverServiceId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "price");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final List<RequestAdditionalService> _result = new ArrayList<RequestAdditionalService>();
        while (_stmt.step()) {
          final RequestAdditionalService _item;
          final long _tmpServiceId;
          _tmpServiceId = _stmt.getLong(_columnIndexOfServiceId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpServerServiceId;
          _tmpServerServiceId = _stmt.getLong(_columnIndexOfServerServiceId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final double _tmpPrice;
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice);
          final int _tmpPosition;
          // Position is stored as an integer and narrowed to int by the cast.
          _tmpPosition = (int) (_stmt.getLong(_columnIndexOfPosition));
          // Constructor order is serviceId, requestId, serverServiceId, name, price, position,
          // matching the adapters' column list.
          _item = new RequestAdditionalService(_tmpServiceId,_tmpRequestId,_tmpServerServiceId,_tmpName,_tmpPrice,_tmpPosition);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads the whole detail table in requestId order, whatever the sync state. An empty table gives
  // an empty list.
  @Override
  public Object getAllDetailsOnce(
      final Continuation<? super List<RequestCompletionDetail>> $completion) {
    // Without a WHERE clause every row is loaded into memory at once; the list size equals the
    // table's row count.
    final String _sql = "SELECT * FROM request_completion_details ORDER BY requestId";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfServerRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverRequestId");
        final int _columnIndexOfPersistedOnServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "persistedOnServer");
        final int _columnIndexOfPricingMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricingMode");
        final int _columnIndexOfWorkStartedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workStartedAt");
        final int _columnIndexOfWorkCompletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workCompletedAt");
        final int _columnIndexOfTrackedWorkDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trackedWorkDurationMinutes");
        final int _columnIndexOfConfirmedWorkDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "confirmedWorkDurationMinutes");
        final int _columnIndexOfWorkDurationOverridden = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workDurationOverridden");
        final int _columnIndexOfHourlyRateRub = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hourlyRateRub");
        final int _columnIndexOfLaborAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "laborAmount");
        final int _columnIndexOfMatrixAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matrixAmount");
        final int _columnIndexOfAdditionalServicesAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "additionalServicesAmount");
        final int _columnIndexOfCalculatedTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "calculatedTotalAmount");
        final int _columnIndexOfFinalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "finalAmount");
        final int _columnIndexOfFinalAmountOverridden = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "finalAmountOverridden");
        final int _columnIndexOfCompletedByName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completedByName");
        final int _columnIndexOfUpdatedByName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedByName");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfClientVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientVersion");
        final int _columnIndexOfServerCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverCreatedAt");
        final int _columnIndexOfServerUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverUpdatedAt");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final List<RequestCompletionDetail> _result = new ArrayList<RequestCompletionDetail>();
        // Every row maps to a detail with the same conversions as getPendingDetails.
        while (_stmt.step()) {
          final RequestCompletionDetail _item;
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpServerRequestId;
          _tmpServerRequestId = _stmt.getLong(_columnIndexOfServerRequestId);
          final boolean _tmpPersistedOnServer;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPersistedOnServer));
          _tmpPersistedOnServer = _tmp != 0;
          final String _tmpPricingMode;
          if (_stmt.isNull(_columnIndexOfPricingMode)) {
            _tmpPricingMode = null;
          } else {
            _tmpPricingMode = _stmt.getText(_columnIndexOfPricingMode);
          }
          final String _tmpWorkStartedAt;
          if (_stmt.isNull(_columnIndexOfWorkStartedAt)) {
            _tmpWorkStartedAt = null;
          } else {
            _tmpWorkStartedAt = _stmt.getText(_columnIndexOfWorkStartedAt);
          }
          final String _tmpWorkCompletedAt;
          if (_stmt.isNull(_columnIndexOfWorkCompletedAt)) {
            _tmpWorkCompletedAt = null;
          } else {
            _tmpWorkCompletedAt = _stmt.getText(_columnIndexOfWorkCompletedAt);
          }
          final int _tmpTrackedWorkDurationMinutes;
          _tmpTrackedWorkDurationMinutes = (int) (_stmt.getLong(_columnIndexOfTrackedWorkDurationMinutes));
          final int _tmpConfirmedWorkDurationMinutes;
          _tmpConfirmedWorkDurationMinutes = (int) (_stmt.getLong(_columnIndexOfConfirmedWorkDurationMinutes));
          final boolean _tmpWorkDurationOverridden;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfWorkDurationOverridden));
          _tmpWorkDurationOverridden = _tmp_1 != 0;
          final double _tmpHourlyRateRub;
          _tmpHourlyRateRub = _stmt.getDouble(_columnIndexOfHourlyRateRub);
          final double _tmpLaborAmount;
          _tmpLaborAmount = _stmt.getDouble(_columnIndexOfLaborAmount);
          final double _tmpMatrixAmount;
          _tmpMatrixAmount = _stmt.getDouble(_columnIndexOfMatrixAmount);
          final double _tmpAdditionalServicesAmount;
          _tmpAdditionalServicesAmount = _stmt.getDouble(_columnIndexOfAdditionalServicesAmount);
          final double _tmpCalculatedTotalAmount;
          _tmpCalculatedTotalAmount = _stmt.getDouble(_columnIndexOfCalculatedTotalAmount);
          final double _tmpFinalAmount;
          _tmpFinalAmount = _stmt.getDouble(_columnIndexOfFinalAmount);
          final boolean _tmpFinalAmountOverridden;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfFinalAmountOverridden));
          _tmpFinalAmountOverridden = _tmp_2 != 0;
          final String _tmpCompletedByName;
          if (_stmt.isNull(_columnIndexOfCompletedByName)) {
            _tmpCompletedByName = null;
          } else {
            _tmpCompletedByName = _stmt.getText(_columnIndexOfCompletedByName);
          }
          final String _tmpUpdatedByName;
          if (_stmt.isNull(_columnIndexOfUpdatedByName)) {
            _tmpUpdatedByName = null;
          } else {
            _tmpUpdatedByName = _stmt.getText(_columnIndexOfUpdatedByName);
          }
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          final String _tmpClientVersion;
          if (_stmt.isNull(_columnIndexOfClientVersion)) {
            _tmpClientVersion = null;
          } else {
            _tmpClientVersion = _stmt.getText(_columnIndexOfClientVersion);
          }
          final String _tmpServerCreatedAt;
          if (_stmt.isNull(_columnIndexOfServerCreatedAt)) {
            _tmpServerCreatedAt = null;
          } else {
            _tmpServerCreatedAt = _stmt.getText(_columnIndexOfServerCreatedAt);
          }
          final String _tmpServerUpdatedAt;
          if (_stmt.isNull(_columnIndexOfServerUpdatedAt)) {
            _tmpServerUpdatedAt = null;
          } else {
            _tmpServerUpdatedAt = _stmt.getText(_columnIndexOfServerUpdatedAt);
          }
          final boolean _tmpNeedsSync;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_3 != 0;
          _item = new RequestCompletionDetail(_tmpRequestId,_tmpServerRequestId,_tmpPersistedOnServer,_tmpPricingMode,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpTrackedWorkDurationMinutes,_tmpConfirmedWorkDurationMinutes,_tmpWorkDurationOverridden,_tmpHourlyRateRub,_tmpLaborAmount,_tmpMatrixAmount,_tmpAdditionalServicesAmount,_tmpCalculatedTotalAmount,_tmpFinalAmount,_tmpFinalAmountOverridden,_tmpCompletedByName,_tmpUpdatedByName,_tmpSource,_tmpClientVersion,_tmpServerCreatedAt,_tmpServerUpdatedAt,_tmpNeedsSync);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads every service in the table, grouped by request and then in display order, so each
  // request's services sit next to each other in the list.
  @Override
  public Object getAllServicesOnce(
      final Continuation<? super List<RequestAdditionalService>> $completion) {
    // The three-key ORDER BY makes the result order fully determined whenever serviceId is unique.
    final String _sql = "SELECT * FROM request_additional_services ORDER BY requestId, position, serviceId";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfServiceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serviceId");
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfServerServiceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverServiceId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "price");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final List<RequestAdditionalService> _result = new ArrayList<RequestAdditionalService>();
        while (_stmt.step()) {
          final RequestAdditionalService _item;
          final long _tmpServiceId;
          // Field mapping matches getServices, so services from either read compare equal field by
          // field.
          _tmpServiceId = _stmt.getLong(_columnIndexOfServiceId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpServerServiceId;
          _tmpServerServiceId = _stmt.getLong(_columnIndexOfServerServiceId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final double _tmpPrice;
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice);
          final int _tmpPosition;
          _tmpPosition = (int) (_stmt.getLong(_columnIndexOfPosition));
          _item = new RequestAdditionalService(_tmpServiceId,_tmpRequestId,_tmpServerServiceId,_tmpName,_tmpPrice,_tmpPosition);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Removes every service of one request in a write transaction. A request with no services
  // matches zero rows, which is not an error.
  @Override
  protected Object deleteServices(final long requestId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM request_additional_services WHERE requestId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        // One step executes the DELETE; the finally block closes the statement even when the step
        // throws.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Writes a local completion onto the request's row in repair_requests, a table outside the two
  // completion tables, from the values passed in.
  @Override
  protected Object updateLegacyRequestForLocalCompletion(final long requestId,
      final int trackedMinutes, final double laborAmount, final String pricingMode,
      final double calculatedTotalAmount, final RequestStatus status, final String updatedAt,
      final String workCompletedAt, final Continuation<? super Unit> $completion) {
    // hourlyAmount changes only when the pricing mode is exactly 'hourly'; otherwise it keeps its
    // value. needsSync becomes 1 only when serverId is 0 and otherwise keeps its value. For
    // example, a row with serverId 0 ends with needsSync 1, while a row with serverId 15 is left
    // as it was.
    final String _sql = "\n"
            + "        UPDATE repair_requests\n"
            + "        SET workDurationMinutes = ?,\n"
            + "            hourlyAmount = CASE WHEN ? = 'hourly' THEN ? ELSE hourlyAmount END,\n"
            + "            actualCost = ?,\n"
            + "            status = ?,\n"
            + "            completedAt = ?,\n"
            + "            workCompletedAt = ?,\n"
            + "            needsSync = CASE WHEN serverId = 0 THEN 1 ELSE needsSync END\n"
            + "        WHERE requestId = ?\n"
            + "    ";
    // Write inside a transaction (false, true). A requestId with no repair_requests row updates
    // nothing and raises no error.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Bind indexes follow the placeholders in SQL text order; trackedMinutes fills
        // workDurationMinutes.
        _stmt.bindLong(_argIndex, trackedMinutes);
        _argIndex = 2;
        // pricingMode fills the CASE test. A null mode makes NULL = 'hourly' evaluate to NULL, so
        // the CASE takes its ELSE branch and hourlyAmount is kept.
        if (pricingMode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, pricingMode);
        }
        _argIndex = 3;
        // laborAmount is the value written to hourlyAmount when the mode is 'hourly'; otherwise it
        // is bound but unused.
        _stmt.bindDouble(_argIndex, laborAmount);
        _argIndex = 4;
        // calculatedTotalAmount is written to actualCost unconditionally.
        _stmt.bindDouble(_argIndex, calculatedTotalAmount);
        _argIndex = 5;
        // The status goes through Converters. A null result binds NULL and writes NULL into
        // status, since this statement has no COALESCE.
        final String _tmp = __converters.fromRequestStatus(status);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        _argIndex = 6;
        if (updatedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, updatedAt);
        }
        _argIndex = 7;
        if (workCompletedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, workCompletedAt);
        }
        _argIndex = 8;
        // requestId is the last placeholder because the WHERE clause comes after the SET list.
        _stmt.bindLong(_argIndex, requestId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Applies the server's completion figures to the request's row in repair_requests. Null text
  // arguments keep the stored values, and a row already CLOSED keeps that status.
  @Override
  protected Object updateLegacyRequestFromServerCompletion(final long requestId,
      final String workStartedAt, final String workCompletedAt,
      final int confirmedWorkDurationMinutes, final double confirmedLaborAmount,
      final String pricingMode, final double finalAmount, final RequestStatus targetStatus,
      final Continuation<? super Unit> $completion) {
    // COALESCE(?, column) keeps the existing value when the argument is NULL. Status stays as it
    // is when the stored text is exactly 'CLOSED'. completedAt is filled from workCompletedAt,
    // which is why that argument appears twice.
    final String _sql = "\n"
            + "        UPDATE repair_requests\n"
            + "        SET workStartedAt = COALESCE(?, workStartedAt),\n"
            + "            workCompletedAt = COALESCE(?, workCompletedAt),\n"
            + "            workDurationMinutes = ?,\n"
            + "            hourlyAmount = CASE WHEN ? = 'hourly' THEN ? ELSE hourlyAmount END,\n"
            + "            actualCost = ?,\n"
            + "            status = CASE WHEN status = 'CLOSED' THEN status ELSE ? END,\n"
            + "            completedAt = COALESCE(?, completedAt)\n"
            + "        WHERE requestId = ?\n"
            + "    ";
    // Write inside a transaction (false, true); a requestId with no matching row changes nothing.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null workStartedAt leaves the stored workStartedAt as it is, through the COALESCE.
        if (workStartedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, workStartedAt);
        }
        _argIndex = 2;
        if (workCompletedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, workCompletedAt);
        }
        _argIndex = 3;
        // The confirmed duration replaces workDurationMinutes unconditionally, with no COALESCE
        // around it.
        _stmt.bindLong(_argIndex, confirmedWorkDurationMinutes);
        _argIndex = 4;
        // Same 'hourly' test as the local update: a null or different mode keeps hourlyAmount, and
        // only then is confirmedLaborAmount unused.
        if (pricingMode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, pricingMode);
        }
        _argIndex = 5;
        _stmt.bindDouble(_argIndex, confirmedLaborAmount);
        _argIndex = 6;
        _stmt.bindDouble(_argIndex, finalAmount);
        _argIndex = 7;
        // targetStatus is written only when the stored status text is not 'CLOSED'. For example, a
        // CLOSED row stays CLOSED whatever targetStatus is.
        final String _tmp = __converters.fromRequestStatus(targetStatus);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        _argIndex = 8;
        // Second binding of workCompletedAt, this time for completedAt. A null keeps the stored
        // completedAt.
        if (workCompletedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, workCompletedAt);
        }
        _argIndex = 9;
        _stmt.bindLong(_argIndex, requestId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes the detail row for one request. This statement touches only
  // request_completion_details; service rows are removed only by deleteServices.
  @Override
  public Object deleteByRequestId(final long requestId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM request_completion_details WHERE requestId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        // A missing row matches nothing, and the call completes normally.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reports an empty list of converter classes that must be supplied from outside; the Converters
  // used here comes from the field initializer.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills each list in _map with the service rows whose requestId equals that list's key. Both
  // readers call this between their two passes, and it writes only into the lists already in the
  // map.
  private void __fetchRelationshiprequestAdditionalServicesAscomGarrofenDataEntityRequestAdditionalService(
      @NonNull final SQLiteConnection _connection,
      @NonNull final LongSparseArray<ArrayList<RequestAdditionalService>> _map) {
    // An empty map means the detail query found no row, so the method returns without querying.
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are fetched in chunks to stay within SQLite's bind variable limit
    if (_map.size() > 999) {
      // Splits the keys into chunks of at most 999 and calls this method once per chunk, so each
      // call stays under the placeholder limit.
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshiprequestAdditionalServicesAscomGarrofenDataEntityRequestAdditionalService(_connection, map);
        return Unit.INSTANCE;
      });
      return;
    }
    // Builds an IN clause with one placeholder per key; for example, three keys produce IN
    // (?,?,?).
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT `serviceId`,`requestId`,`serverServiceId`,`name`,`price`,`position` FROM `request_additional_services` WHERE `requestId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    int _argIndex = 1;
    // Keys are bound in the map's index order starting at position 1, one placeholder each, so the
    // bind count equals _inputSize.
    for (int _cursorIndex = 0; _cursorIndex < _map.size(); _cursorIndex++) {
      final long _item = _map.keyAt(_cursorIndex);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    try {
      // Finds the requestId column by name. If it is absent, the method returns early and the
      // lists stay empty.
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "requestId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed indexes are valid because the SELECT names its six columns explicitly in this order.
      final int _columnIndexOfServiceId = 0;
      final int _columnIndexOfRequestId = 1;
      final int _columnIndexOfServerServiceId = 2;
      final int _columnIndexOfName = 3;
      final int _columnIndexOfPrice = 4;
      final int _columnIndexOfPosition = 5;
      // Each row is routed to its request's list by requestId; several rows with the same key all
      // end up in one list.
      while (_stmt.step()) {
        final long _tmpKey;
        _tmpKey = _stmt.getLong(_itemKeyIndex);
        // A row whose key has no list in the map is skipped rather than creating a new entry.
        final ArrayList<RequestAdditionalService> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final RequestAdditionalService _item_1;
          final long _tmpServiceId;
          _tmpServiceId = _stmt.getLong(_columnIndexOfServiceId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpServerServiceId;
          _tmpServerServiceId = _stmt.getLong(_columnIndexOfServerServiceId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final double _tmpPrice;
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice);
          final int _tmpPosition;
          _tmpPosition = (int) (_stmt.getLong(_columnIndexOfPosition));
          _item_1 = new RequestAdditionalService(_tmpServiceId,_tmpRequestId,_tmpServerServiceId,_tmpName,_tmpPrice,_tmpPosition);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The statement is closed after the rows are read, including when the early return or an
      // exception leaves the try block.
      _stmt.close();
    }
  }
}
