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
 * Maps repair_requests rows into RepairRequest entities for RepairRequestDao. Nullable columns are
 * null-checked before reading, while non-null ones are read directly.
 */
public final class RepairRequestDao_Impl implements RepairRequestDao {
    /**
     * One converter instance serves every row and every emission of this DAO.
     */
    private final Converters __converters = new Converters();
    private final RoomDatabase __db;

    /**
     * Emits the client's non-deleted requests, newest first, and re-emits after each change to
     * repair_requests.
     */
    @Override
    public Flow<List<RepairRequest>> getRequestsByClient(final long clientId) {
        // Naming repair_requests makes the flow re-run this query and emit a fresh list whenever
        // that table changes. Any other table this query comes to read must be added to the array,
        // or its changes will not trigger an emission.
        return FlowUtil.createFlow(__db, false, new String[]{"repair_requests"}, connection -> {
            // Drafts sort by createdAt and all other statuses by scheduledDate, both under one
            // descending key, so drafts and scheduled requests interleave by whichever date each
            // carries. COALESCE keeps a missing date from making the CASE yield NULL. Time slot
            // and then requestId break ties, so the order stays deterministic even for rows
            // sharing a date. Soft-deleted rows are filtered out here rather than by callers.
            SQLiteStatement statement = connection.prepare("\n        SELECT * FROM repair_requests\n        WHERE clientId = ? AND isDeleted = 0\n        ORDER BY\n          CASE WHEN status = 'DRAFT' THEN COALESCE(createdAt, '') ELSE COALESCE(scheduledDate, '') END DESC,\n          scheduledTimeSlot DESC,\n          requestId DESC\n    ");
            List requests;
            try {
                // Binds the single placeholder, clientId, which is 1-based as in SQLite.
                statement.bindLong(1, clientId);
                // SELECT * leaves column order to the schema, so every index is resolved by name
                // once per query run. A renamed or dropped column throws here, before any row is
                // read.
                int requestIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requestId");
                int clientIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientId");
                int carMakeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "carMake");
                int clientVehicleIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientVehicleId");
                int vehicleCatalogEntryIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "vehicleCatalogEntryId");
                int vehicleMakeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "vehicleMake");
                int vehicleModelIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "vehicleModel");
                int vehicleYearIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "vehicleYear");
                int vehicleBodyTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "vehicleBodyType");
                int vehicleDisplayNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "vehicleDisplayName");
                int damageDescriptionIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "damageDescription");
                int scheduledDateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "scheduledDate");
                int scheduledTimeSlotIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "scheduledTimeSlot");
                int scheduledStartAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "scheduledStartAt");
                int scheduledEndAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "scheduledEndAt");
                int plannedDurationMinutesIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "plannedDurationMinutes");
                int statusIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status");
                int estimatedCostIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "estimatedCost");
                int actualCostIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "actualCost");
                int prepaymentAmountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "prepaymentAmount");
                int prepaymentDateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "prepaymentDate");
                int prepaymentMethodIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "prepaymentMethod");
                int prepaymentNoteIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "prepaymentNote");
                int hailMatrixAppliedTotalIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hailMatrixAppliedTotal");
                int pricingModeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "pricingMode");
                int hourlyRateRubIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hourlyRateRub");
                int workStartedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "workStartedAt");
                int workCompletedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "workCompletedAt");
                int workDurationMinutesIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "workDurationMinutes");
                int hourlyAmountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hourlyAmount");
                int createdAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "createdAt");
                int completedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "completedAt");
                int sourceIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "source");
                int serviceTypeCodeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "serviceTypeCode");
                int serviceTypeNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "serviceTypeName");
                int estimateMethodIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "estimateMethod");
                int workItemsVersionIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "workItemsVersion");
                int selectedZoneIdsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "selectedZoneIds");
                int bodyTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bodyType");
                int requestNumberIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requestNumber");
                int draftNumberIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "draftNumber");
                int draftConvertedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "draftConvertedAt");
                int assignedToIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "assignedTo");
                int assignedToNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "assignedToName");
                int serverIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "serverId");
                int needsSyncIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "needsSync");
                int isDeletedIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isDeleted");
                // The list is created only after every index resolved, so a schema mismatch fails
                // before any rows are collected.
                requests = new ArrayList<>();
                // step advances one row and returns false once the rows are exhausted.
                while (statement.step()) {
                    long requestId = statement.getLong(requestIdIndex);
                    long rowClientId = statement.getLong(clientIdIndex);
                    String carMake = statement.isNull(carMakeIndex) ? null : statement.getText(carMakeIndex);
                    Long clientVehicleId = statement.isNull(clientVehicleIdIndex) ? null : Long.valueOf(statement.getLong(clientVehicleIdIndex));
                    Long vehicleCatalogEntryId = statement.isNull(vehicleCatalogEntryIdIndex) ? null : Long.valueOf(statement.getLong(vehicleCatalogEntryIdIndex));
                    String vehicleMake = statement.isNull(vehicleMakeIndex) ? null : statement.getText(vehicleMakeIndex);
                    String vehicleModel = statement.isNull(vehicleModelIndex) ? null : statement.getText(vehicleModelIndex);
                    Integer vehicleYear;
                    if (statement.isNull(vehicleYearIndex)) {
                        vehicleYear = null;
                    } else {
                        // The year is stored as a 64-bit integer and narrowed to int, and values
                        // outside the int range wrap.
                        vehicleYear = (int) statement.getLong(vehicleYearIndex);
                    }
                    String vehicleBodyType = statement.isNull(vehicleBodyTypeIndex) ? null : statement.getText(vehicleBodyTypeIndex);
                    String vehicleDisplayName = statement.isNull(vehicleDisplayNameIndex) ? null : statement.getText(vehicleDisplayNameIndex);
                    String damageDescription = statement.isNull(damageDescriptionIndex) ? null : statement.getText(damageDescriptionIndex);
                    String scheduledDate = statement.isNull(scheduledDateIndex) ? null : statement.getText(scheduledDateIndex);
                    String scheduledTimeSlot = statement.isNull(scheduledTimeSlotIndex) ? null : statement.getText(scheduledTimeSlotIndex);
                    String scheduledStartAt;
                    if (statement.isNull(scheduledStartAtIndex)) {
                        scheduledStartAt = null;
                    } else {
                        scheduledStartAt = statement.getText(scheduledStartAtIndex);
                    }
                    String scheduledEndAt;
                    if (statement.isNull(scheduledEndAtIndex)) {
                        scheduledEndAt = null;
                    } else {
                        scheduledEndAt = statement.getText(scheduledEndAtIndex);
                    }
                    // This column is read without a null check, so the entity field is non-null.
                    // SQLite returns 0 from getLong on a NULL value.
                    int plannedDurationMinutes = (int) statement.getLong(plannedDurationMinutesIndex);
                    String statusText;
                    if (statement.isNull(statusIndex)) {
                        statusText = null;
                    } else {
                        statusText = statement.getText(statusIndex);
                    }
                    // The raw text, which may be null, is handed to the converter, which decides
                    // what a missing or unknown status becomes.
                    RequestStatus status = __converters.toRequestStatus(statusText);
                    double estimatedCost = statement.getDouble(estimatedCostIndex);
                    Double actualCost;
                    if (statement.isNull(actualCostIndex)) {
                        actualCost = null;
                    } else {
                        actualCost = statement.getDouble(actualCostIndex);
                    }
                    double prepaymentAmount = statement.getDouble(prepaymentAmountIndex);
                    String prepaymentDate;
                    if (statement.isNull(prepaymentDateIndex)) {
                        prepaymentDate = null;
                    } else {
                        prepaymentDate = statement.getText(prepaymentDateIndex);
                    }
                    String prepaymentMethod;
                    if (statement.isNull(prepaymentMethodIndex)) {
                        prepaymentMethod = null;
                    } else {
                        prepaymentMethod = statement.getText(prepaymentMethodIndex);
                    }
                    String prepaymentNote;
                    if (statement.isNull(prepaymentNoteIndex)) {
                        prepaymentNote = null;
                    } else {
                        prepaymentNote = statement.getText(prepaymentNoteIndex);
                    }
                    double hailMatrixAppliedTotal = statement.getDouble(hailMatrixAppliedTotalIndex);
                    String pricingMode;
                    if (statement.isNull(pricingModeIndex)) {
                        pricingMode = null;
                    } else {
                        pricingMode = statement.getText(pricingModeIndex);
                    }
                    double hourlyRateRub = statement.getDouble(hourlyRateRubIndex);
                    String workStartedAt;
                    if (statement.isNull(workStartedAtIndex)) {
                        workStartedAt = null;
                    } else {
                        workStartedAt = statement.getText(workStartedAtIndex);
                    }
                    String workCompletedAt;
                    if (statement.isNull(workCompletedAtIndex)) {
                        workCompletedAt = null;
                    } else {
                        workCompletedAt = statement.getText(workCompletedAtIndex);
                    }
                    // Like plannedDurationMinutes, this is read as non-null and narrowed from long
                    // to int.
                    int workDurationMinutes = (int) statement.getLong(workDurationMinutesIndex);
                    double hourlyAmount = statement.getDouble(hourlyAmountIndex);
                    String createdAt;
                    if (statement.isNull(createdAtIndex)) {
                        createdAt = null;
                    } else {
                        createdAt = statement.getText(createdAtIndex);
                    }
                    String completedAt;
                    if (statement.isNull(completedAtIndex)) {
                        completedAt = null;
                    } else {
                        completedAt = statement.getText(completedAtIndex);
                    }
                    String source;
                    if (statement.isNull(sourceIndex)) {
                        source = null;
                    } else {
                        source = statement.getText(sourceIndex);
                    }
                    String serviceTypeCode;
                    if (statement.isNull(serviceTypeCodeIndex)) {
                        serviceTypeCode = null;
                    } else {
                        serviceTypeCode = statement.getText(serviceTypeCodeIndex);
                    }
                    String serviceTypeName;
                    if (statement.isNull(serviceTypeNameIndex)) {
                        serviceTypeName = null;
                    } else {
                        serviceTypeName = statement.getText(serviceTypeNameIndex);
                    }
                    String estimateMethod;
                    if (statement.isNull(estimateMethodIndex)) {
                        estimateMethod = null;
                    } else {
                        estimateMethod = statement.getText(estimateMethodIndex);
                    }
                    long workItemsVersion = statement.getLong(workItemsVersionIndex);
                    String selectedZoneIds;
                    if (statement.isNull(selectedZoneIdsIndex)) {
                        selectedZoneIds = null;
                    } else {
                        selectedZoneIds = statement.getText(selectedZoneIdsIndex);
                    }
                    String bodyType;
                    if (statement.isNull(bodyTypeIndex)) {
                        bodyType = null;
                    } else {
                        bodyType = statement.getText(bodyTypeIndex);
                    }
                    // requestNumber and draftNumber are both read unconditionally as ints. A row
                    // carries both, regardless of status.
                    int requestNumber = (int) statement.getLong(requestNumberIndex);
                    int draftNumber = (int) statement.getLong(draftNumberIndex);
                    String draftConvertedAt;
                    if (statement.isNull(draftConvertedAtIndex)) {
                        draftConvertedAt = null;
                    } else {
                        draftConvertedAt = statement.getText(draftConvertedAtIndex);
                    }
                    String assignedTo;
                    if (statement.isNull(assignedToIndex)) {
                        assignedTo = null;
                    } else {
                        assignedTo = statement.getText(assignedToIndex);
                    }
                    String assignedToName;
                    if (statement.isNull(assignedToNameIndex)) {
                        assignedToName = null;
                    } else {
                        assignedToName = statement.getText(assignedToNameIndex);
                    }
                    // serverId is a plain long rather than a nullable Long, so a row that has no
                    // server counterpart still yields a number here.
                    long serverId = statement.getLong(serverIdIndex);
                    boolean needsSync;
                    // Booleans are stored as integers, and any nonzero value counts as true, not
                    // just 1.
                    if ((int) statement.getLong(needsSyncIndex) != 0) {
                        needsSync = true;
                    } else {
                        needsSync = false;
                    }
                    // The WHERE clause admits only isDeleted = 0, so this is always false in this
                    // query. It is still mapped because the entity constructor requires it.
                    boolean isDeleted = (int) statement.getLong(isDeletedIndex) != 0;
                    // Arguments are positional and must follow the RepairRequest constructor order
                    // exactly. Neighbouring fields share types (several Strings, several doubles),
                    // so a swap would compile and silently misassign values.
                    requests.add(new RepairRequest(requestId, rowClientId, carMake, clientVehicleId, vehicleCatalogEntryId,
                            vehicleMake, vehicleModel, vehicleYear, vehicleBodyType, vehicleDisplayName,
                            damageDescription, scheduledDate, scheduledTimeSlot, scheduledStartAt, scheduledEndAt,
                            plannedDurationMinutes, status, estimatedCost, actualCost, prepaymentAmount,
                            prepaymentDate, prepaymentMethod, prepaymentNote, hailMatrixAppliedTotal, pricingMode,
                            hourlyRateRub, workStartedAt, workCompletedAt, workDurationMinutes, hourlyAmount,
                            createdAt, completedAt, source, serviceTypeCode, serviceTypeName, estimateMethod,
                            workItemsVersion, selectedZoneIds, bodyType, requestNumber, draftNumber,
                            draftConvertedAt, assignedTo, assignedToName, serverId, needsSync, isDeleted));
                }
            } finally {
                // Closing in finally releases the statement even when a column lookup, a converter
                // or the constructor throws partway through the rows.
                statement.close();
            }
            // With no matching rows this is an empty list, never null. Each emission builds a new
            // list.
            return requests;
        });
    }
}
