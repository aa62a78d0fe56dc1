package com.garrofen.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.db.Converters;
import com.garrofen.data.entity.RepairRequest;
import com.garrofen.data.entity.RequestStatus;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;

/**
 * Data access implementation for repair requests, backed by Room.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RepairRequestDao_Impl implements RepairRequestDao {
  private final RoomDatabase __db;

  // This converter instance is shared by every query in this DAO, and it maps the stored status
  // text to RequestStatus.
  private final Converters __converters = new Converters();

  @Override
  public Object getPendingSync(final Continuation<? super List<RepairRequest>> $completion) {
    // Only rows whose needsSync is exactly 1 are returned. A stored value of 2 is left out here,
    // even though the mapping below would read it as true. Soft-deleted rows are not excluded, so
    // deletions waiting to sync are returned as well.
    final String _sql = "SELECT * FROM repair_requests WHERE needsSync = 1";
    // The first flag makes Room run this on a read-only connection, and the second keeps it
    // outside a transaction. The block runs off the caller's thread, and the result reaches the
    // caller through $completion.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cursorIndexOfRequestId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
        final int _cursorIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _cursorIndexOfCarMake = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "carMake");
        final int _cursorIndexOfClientVehicleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientVehicleId");
        final int _cursorIndexOfVehicleCatalogEntryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleCatalogEntryId");
        final int _cursorIndexOfVehicleMake = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleMake");
        final int _cursorIndexOfVehicleModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleModel");
        final int _cursorIndexOfVehicleYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleYear");
        final int _cursorIndexOfVehicleBodyType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleBodyType");
        final int _cursorIndexOfVehicleDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleDisplayName");
        final int _cursorIndexOfDamageDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "damageDescription");
        final int _cursorIndexOfScheduledDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduledDate");
        final int _cursorIndexOfScheduledTimeSlot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduledTimeSlot");
        final int _cursorIndexOfScheduledStartAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduledStartAt");
        final int _cursorIndexOfScheduledEndAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduledEndAt");
        final int _cursorIndexOfPlannedDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "plannedDurationMinutes");
        final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _cursorIndexOfEstimatedCost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "estimatedCost");
        final int _cursorIndexOfActualCost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actualCost");
        final int _cursorIndexOfPrepaymentAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prepaymentAmount");
        final int _cursorIndexOfPrepaymentDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prepaymentDate");
        final int _cursorIndexOfPrepaymentMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prepaymentMethod");
        final int _cursorIndexOfPrepaymentNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prepaymentNote");
        final int _cursorIndexOfHailMatrixAppliedTotal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hailMatrixAppliedTotal");
        final int _cursorIndexOfPricingMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricingMode");
        final int _cursorIndexOfHourlyRateRub = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hourlyRateRub");
        final int _cursorIndexOfWorkStartedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workStartedAt");
        final int _cursorIndexOfWorkCompletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workCompletedAt");
        final int _cursorIndexOfWorkDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workDurationMinutes");
        final int _cursorIndexOfHourlyAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hourlyAmount");
        final int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _cursorIndexOfCompletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completedAt");
        final int _cursorIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _cursorIndexOfServiceTypeCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serviceTypeCode");
        final int _cursorIndexOfServiceTypeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serviceTypeName");
        final int _cursorIndexOfEstimateMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "estimateMethod");
        final int _cursorIndexOfWorkItemsVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workItemsVersion");
        // Column indexes are looked up by name once, before any row is read. A column missing from
        // the table throws here, so the query stops instead of reading values into the wrong
        // fields.
        final int _cursorIndexOfSelectedZoneIds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "selectedZoneIds");
        final int _cursorIndexOfBodyType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bodyType");
        final int _cursorIndexOfRequestNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestNumber");
        final int _cursorIndexOfDraftNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "draftNumber");
        final int _cursorIndexOfDraftConvertedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "draftConvertedAt");
        final int _cursorIndexOfAssignedTo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assignedTo");
        final int _cursorIndexOfAssignedToName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assignedToName");
        final int _cursorIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _cursorIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _cursorIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        // When no row matches, this list is returned empty, never null.
        final List<RepairRequest> _result = new ArrayList<RepairRequest>();
        while (_stmt.step()) {
          final RepairRequest _item;
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_cursorIndexOfRequestId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_cursorIndexOfClientId);
          final String _tmpCarMake;
          if (_stmt.isNull(_cursorIndexOfCarMake)) {
            _tmpCarMake = null;
          } else {
            _tmpCarMake = _stmt.getText(_cursorIndexOfCarMake);
          }
          final Long _tmpClientVehicleId;
          if (_stmt.isNull(_cursorIndexOfClientVehicleId)) {
            _tmpClientVehicleId = null;
          } else {
            _tmpClientVehicleId = _stmt.getLong(_cursorIndexOfClientVehicleId);
          }
          final Long _tmpVehicleCatalogEntryId;
          if (_stmt.isNull(_cursorIndexOfVehicleCatalogEntryId)) {
            _tmpVehicleCatalogEntryId = null;
          } else {
            _tmpVehicleCatalogEntryId = _stmt.getLong(_cursorIndexOfVehicleCatalogEntryId);
          }
          final String _tmpVehicleMake;
          if (_stmt.isNull(_cursorIndexOfVehicleMake)) {
            _tmpVehicleMake = null;
          } else {
            _tmpVehicleMake = _stmt.getText(_cursorIndexOfVehicleMake);
          }
          final String _tmpVehicleModel;
          if (_stmt.isNull(_cursorIndexOfVehicleModel)) {
            _tmpVehicleModel = null;
          } else {
            _tmpVehicleModel = _stmt.getText(_cursorIndexOfVehicleModel);
          }
          final Integer _tmpVehicleYear;
          if (_stmt.isNull(_cursorIndexOfVehicleYear)) {
            _tmpVehicleYear = null;
          } else {
            // VehicleYear keeps NULL as null, which is why it uses the boxed Integer rather than
            // an int.
            _tmpVehicleYear = (int) (_stmt.getLong(_cursorIndexOfVehicleYear));
          }
          final String _tmpVehicleBodyType;
          if (_stmt.isNull(_cursorIndexOfVehicleBodyType)) {
            _tmpVehicleBodyType = null;
          } else {
            _tmpVehicleBodyType = _stmt.getText(_cursorIndexOfVehicleBodyType);
          }
          final String _tmpVehicleDisplayName;
          if (_stmt.isNull(_cursorIndexOfVehicleDisplayName)) {
            _tmpVehicleDisplayName = null;
          } else {
            _tmpVehicleDisplayName = _stmt.getText(_cursorIndexOfVehicleDisplayName);
          }
          final String _tmpDamageDescription;
          if (_stmt.isNull(_cursorIndexOfDamageDescription)) {
            _tmpDamageDescription = null;
          } else {
            _tmpDamageDescription = _stmt.getText(_cursorIndexOfDamageDescription);
          }
          final String _tmpScheduledDate;
          if (_stmt.isNull(_cursorIndexOfScheduledDate)) {
            _tmpScheduledDate = null;
          } else {
            _tmpScheduledDate = _stmt.getText(_cursorIndexOfScheduledDate);
          }
          final String _tmpScheduledTimeSlot;
          if (_stmt.isNull(_cursorIndexOfScheduledTimeSlot)) {
            _tmpScheduledTimeSlot = null;
          } else {
            _tmpScheduledTimeSlot = _stmt.getText(_cursorIndexOfScheduledTimeSlot);
          }
          final String _tmpScheduledStartAt;
          if (_stmt.isNull(_cursorIndexOfScheduledStartAt)) {
            _tmpScheduledStartAt = null;
          } else {
            _tmpScheduledStartAt = _stmt.getText(_cursorIndexOfScheduledStartAt);
          }
          final String _tmpScheduledEndAt;
          if (_stmt.isNull(_cursorIndexOfScheduledEndAt)) {
            _tmpScheduledEndAt = null;
          } else {
            _tmpScheduledEndAt = _stmt.getText(_cursorIndexOfScheduledEndAt);
          }
          // Columns read without an isNull check go into primitive fields. SQLite returns 0 or 0.0
          // for a NULL in them, so NULL and zero look the same after mapping.
          final int _tmpPlannedDurationMinutes;
          // Narrowing to int keeps only the low 32 bits. A stored 4294967297 becomes 1. The same
          // applies to the other int columns read through getLong.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_cursorIndexOfPlannedDurationMinutes));
          final String _tmp;
          if (_stmt.isNull(_cursorIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_cursorIndexOfStatus);
          }
          final RequestStatus _tmpStatus;
          // A NULL status is passed to the converter as null, and the converter decides what
          // status that maps to.
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          _tmpEstimatedCost = _stmt.getDouble(_cursorIndexOfEstimatedCost);
          // ActualCost is the only cost read as a nullable Double. NULL stays distinct from 0.0
          // here, unlike estimatedCost and prepaymentAmount.
          final Double _tmpActualCost;
          if (_stmt.isNull(_cursorIndexOfActualCost)) {
            _tmpActualCost = null;
          } else {
            _tmpActualCost = _stmt.getDouble(_cursorIndexOfActualCost);
          }
          final double _tmpPrepaymentAmount;
          _tmpPrepaymentAmount = _stmt.getDouble(_cursorIndexOfPrepaymentAmount);
          final String _tmpPrepaymentDate;
          if (_stmt.isNull(_cursorIndexOfPrepaymentDate)) {
            _tmpPrepaymentDate = null;
          } else {
            _tmpPrepaymentDate = _stmt.getText(_cursorIndexOfPrepaymentDate);
          }
          final String _tmpPrepaymentMethod;
          if (_stmt.isNull(_cursorIndexOfPrepaymentMethod)) {
            _tmpPrepaymentMethod = null;
          } else {
            _tmpPrepaymentMethod = _stmt.getText(_cursorIndexOfPrepaymentMethod);
          }
          final String _tmpPrepaymentNote;
          if (_stmt.isNull(_cursorIndexOfPrepaymentNote)) {
            _tmpPrepaymentNote = null;
          } else {
            _tmpPrepaymentNote = _stmt.getText(_cursorIndexOfPrepaymentNote);
          }
          final double _tmpHailMatrixAppliedTotal;
          _tmpHailMatrixAppliedTotal = _stmt.getDouble(_cursorIndexOfHailMatrixAppliedTotal);
          final String _tmpPricingMode;
          if (_stmt.isNull(_cursorIndexOfPricingMode)) {
            _tmpPricingMode = null;
          } else {
            _tmpPricingMode = _stmt.getText(_cursorIndexOfPricingMode);
          }
          final double _tmpHourlyRateRub;
          _tmpHourlyRateRub = _stmt.getDouble(_cursorIndexOfHourlyRateRub);
          final String _tmpWorkStartedAt;
          if (_stmt.isNull(_cursorIndexOfWorkStartedAt)) {
            _tmpWorkStartedAt = null;
          } else {
            _tmpWorkStartedAt = _stmt.getText(_cursorIndexOfWorkStartedAt);
          }
          final String _tmpWorkCompletedAt;
          if (_stmt.isNull(_cursorIndexOfWorkCompletedAt)) {
            _tmpWorkCompletedAt = null;
          } else {
            _tmpWorkCompletedAt = _stmt.getText(_cursorIndexOfWorkCompletedAt);
          }
          final int _tmpWorkDurationMinutes;
          _tmpWorkDurationMinutes = (int) (_stmt.getLong(_cursorIndexOfWorkDurationMinutes));
          final double _tmpHourlyAmount;
          _tmpHourlyAmount = _stmt.getDouble(_cursorIndexOfHourlyAmount);
          final String _tmpCreatedAt;
          if (_stmt.isNull(_cursorIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_cursorIndexOfCreatedAt);
          }
          final String _tmpCompletedAt;
          if (_stmt.isNull(_cursorIndexOfCompletedAt)) {
            _tmpCompletedAt = null;
          } else {
            _tmpCompletedAt = _stmt.getText(_cursorIndexOfCompletedAt);
          }
          final String _tmpSource;
          if (_stmt.isNull(_cursorIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_cursorIndexOfSource);
          }
          final String _tmpServiceTypeCode;
          if (_stmt.isNull(_cursorIndexOfServiceTypeCode)) {
            _tmpServiceTypeCode = null;
          } else {
            _tmpServiceTypeCode = _stmt.getText(_cursorIndexOfServiceTypeCode);
          }
          final String _tmpServiceTypeName;
          if (_stmt.isNull(_cursorIndexOfServiceTypeName)) {
            _tmpServiceTypeName = null;
          } else {
            _tmpServiceTypeName = _stmt.getText(_cursorIndexOfServiceTypeName);
          }
          final String _tmpEstimateMethod;
          if (_stmt.isNull(_cursorIndexOfEstimateMethod)) {
            _tmpEstimateMethod = null;
          } else {
            _tmpEstimateMethod = _stmt.getText(_cursorIndexOfEstimateMethod);
          }
          final long _tmpWorkItemsVersion;
          _tmpWorkItemsVersion = _stmt.getLong(_cursorIndexOfWorkItemsVersion);
          final String _tmpSelectedZoneIds;
          if (_stmt.isNull(_cursorIndexOfSelectedZoneIds)) {
            _tmpSelectedZoneIds = null;
          } else {
            _tmpSelectedZoneIds = _stmt.getText(_cursorIndexOfSelectedZoneIds);
          }
          final String _tmpBodyType;
          if (_stmt.isNull(_cursorIndexOfBodyType)) {
            _tmpBodyType = null;
          } else {
            _tmpBodyType = _stmt.getText(_cursorIndexOfBodyType);
          }
          final int _tmpRequestNumber;
          _tmpRequestNumber = (int) (_stmt.getLong(_cursorIndexOfRequestNumber));
          final int _tmpDraftNumber;
          _tmpDraftNumber = (int) (_stmt.getLong(_cursorIndexOfDraftNumber));
          final String _tmpDraftConvertedAt;
          if (_stmt.isNull(_cursorIndexOfDraftConvertedAt)) {
            _tmpDraftConvertedAt = null;
          } else {
            _tmpDraftConvertedAt = _stmt.getText(_cursorIndexOfDraftConvertedAt);
          }
          final String _tmpAssignedTo;
          if (_stmt.isNull(_cursorIndexOfAssignedTo)) {
            _tmpAssignedTo = null;
          } else {
            _tmpAssignedTo = _stmt.getText(_cursorIndexOfAssignedTo);
          }
          final String _tmpAssignedToName;
          if (_stmt.isNull(_cursorIndexOfAssignedToName)) {
            _tmpAssignedToName = null;
          } else {
            _tmpAssignedToName = _stmt.getText(_cursorIndexOfAssignedToName);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_cursorIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfNeedsSync));
          // Any nonzero integer counts as true, so a stored 2 becomes true. A NULL is read as 0
          // and becomes false.
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_cursorIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          // The arguments are positional and must follow the RepairRequest constructor parameter
          // order exactly. Swapping two values of the same type, such as two Strings or two
          // doubles, still compiles but puts data in the wrong field.
          _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed on every path, including when a column lookup or a converter
        // throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getLocalIdByServerId(final long serverId, final Continuation<? super Long> $completion) {
    // If several rows share a serverId, LIMIT 1 returns one of them. Without ORDER BY, SQLite does
    // not fix which one.
    final String _sql = "SELECT requestId FROM repair_requests WHERE serverId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Bind parameters are numbered from 1, while the result columns below are read from 0.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, serverId);
        final Long _result;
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

  @Override
  public Object getServerIdByLocalId(final long localId, final Continuation<? super Long> $completion) {
    // Null can come from two cases: no row with this requestId, or a stored NULL in serverId. The
    // entity reads the same column as a plain long, where NULL would become 0 instead.
    final String _sql = "SELECT serverId FROM repair_requests WHERE requestId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, localId);
        final Long _result;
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

  @Override
  public Object getMaxRequestNumber(final Continuation<? super Integer> $completion) {
    // MAX over an empty table still yields one row holding NULL, so an empty table gives null. For
    // stored numbers 3 and 7 the result is 7.
    final String _sql = "SELECT MAX(requestNumber) FROM repair_requests";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // An aggregate query always produces a row, so in practice the null comes from the isNull
        // check below, not from the else branch.
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // This has the same 32-bit narrowing as the row mapping above.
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
}
