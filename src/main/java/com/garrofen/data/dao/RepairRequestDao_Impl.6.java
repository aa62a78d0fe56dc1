package com.garrofen.data.dao;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.db.Converters;
import com.garrofen.data.entity.RepairRequest;
import com.garrofen.data.entity.RequestStatus;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room data-access implementation for the repair_requests table. It maps rows to RepairRequest and
 * to the string lists used to find busy dates and time slots.
 */
public final class RepairRequestDao_Impl implements RepairRequestDao {
  /**
   * Converts the stored status text into a RequestStatus when each row is read.
   */
  private final Converters __converters = new Converters();

  private final RoomDatabase __db;

  /**
   * Returns the non-deleted, active requests scheduled on the given date, optionally limited to
   * one assignee, leaving out the row whose requestId equals excludeId. A null date matches no
   * row, so the result is an empty list.
   */
  @Override
  public Object getPlanningCandidates(final String date, final String assignedTo,
      final long excludeId, final Continuation<? super List<RepairRequest>> $completion) {
    // The assignedTo filter uses three placeholders (3, 4 and 5) that all receive the same value.
    // A null or empty assignedTo turns the filter off and returns every assignee. A plain
    // "assignedTo = ?" would never match when bound to NULL, because an SQL comparison with NULL
    // is never true. Only PLANNED, IN_PROGRESS and PAUSED rows are candidates. Sorting by
    // requestId after the time slot gives rows in the same slot a fixed order.
    final String _sql = "\n"
            + "        SELECT * FROM repair_requests\n"
            + "        WHERE scheduledDate = ?\n"
            + "          AND requestId != ?\n"
            + "          AND isDeleted = 0\n"
            + "          AND status IN ('PLANNED', 'IN_PROGRESS', 'PAUSED')\n"
            + "          AND (? IS NULL OR ? = '' OR assignedTo = ?)\n"
            + "        ORDER BY scheduledTimeSlot ASC, requestId ASC\n"
            + "    ";
    // This runs as a read-only suspending query outside a transaction. The lambda's return value
    // becomes the coroutine's result.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (date == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, date);
        }
        // Placeholder 2 is the "requestId != ?" clause. Passing an id that no row has, such as one
        // never inserted, excludes nothing.
        _argIndex = 2;
        _stmt.bindLong(_argIndex, excludeId);
        _argIndex = 3;
        if (assignedTo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, assignedTo);
        }
        // Placeholders 4 and 5 must be bound to the same value as placeholder 3. If one of them
        // differs, the "? IS NULL OR ? = ''" guard and the equality test disagree and the filter
        // gives mixed results.
        _argIndex = 4;
        if (assignedTo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, assignedTo);
        }
        _argIndex = 5;
        if (assignedTo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, assignedTo);
        }
        // Columns are looked up by name once, before the loop, so a change in column order from
        // SELECT * does not matter. A renamed or missing column throws here, before any row is
        // read.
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
        // One RepairRequest per row, in the ORDER BY order. The list is empty, not null, when no
        // row matches.
        final List<RepairRequest> _result = new ArrayList<RepairRequest>();
        while (_stmt.step()) {
          final RepairRequest _item;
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
          // Non-null numeric columns are read without a null check; SQLite returns 0 for a NULL
          // read as an integer. The cast to int keeps only the low 32 bits, so values outside the
          // int range wrap.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
          // The status text is passed to the converter even when it is NULL. Whatever the
          // converter returns for null becomes the entity's status.
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          // Like other primitive double columns, a NULL here reads as 0.0. Only actualCost, which
          // is a nullable Double, keeps the difference between NULL and zero.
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
          // Booleans are stored as integers. Any non-zero value reads as true, not just 1.
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          // The arguments are positional and must follow the RepairRequest constructor's parameter
          // order exactly. Two swapped String or double fields would still compile but land in the
          // wrong properties.
          _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally, so it is released even when binding, a column lookup
        // or step() throws.
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns the time slot of every non-deleted request on the given date whose status is not
   * DRAFT, CANCELLED, DONE or CLOSED. This is broader than getPlanningCandidates: any other status
   * also counts as busy here.
   */
  @Override
  public Object getBusySlots(final String date,
      final Continuation<? super List<String>> $completion) {
    // There is no DISTINCT, so two requests in the same slot give that slot twice. Passing '' as
    // the date matches nothing, because of the "scheduledDate != ''" clause, and a null date also
    // matches nothing.
    final String _sql = "SELECT scheduledTimeSlot FROM repair_requests WHERE scheduledDate = ? AND scheduledDate != '' AND status NOT IN ('DRAFT','CANCELLED','DONE','CLOSED') AND isDeleted = 0";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (date == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, date);
        }
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          // The query selects only one column, so index 0 is scheduledTimeSlot. A NULL slot is
          // added to the list as a null element rather than skipped.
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
    }, $completion);
  }

  /**
   * Emits the distinct dates that have at least one non-deleted request whose status is not DRAFT,
   * CANCELLED, DONE or CLOSED. The order of the dates is not defined, because the query has no
   * ORDER BY.
   */
  @Override
  public Flow<List<String>> getBusyDates() {
    // Rows with a NULL scheduledDate are left out, because "NULL != ''" is not true. Empty-string
    // dates are left out explicitly.
    final String _sql = "SELECT DISTINCT scheduledDate FROM repair_requests WHERE scheduledDate != '' AND status NOT IN ('DRAFT','CANCELLED', 'DONE', 'CLOSED') AND isDeleted = 0";
    // The Flow observes repair_requests and runs the query again, emitting a new list, whenever
    // that table changes. It does not react to changes in other tables.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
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
    });
  }

  /**
   * Same as getBusyDates, limited to requests whose assignedTo equals phone. Unlike
   * getPlanningCandidates, there is no fallback where null or empty means all assignees.
   */
  @Override
  public Flow<List<String>> getBusyDatesByEmployee(final String phone) {
    final String _sql = "SELECT DISTINCT scheduledDate FROM repair_requests WHERE assignedTo = ? AND scheduledDate != '' AND status NOT IN ('DRAFT','CANCELLED', 'DONE', 'CLOSED') AND isDeleted = 0";
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null phone is bound as NULL, and "assignedTo = NULL" matches no row, so the Flow emits
        // empty lists. An empty string matches only rows whose assignedTo is exactly ''.
        if (phone == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, phone);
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
    });
  }
}
