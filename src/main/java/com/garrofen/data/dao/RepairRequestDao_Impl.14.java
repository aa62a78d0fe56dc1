package com.garrofen.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.db.Converters;
import com.garrofen.data.entity.RepairRequest;
import com.garrofen.data.entity.RequestStatus;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Reads repair_requests rows and maps every column into RepairRequest. Only the status column goes
 * through the converters.
 */
public final class RepairRequestDao_Impl implements RepairRequestDao {
  private final Converters __converters = new Converters();

  private final RoomDatabase __db;

  @Override
  public Flow<List<RepairRequest>> getByAssigneeOrUnassignedByNumber(final String phone) {
    // A NULL assignedTo never matches, because comparing NULL with "=" is never true, so only rows
    // holding the exact phone or an empty string are returned. NULL status rows are dropped the
    // same way by the "!=" test. Rows come back with the highest requestNumber first.
    final String _sql = "SELECT * FROM repair_requests\n"
            + "              WHERE (assignedTo = ? OR assignedTo = '')\n"
            + "                AND isDeleted = 0\n"
            + "                AND status != 'DRAFT'\n"
            + "              ORDER BY requestNumber DESC";
    // The flow re-runs the query and emits a new list whenever the repair_requests table is
    // invalidated. If this query ever reads another table, that table must be added to this array,
    // or changes to it will not trigger a new emission.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, connection -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
      try {
        // Bind positions start at 1, not 0.
        int _argIndex = 1;
        // A null phone binds SQL NULL, which matches no row, so the result then holds only
        // unassigned rows with an empty assignedTo.
        if (phone == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, phone);
        }
        // Column positions are looked up by name once, before any row is read. This lookup throws
        // if the result set lacks a column, so the entity fields and the table schema must stay in
        // step.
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
        final List<RepairRequest> _result = new ArrayList<RepairRequest>();
        // Each step advances to the next row. An empty result gives an empty list, never null.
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
            // The stored 64-bit value is narrowed to int. Anything outside the int range wraps
            // around, for example 4294967297 becomes 1.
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
          // SQLite reads a NULL integer as 0, so a NULL in this non-null column arrives as 0
          // minutes rather than failing.
          final int _tmpPlannedDurationMinutes;
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_cursorIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          if (_stmt.isNull(_cursorIndexOfStatus)) {
            // The status filter drops NULL rows, so the converter always receives text here, and
            // never the literal DRAFT.
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_cursorIndexOfStatus);
          }
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          // The same rule gives 0.0 for a NULL estimatedCost. In contrast, actualCost below keeps
          // NULL apart from zero by checking isNull first.
          _tmpEstimatedCost = _stmt.getDouble(_cursorIndexOfEstimatedCost);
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
          // The cast narrows requestNumber to int with the same wrap-around. Ordering is still
          // done in SQL on the full stored value.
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
          // The WHERE clause drops NULL assignedTo rows, so this branch is never taken for this
          // query. The value is either the bound phone or an empty string.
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
          // Booleans are stored as integers, and any non-zero value counts as true. For example, a
          // stored 2 reads as true.
          _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          // The WHERE clause keeps only isDeleted = 0, so every item this query builds has
          // isDeleted false.
          _tmp_2 = (int) (_stmt.getLong(_cursorIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          // The arguments are passed by position. Their order must match the RepairRequest
          // constructor exactly, and two neighbouring parameters of the same type could be swapped
          // without any compile error.
          _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
