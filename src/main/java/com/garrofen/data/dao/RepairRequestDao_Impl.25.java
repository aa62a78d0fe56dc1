package com.garrofen.data.dao;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.db.Converters;
import com.garrofen.data.entity.RepairRequest;
import com.garrofen.data.entity.RequestStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Query and update helpers for {@code repair_requests}.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RepairRequestDao_Impl implements RepairRequestDao {
  private final RoomDatabase __db;

  // This single instance converts RequestStatus both when reading rows and when binding status
  // values for updates.
  private final Converters __converters = new Converters();

  @Override
  public Flow<List<RepairRequest>> getByAssigneeByCompleted(final String phone) {
    // Rows with completedAt set sort first (the CASE yields 0) and rows without it sort last (1).
    // Completed rows then go newest first by completedAt, and scheduledDate ascending breaks ties,
    // which is the only ordering among open rows. Both columns are compared as text, so they sort
    // by time only if the stored format sorts the same way as text. Example: two completed rows
    // and one open row give the later completion, then the earlier one, then the open row.
    final String _sql = "SELECT * FROM repair_requests WHERE assignedTo = ? AND isDeleted = 0 AND status != 'DRAFT' ORDER BY CASE WHEN completedAt IS NULL THEN 1 ELSE 0 END, completedAt DESC, scheduledDate ASC";
    // The flow re-runs this query each time a write to repair_requests is committed, so the list
    // follows every update and delete below without polling.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null phone binds NULL, and "assignedTo = NULL" is never true in SQL, so a null phone
        // yields an empty list rather than the unassigned rows.
        if (phone == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, phone);
        }
        // Column positions are looked up by name once per query run, not once per row. A missing
        // column throws here before any row is read.
        final int _columnIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfCarMake = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "carMake");
        final int _columnIndexOfClientVehicleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientVehicleId");
        final int _columnIndexOfVehicleCatalogEntryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleCatalogEntryId");
        final int _columnIndexOfVehicleMake = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleMake");
        final int _columnIndexOfVehicleModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleModel");
        final int _columnIndexOfVehicleYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleYear");
        final int _columnIndexOfVehicleBodyType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleBodyType");
        final int _columnIndexOfVehicleDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleDisplayName");
        final int _columnIndexOfDamageDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "damageDescription");
        final int _columnIndexOfScheduledDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduledDate");
        final int _columnIndexOfScheduledTimeSlot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduledTimeSlot");
        final int _columnIndexOfScheduledStartAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduledStartAt");
        final int _columnIndexOfScheduledEndAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduledEndAt");
        final int _columnIndexOfPlannedDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "plannedDurationMinutes");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfEstimatedCost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "estimatedCost");
        final int _columnIndexOfActualCost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actualCost");
        final int _columnIndexOfPrepaymentAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prepaymentAmount");
        final int _columnIndexOfPrepaymentDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prepaymentDate");
        final int _columnIndexOfPrepaymentMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prepaymentMethod");
        final int _columnIndexOfPrepaymentNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prepaymentNote");
        final int _columnIndexOfHailMatrixAppliedTotal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hailMatrixAppliedTotal");
        final int _columnIndexOfPricingMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricingMode");
        final int _columnIndexOfHourlyRateRub = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hourlyRateRub");
        final int _columnIndexOfWorkStartedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workStartedAt");
        final int _columnIndexOfWorkCompletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workCompletedAt");
        final int _columnIndexOfWorkDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workDurationMinutes");
        final int _columnIndexOfHourlyAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hourlyAmount");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfCompletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completedAt");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfServiceTypeCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serviceTypeCode");
        final int _columnIndexOfServiceTypeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serviceTypeName");
        final int _columnIndexOfEstimateMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "estimateMethod");
        final int _columnIndexOfWorkItemsVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workItemsVersion");
        final int _columnIndexOfSelectedZoneIds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "selectedZoneIds");
        final int _columnIndexOfBodyType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bodyType");
        final int _columnIndexOfRequestNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestNumber");
        final int _columnIndexOfDraftNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "draftNumber");
        final int _columnIndexOfDraftConvertedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "draftConvertedAt");
        final int _columnIndexOfAssignedTo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assignedTo");
        final int _columnIndexOfAssignedToName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assignedToName");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final List<RepairRequest> _result = new ArrayList<RepairRequest>();
        // When no row matches, the loop never runs and an empty list is returned, never null.
        while (_stmt.step()) {
          final RepairRequest _item_1;
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpCarMake;
          if (_stmt.isNull(_columnIndexOfCarMake)) {
            _tmpCarMake = null;
          } else {
            _tmpCarMake = _stmt.getText(_columnIndexOfCarMake);
          }
          final Long _tmpClientVehicleId;
          if (_stmt.isNull(_columnIndexOfClientVehicleId)) {
            _tmpClientVehicleId = null;
          } else {
            _tmpClientVehicleId = _stmt.getLong(_columnIndexOfClientVehicleId);
          }
          final Long _tmpVehicleCatalogEntryId;
          if (_stmt.isNull(_columnIndexOfVehicleCatalogEntryId)) {
            _tmpVehicleCatalogEntryId = null;
          } else {
            _tmpVehicleCatalogEntryId = _stmt.getLong(_columnIndexOfVehicleCatalogEntryId);
          }
          final String _tmpVehicleMake;
          if (_stmt.isNull(_columnIndexOfVehicleMake)) {
            _tmpVehicleMake = null;
          } else {
            _tmpVehicleMake = _stmt.getText(_columnIndexOfVehicleMake);
          }
          final String _tmpVehicleModel;
          if (_stmt.isNull(_columnIndexOfVehicleModel)) {
            _tmpVehicleModel = null;
          } else {
            _tmpVehicleModel = _stmt.getText(_columnIndexOfVehicleModel);
          }
          final Integer _tmpVehicleYear;
          if (_stmt.isNull(_columnIndexOfVehicleYear)) {
            _tmpVehicleYear = null;
          } else {
            // The stored integer is narrowed from long to int. A value outside the int range would
            // wrap rather than raise an error.
            _tmpVehicleYear = (int) (_stmt.getLong(_columnIndexOfVehicleYear));
          }
          final String _tmpVehicleBodyType;
          if (_stmt.isNull(_columnIndexOfVehicleBodyType)) {
            _tmpVehicleBodyType = null;
          } else {
            _tmpVehicleBodyType = _stmt.getText(_columnIndexOfVehicleBodyType);
          }
          final String _tmpVehicleDisplayName;
          if (_stmt.isNull(_columnIndexOfVehicleDisplayName)) {
            _tmpVehicleDisplayName = null;
          } else {
            _tmpVehicleDisplayName = _stmt.getText(_columnIndexOfVehicleDisplayName);
          }
          final String _tmpDamageDescription;
          if (_stmt.isNull(_columnIndexOfDamageDescription)) {
            _tmpDamageDescription = null;
          } else {
            _tmpDamageDescription = _stmt.getText(_columnIndexOfDamageDescription);
          }
          final String _tmpScheduledDate;
          if (_stmt.isNull(_columnIndexOfScheduledDate)) {
            _tmpScheduledDate = null;
          } else {
            _tmpScheduledDate = _stmt.getText(_columnIndexOfScheduledDate);
          }
          final String _tmpScheduledTimeSlot;
          if (_stmt.isNull(_columnIndexOfScheduledTimeSlot)) {
            _tmpScheduledTimeSlot = null;
          } else {
            _tmpScheduledTimeSlot = _stmt.getText(_columnIndexOfScheduledTimeSlot);
          }
          final String _tmpScheduledStartAt;
          if (_stmt.isNull(_columnIndexOfScheduledStartAt)) {
            _tmpScheduledStartAt = null;
          } else {
            _tmpScheduledStartAt = _stmt.getText(_columnIndexOfScheduledStartAt);
          }
          final String _tmpScheduledEndAt;
          if (_stmt.isNull(_columnIndexOfScheduledEndAt)) {
            _tmpScheduledEndAt = null;
          } else {
            _tmpScheduledEndAt = _stmt.getText(_columnIndexOfScheduledEndAt);
          }
          final int _tmpPlannedDurationMinutes;
          // plannedDurationMinutes is a primitive int, so a NULL in the column reads as 0 instead
          // of failing. The same holds for the other primitive reads such as estimatedCost,
          // serverId and workItemsVersion.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
          // Status is read as text, possibly null, and the converter alone decides which
          // RequestStatus, if any, that text maps to.
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          _tmpEstimatedCost = _stmt.getDouble(_columnIndexOfEstimatedCost);
          final Double _tmpActualCost;
          if (_stmt.isNull(_columnIndexOfActualCost)) {
            _tmpActualCost = null;
          } else {
            _tmpActualCost = _stmt.getDouble(_columnIndexOfActualCost);
          }
          final double _tmpPrepaymentAmount;
          _tmpPrepaymentAmount = _stmt.getDouble(_columnIndexOfPrepaymentAmount);
          final String _tmpPrepaymentDate;
          if (_stmt.isNull(_columnIndexOfPrepaymentDate)) {
            _tmpPrepaymentDate = null;
          } else {
            _tmpPrepaymentDate = _stmt.getText(_columnIndexOfPrepaymentDate);
          }
          final String _tmpPrepaymentMethod;
          if (_stmt.isNull(_columnIndexOfPrepaymentMethod)) {
            _tmpPrepaymentMethod = null;
          } else {
            _tmpPrepaymentMethod = _stmt.getText(_columnIndexOfPrepaymentMethod);
          }
          final String _tmpPrepaymentNote;
          if (_stmt.isNull(_columnIndexOfPrepaymentNote)) {
            _tmpPrepaymentNote = null;
          } else {
            _tmpPrepaymentNote = _stmt.getText(_columnIndexOfPrepaymentNote);
          }
          final double _tmpHailMatrixAppliedTotal;
          _tmpHailMatrixAppliedTotal = _stmt.getDouble(_columnIndexOfHailMatrixAppliedTotal);
          final String _tmpPricingMode;
          if (_stmt.isNull(_columnIndexOfPricingMode)) {
            _tmpPricingMode = null;
          } else {
            _tmpPricingMode = _stmt.getText(_columnIndexOfPricingMode);
          }
          final double _tmpHourlyRateRub;
          _tmpHourlyRateRub = _stmt.getDouble(_columnIndexOfHourlyRateRub);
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
          final int _tmpWorkDurationMinutes;
          _tmpWorkDurationMinutes = (int) (_stmt.getLong(_columnIndexOfWorkDurationMinutes));
          final double _tmpHourlyAmount;
          _tmpHourlyAmount = _stmt.getDouble(_columnIndexOfHourlyAmount);
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpCompletedAt;
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null;
          } else {
            _tmpCompletedAt = _stmt.getText(_columnIndexOfCompletedAt);
          }
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          final String _tmpServiceTypeCode;
          if (_stmt.isNull(_columnIndexOfServiceTypeCode)) {
            _tmpServiceTypeCode = null;
          } else {
            _tmpServiceTypeCode = _stmt.getText(_columnIndexOfServiceTypeCode);
          }
          final String _tmpServiceTypeName;
          if (_stmt.isNull(_columnIndexOfServiceTypeName)) {
            _tmpServiceTypeName = null;
          } else {
            _tmpServiceTypeName = _stmt.getText(_columnIndexOfServiceTypeName);
          }
          final String _tmpEstimateMethod;
          if (_stmt.isNull(_columnIndexOfEstimateMethod)) {
            _tmpEstimateMethod = null;
          } else {
            _tmpEstimateMethod = _stmt.getText(_columnIndexOfEstimateMethod);
          }
          final long _tmpWorkItemsVersion;
          _tmpWorkItemsVersion = _stmt.getLong(_columnIndexOfWorkItemsVersion);
          final String _tmpSelectedZoneIds;
          if (_stmt.isNull(_columnIndexOfSelectedZoneIds)) {
            _tmpSelectedZoneIds = null;
          } else {
            _tmpSelectedZoneIds = _stmt.getText(_columnIndexOfSelectedZoneIds);
          }
          final String _tmpBodyType;
          if (_stmt.isNull(_columnIndexOfBodyType)) {
            _tmpBodyType = null;
          } else {
            _tmpBodyType = _stmt.getText(_columnIndexOfBodyType);
          }
          final int _tmpRequestNumber;
          _tmpRequestNumber = (int) (_stmt.getLong(_columnIndexOfRequestNumber));
          final int _tmpDraftNumber;
          _tmpDraftNumber = (int) (_stmt.getLong(_columnIndexOfDraftNumber));
          final String _tmpDraftConvertedAt;
          if (_stmt.isNull(_columnIndexOfDraftConvertedAt)) {
            _tmpDraftConvertedAt = null;
          } else {
            _tmpDraftConvertedAt = _stmt.getText(_columnIndexOfDraftConvertedAt);
          }
          final String _tmpAssignedTo;
          if (_stmt.isNull(_columnIndexOfAssignedTo)) {
            _tmpAssignedTo = null;
          } else {
            _tmpAssignedTo = _stmt.getText(_columnIndexOfAssignedTo);
          }
          final String _tmpAssignedToName;
          if (_stmt.isNull(_columnIndexOfAssignedToName)) {
            _tmpAssignedToName = null;
          } else {
            _tmpAssignedToName = _stmt.getText(_columnIndexOfAssignedToName);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp_1;
          // needsSync and isDeleted are stored as integers. Any nonzero value reads as true.
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          // Arguments are positional and must follow the order of the RepairRequest constructor.
          // Adding or moving a column means changing this list, the index lookups above and the
          // reads in the same order.
          _item_1 = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when reading a row throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Object deleteCompletelyEmptyPendingDrafts(
      final Continuation<? super Integer> $completion) {
    // The write runs on a writable connection inside a transaction and suspends the caller until
    // it commits.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Removes only drafts that exist solely on this device: never given a server id (serverId =
      // 0), still flagged for sync, not soft-deleted, and with every listed content field blank.
      // COALESCE turns NULL into '' or 0, and TRIM makes whitespace-only text count as blank, so a
      // carMake of "   " and an estimatedCost of 0.0 both count as empty. Any non-blank listed
      // field keeps the row. Columns not listed here, such as vehicleMake, clientId or
      // prepaymentAmount, are not checked, so values there do not keep a draft.
      final String _sql = "\n"
              + "        DELETE FROM repair_requests\n"
              + "        WHERE needsSync = 1\n"
              + "          AND serverId = 0\n"
              + "          AND isDeleted = 0\n"
              + "          AND status = 'DRAFT'\n"
              + "          AND TRIM(COALESCE(carMake, '')) = ''\n"
              + "          AND TRIM(COALESCE(damageDescription, '')) = ''\n"
              + "          AND TRIM(COALESCE(scheduledDate, '')) = ''\n"
              + "          AND TRIM(COALESCE(scheduledTimeSlot, '')) = ''\n"
              + "          AND COALESCE(estimatedCost, 0) = 0\n"
              + "          AND COALESCE(actualCost, 0) = 0\n"
              + "          AND COALESCE(hailMatrixAppliedTotal, 0) = 0\n"
              + "          AND TRIM(COALESCE(source, '')) = ''\n"
              + "          AND TRIM(COALESCE(selectedZoneIds, '')) = ''\n"
              + "    ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        // Returns the number of rows this DELETE removed, 0 when no draft matched. The statement
        // runs on the same connection inside the transaction, so the count covers only this
        // delete.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object markSynced(final long id, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Only the flag changes and serverId is left as it was. An id with no row updates nothing
      // and raises no error.
      final String _sql = "UPDATE repair_requests SET needsSync = 0 WHERE requestId = ?";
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
  public Object markSyncedWithServerId(final long id, final long serverId,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The server id and the cleared flag are written in one statement, so a row is never marked
      // synced without its server id.
      final String _sql = "UPDATE repair_requests SET needsSync = 0, serverId = ? WHERE requestId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, serverId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object markNeedsSync(final long id, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE repair_requests SET needsSync = 1 WHERE requestId = ?";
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
  public Object updateStatus(final long id, final RequestStatus status,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Unlike completeHourlyRequest and markDeleted, this leaves needsSync untouched.
      final String _sql = "UPDATE repair_requests SET status = ? WHERE requestId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final String _tmp = __converters.fromRequestStatus(status);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateAssignedTo(final long id, final String phone,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Only the phone changes, and assignedToName keeps its previous value. A null phone clears
      // the assignment.
      final String _sql = "UPDATE repair_requests SET assignedTo = ? WHERE requestId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (phone == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, phone);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateAssignedToWithName(final long id, final String phone, final String name,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Phone and name are written together, and either one may be null, which clears that column.
      final String _sql = "UPDATE repair_requests SET assignedTo = ?, assignedToName = ? WHERE requestId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (phone == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, phone);
        }
        _argIndex = 2;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateActualCost(final long id, final double cost,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Only actualCost changes. hourlyAmount and needsSync are left as they were.
      final String _sql = "UPDATE repair_requests SET actualCost = ? WHERE requestId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindDouble(_argIndex, cost);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object completeHourlyRequest(final long id, final int workMinutes, final double laborAmount,
      final double totalAmount, final RequestStatus status, final String completedAt,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // One statement sets the duration, the amounts, status, both completion timestamps and the
      // sync flag, so readers never see a half-completed hourly request. Example: workMinutes 90,
      // laborAmount 1500.0 and totalAmount 2300.0 store 90 in workDurationMinutes, 1500.0 in
      // hourlyAmount and 2300.0 in actualCost.
      final String _sql = "\n"
              + "        UPDATE repair_requests\n"
              + "        SET workDurationMinutes = ?,\n"
              + "            hourlyAmount = ?,\n"
              + "            actualCost = ?,\n"
              + "            status = ?,\n"
              + "            completedAt = ?,\n"
              + "            workCompletedAt = ?,\n"
              + "            needsSync = 1\n"
              + "        WHERE requestId = ?\n"
              + "    ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Placeholder indexes 1 to 7 follow the order of the SET list and then WHERE. Reordering
        // the SQL without renumbering these binds would write values into the wrong columns.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, workMinutes);
        _argIndex = 2;
        _stmt.bindDouble(_argIndex, laborAmount);
        _argIndex = 3;
        _stmt.bindDouble(_argIndex, totalAmount);
        _argIndex = 4;
        final String _tmp = __converters.fromRequestStatus(status);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        // completedAt is bound twice, to completedAt and to workCompletedAt, so both columns
        // always get the same value. A null clears both.
        _argIndex = 5;
        if (completedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, completedAt);
        }
        _argIndex = 6;
        if (completedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, completedAt);
        }
        _argIndex = 7;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateCompletedAt(final long id, final String completedAt,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // A null completedAt binds NULL and clears the column, and workCompletedAt is not touched.
      final String _sql = "UPDATE repair_requests SET completedAt = ? WHERE requestId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (completedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, completedAt);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateCompletedAtNullable(final long id, final String completedAt,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Runs the same statement as updateCompletedAt: null clears the column, and any other value
      // is stored as given.
      final String _sql = "UPDATE repair_requests SET completedAt = ? WHERE requestId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (completedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, completedAt);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object markDeleted(final long id, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // This is a soft delete. The row stays, flagged for sync, and drops out of
      // getByAssigneeByCompleted through its isDeleted = 0 filter.
      // deleteCompletelyEmptyPendingDrafts also never removes it.
      final String _sql = "UPDATE repair_requests SET isDeleted = 1, needsSync = 1 WHERE requestId = ?";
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
  public Object hardDelete(final long id, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The row is removed outright and leaves no needsSync flag, so nothing about this deletion
      // remains in the table to be synced.
      final String _sql = "DELETE FROM repair_requests WHERE requestId = ?";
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

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
