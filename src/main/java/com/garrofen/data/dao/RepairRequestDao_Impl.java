package com.garrofen.data.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.EntityUpsertAdapter;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class RepairRequestDao_Impl implements RepairRequestDao {
  private final RoomDatabase __db;

  // One converter instance per DAO, shared by every bind and read of the status column.
  private final Converters __converters = new Converters();

  private final EntityInsertAdapter<RepairRequest> __insertAdapterOfRepairRequest;

  private final EntityDeleteOrUpdateAdapter<RepairRequest> __updateAdapterOfRepairRequest;

  private final EntityUpsertAdapter<RepairRequest> __upsertAdapterOfRepairRequest;

  // All adapters are built once here and held for the DAO's lifetime. Their queries are fixed
  // strings, so any column added or renamed must be mirrored in all four createQuery and bind
  // pairs, keeping the same order.
  public RepairRequestDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Backs plain inserts. bind must fill the placeholders in the same order as the column list in
    // createQuery, so index n is the n-th column, 47 in all.
    this.__insertAdapterOfRepairRequest = new EntityInsertAdapter<RepairRequest>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The first placeholder is wrapped in nullif, so a requestId of 0 is written as NULL. For
        // a row-id primary key, SQLite then assigns a fresh key, so unsaved entities that still
        // hold 0 do not all collide on key 0. Any other value is inserted as given. OR REPLACE
        // means that when a row with the same key or unique value already exists, it is deleted
        // and this row is written in its place. Every listed column therefore takes the entity's
        // value, and nothing is kept from the stored row.
        return "INSERT OR REPLACE INTO `repair_requests` (`requestId`,`clientId`,`carMake`,`clientVehicleId`,`vehicleCatalogEntryId`,`vehicleMake`,`vehicleModel`,`vehicleYear`,`vehicleBodyType`,`vehicleDisplayName`,`damageDescription`,`scheduledDate`,`scheduledTimeSlot`,`scheduledStartAt`,`scheduledEndAt`,`plannedDurationMinutes`,`status`,`estimatedCost`,`actualCost`,`prepaymentAmount`,`prepaymentDate`,`prepaymentMethod`,`prepaymentNote`,`hailMatrixAppliedTotal`,`pricingMode`,`hourlyRateRub`,`workStartedAt`,`workCompletedAt`,`workDurationMinutes`,`hourlyAmount`,`createdAt`,`completedAt`,`source`,`serviceTypeCode`,`serviceTypeName`,`estimateMethod`,`workItemsVersion`,`selectedZoneIds`,`bodyType`,`requestNumber`,`draftNumber`,`draftConvertedAt`,`assignedTo`,`assignedToName`,`serverId`,`needsSync`,`isDeleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RepairRequest entity) {
        // Indices are 1-based. requestId is bound with no null case, so an unsaved entity passes
        // its number as is; the nullif in the query turns 0 into NULL.
        statement.bindLong(1, entity.getRequestId());
        statement.bindLong(2, entity.getClientId());
        // Nullable fields take an explicit NULL. Wrapper values such as Long and Integer are
        // unboxed only on the else path, so a null never reaches bindText or bindLong.
        if (entity.getCarMake() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getCarMake());
        }
        if (entity.getClientVehicleId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getClientVehicleId());
        }
        if (entity.getVehicleCatalogEntryId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getVehicleCatalogEntryId());
        }
        if (entity.getVehicleMake() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getVehicleMake());
        }
        if (entity.getVehicleModel() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getVehicleModel());
        }
        if (entity.getVehicleYear() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getVehicleYear());
        }
        if (entity.getVehicleBodyType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getVehicleBodyType());
        }
        if (entity.getVehicleDisplayName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getVehicleDisplayName());
        }
        if (entity.getDamageDescription() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getDamageDescription());
        }
        if (entity.getScheduledDate() == null) {
          statement.bindNull(12);
        } else {
          // Dates and timestamps are stored as the entity's own strings. Nothing here parses them,
          // so sorting or comparing them in SQL follows text order.
          statement.bindText(12, entity.getScheduledDate());
        }
        if (entity.getScheduledTimeSlot() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getScheduledTimeSlot());
        }
        if (entity.getScheduledStartAt() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getScheduledStartAt());
        }
        if (entity.getScheduledEndAt() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getScheduledEndAt());
        }
        // Columns bound without a null check are never NULL from this path. Whatever number the
        // entity holds is stored, 0 included.
        statement.bindLong(16, entity.getPlannedDurationMinutes());
        // Status is stored as whatever text the converter returns, and NULL when it returns null.
        // Changing that mapping changes how rows already on disk decode.
        final String _tmp = __converters.fromRequestStatus(entity.getStatus());
        if (_tmp == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, _tmp);
        }
        // Amounts are bound as doubles (SQLite REAL). actualCost is the only one that can be NULL.
        // estimatedCost, prepaymentAmount, hailMatrixAppliedTotal, hourlyRateRub and hourlyAmount
        // always store a number, 0.0 included.
        statement.bindDouble(18, entity.getEstimatedCost());
        if (entity.getActualCost() == null) {
          statement.bindNull(19);
        } else {
          statement.bindDouble(19, entity.getActualCost());
        }
        statement.bindDouble(20, entity.getPrepaymentAmount());
        if (entity.getPrepaymentDate() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getPrepaymentDate());
        }
        if (entity.getPrepaymentMethod() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getPrepaymentMethod());
        }
        if (entity.getPrepaymentNote() == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.getPrepaymentNote());
        }
        statement.bindDouble(24, entity.getHailMatrixAppliedTotal());
        if (entity.getPricingMode() == null) {
          statement.bindNull(25);
        } else {
          statement.bindText(25, entity.getPricingMode());
        }
        statement.bindDouble(26, entity.getHourlyRateRub());
        if (entity.getWorkStartedAt() == null) {
          statement.bindNull(27);
        } else {
          statement.bindText(27, entity.getWorkStartedAt());
        }
        if (entity.getWorkCompletedAt() == null) {
          statement.bindNull(28);
        } else {
          statement.bindText(28, entity.getWorkCompletedAt());
        }
        statement.bindLong(29, entity.getWorkDurationMinutes());
        statement.bindDouble(30, entity.getHourlyAmount());
        if (entity.getCreatedAt() == null) {
          statement.bindNull(31);
        } else {
          statement.bindText(31, entity.getCreatedAt());
        }
        if (entity.getCompletedAt() == null) {
          statement.bindNull(32);
        } else {
          statement.bindText(32, entity.getCompletedAt());
        }
        if (entity.getSource() == null) {
          statement.bindNull(33);
        } else {
          statement.bindText(33, entity.getSource());
        }
        if (entity.getServiceTypeCode() == null) {
          statement.bindNull(34);
        } else {
          statement.bindText(34, entity.getServiceTypeCode());
        }
        if (entity.getServiceTypeName() == null) {
          statement.bindNull(35);
        } else {
          statement.bindText(35, entity.getServiceTypeName());
        }
        if (entity.getEstimateMethod() == null) {
          statement.bindNull(36);
        } else {
          statement.bindText(36, entity.getEstimateMethod());
        }
        statement.bindLong(37, entity.getWorkItemsVersion());
        if (entity.getSelectedZoneIds() == null) {
          statement.bindNull(38);
        } else {
          // Stored as a single text value, exactly as the entity holds it. Nothing here splits or
          // checks its contents.
          statement.bindText(38, entity.getSelectedZoneIds());
        }
        if (entity.getBodyType() == null) {
          statement.bindNull(39);
        } else {
          statement.bindText(39, entity.getBodyType());
        }
        // requestNumber and draftNumber have no NULL case. An entity without either one stores the
        // number it holds, 0 included.
        statement.bindLong(40, entity.getRequestNumber());
        statement.bindLong(41, entity.getDraftNumber());
        if (entity.getDraftConvertedAt() == null) {
          statement.bindNull(42);
        } else {
          statement.bindText(42, entity.getDraftConvertedAt());
        }
        if (entity.getAssignedTo() == null) {
          statement.bindNull(43);
        } else {
          statement.bindText(43, entity.getAssignedTo());
        }
        if (entity.getAssignedToName() == null) {
          statement.bindNull(44);
        } else {
          statement.bindText(44, entity.getAssignedToName());
        }
        // serverId is always written as a number. Unlike requestId it has no nullif, so 0 stays 0
        // in the table.
        statement.bindLong(45, entity.getServerId());
        // Booleans are stored as INTEGER 1 or 0 because SQLite has no boolean type. SQL that
        // filters on needsSync or isDeleted has to compare against 1 and 0.
        final int _tmp_1 = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(46, _tmp_1);
        final int _tmp_2 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(47, _tmp_2);
      }
    };
    this.__updateAdapterOfRepairRequest = new EntityDeleteOrUpdateAdapter<RepairRequest>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT: if the new values break a constraint, this statement's changes are undone and
        // an exception is raised. Earlier statements in the same transaction stay applied. All 47
        // columns are rewritten, so any field the caller left at its default overwrites what was
        // stored.
        return "UPDATE OR ABORT `repair_requests` SET `requestId` = ?,`clientId` = ?,`carMake` = ?,`clientVehicleId` = ?,`vehicleCatalogEntryId` = ?,`vehicleMake` = ?,`vehicleModel` = ?,`vehicleYear` = ?,`vehicleBodyType` = ?,`vehicleDisplayName` = ?,`damageDescription` = ?,`scheduledDate` = ?,`scheduledTimeSlot` = ?,`scheduledStartAt` = ?,`scheduledEndAt` = ?,`plannedDurationMinutes` = ?,`status` = ?,`estimatedCost` = ?,`actualCost` = ?,`prepaymentAmount` = ?,`prepaymentDate` = ?,`prepaymentMethod` = ?,`prepaymentNote` = ?,`hailMatrixAppliedTotal` = ?,`pricingMode` = ?,`hourlyRateRub` = ?,`workStartedAt` = ?,`workCompletedAt` = ?,`workDurationMinutes` = ?,`hourlyAmount` = ?,`createdAt` = ?,`completedAt` = ?,`source` = ?,`serviceTypeCode` = ?,`serviceTypeName` = ?,`estimateMethod` = ?,`workItemsVersion` = ?,`selectedZoneIds` = ?,`bodyType` = ?,`requestNumber` = ?,`draftNumber` = ?,`draftConvertedAt` = ?,`assignedTo` = ?,`assignedToName` = ?,`serverId` = ?,`needsSync` = ?,`isDeleted` = ? WHERE `requestId` = ?";
      }

      // Same 47 bindings as the insert adapter, in the same order, plus the key for the WHERE
      // clause at index 48.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RepairRequest entity) {
        statement.bindLong(1, entity.getRequestId());
        statement.bindLong(2, entity.getClientId());
        if (entity.getCarMake() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getCarMake());
        }
        if (entity.getClientVehicleId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getClientVehicleId());
        }
        if (entity.getVehicleCatalogEntryId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getVehicleCatalogEntryId());
        }
        if (entity.getVehicleMake() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getVehicleMake());
        }
        if (entity.getVehicleModel() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getVehicleModel());
        }
        if (entity.getVehicleYear() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getVehicleYear());
        }
        if (entity.getVehicleBodyType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getVehicleBodyType());
        }
        if (entity.getVehicleDisplayName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getVehicleDisplayName());
        }
        if (entity.getDamageDescription() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getDamageDescription());
        }
        if (entity.getScheduledDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getScheduledDate());
        }
        if (entity.getScheduledTimeSlot() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getScheduledTimeSlot());
        }
        if (entity.getScheduledStartAt() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getScheduledStartAt());
        }
        if (entity.getScheduledEndAt() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getScheduledEndAt());
        }
        statement.bindLong(16, entity.getPlannedDurationMinutes());
        final String _tmp = __converters.fromRequestStatus(entity.getStatus());
        if (_tmp == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, _tmp);
        }
        statement.bindDouble(18, entity.getEstimatedCost());
        if (entity.getActualCost() == null) {
          statement.bindNull(19);
        } else {
          statement.bindDouble(19, entity.getActualCost());
        }
        statement.bindDouble(20, entity.getPrepaymentAmount());
        if (entity.getPrepaymentDate() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getPrepaymentDate());
        }
        if (entity.getPrepaymentMethod() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getPrepaymentMethod());
        }
        if (entity.getPrepaymentNote() == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.getPrepaymentNote());
        }
        statement.bindDouble(24, entity.getHailMatrixAppliedTotal());
        if (entity.getPricingMode() == null) {
          statement.bindNull(25);
        } else {
          statement.bindText(25, entity.getPricingMode());
        }
        statement.bindDouble(26, entity.getHourlyRateRub());
        if (entity.getWorkStartedAt() == null) {
          statement.bindNull(27);
        } else {
          statement.bindText(27, entity.getWorkStartedAt());
        }
        if (entity.getWorkCompletedAt() == null) {
          statement.bindNull(28);
        } else {
          statement.bindText(28, entity.getWorkCompletedAt());
        }
        statement.bindLong(29, entity.getWorkDurationMinutes());
        statement.bindDouble(30, entity.getHourlyAmount());
        if (entity.getCreatedAt() == null) {
          statement.bindNull(31);
        } else {
          statement.bindText(31, entity.getCreatedAt());
        }
        if (entity.getCompletedAt() == null) {
          statement.bindNull(32);
        } else {
          statement.bindText(32, entity.getCompletedAt());
        }
        if (entity.getSource() == null) {
          statement.bindNull(33);
        } else {
          statement.bindText(33, entity.getSource());
        }
        if (entity.getServiceTypeCode() == null) {
          statement.bindNull(34);
        } else {
          statement.bindText(34, entity.getServiceTypeCode());
        }
        if (entity.getServiceTypeName() == null) {
          statement.bindNull(35);
        } else {
          statement.bindText(35, entity.getServiceTypeName());
        }
        if (entity.getEstimateMethod() == null) {
          statement.bindNull(36);
        } else {
          statement.bindText(36, entity.getEstimateMethod());
        }
        statement.bindLong(37, entity.getWorkItemsVersion());
        if (entity.getSelectedZoneIds() == null) {
          statement.bindNull(38);
        } else {
          statement.bindText(38, entity.getSelectedZoneIds());
        }
        if (entity.getBodyType() == null) {
          statement.bindNull(39);
        } else {
          statement.bindText(39, entity.getBodyType());
        }
        statement.bindLong(40, entity.getRequestNumber());
        statement.bindLong(41, entity.getDraftNumber());
        if (entity.getDraftConvertedAt() == null) {
          statement.bindNull(42);
        } else {
          statement.bindText(42, entity.getDraftConvertedAt());
        }
        if (entity.getAssignedTo() == null) {
          statement.bindNull(43);
        } else {
          statement.bindText(43, entity.getAssignedTo());
        }
        if (entity.getAssignedToName() == null) {
          statement.bindNull(44);
        } else {
          statement.bindText(44, entity.getAssignedToName());
        }
        statement.bindLong(45, entity.getServerId());
        final int _tmp_1 = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(46, _tmp_1);
        final int _tmp_2 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(47, _tmp_2);
        // Parameter 48 is the WHERE key, bound after all 47 SET values. It has no nullif, so an
        // entity still holding requestId 0 matches only a stored row whose key really is 0.
        // Otherwise the update changes nothing and raises no error.
        statement.bindLong(48, entity.getRequestId());
      }
    };
    // Upsert pairs an insert adapter with an update adapter. The insert is tried first. When it
    // fails on a primary-key or unique constraint, the same entity is bound to the update
    // statement instead. Both halves must stay column-for-column identical to each other and to
    // the other adapters.
    this.__upsertAdapterOfRepairRequest = new EntityUpsertAdapter<RepairRequest>(new EntityInsertAdapter<RepairRequest>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Plain INSERT carries SQLite's default ABORT conflict policy, unlike the OR REPLACE
        // statement above. The upsert depends on that difference: a key conflict has to surface as
        // a constraint error so the UPDATE below can run, instead of the row being deleted and
        // reinserted. nullif keeps the same 0-to-NULL rule as the insert adapter.
        return "INSERT INTO `repair_requests` (`requestId`,`clientId`,`carMake`,`clientVehicleId`,`vehicleCatalogEntryId`,`vehicleMake`,`vehicleModel`,`vehicleYear`,`vehicleBodyType`,`vehicleDisplayName`,`damageDescription`,`scheduledDate`,`scheduledTimeSlot`,`scheduledStartAt`,`scheduledEndAt`,`plannedDurationMinutes`,`status`,`estimatedCost`,`actualCost`,`prepaymentAmount`,`prepaymentDate`,`prepaymentMethod`,`prepaymentNote`,`hailMatrixAppliedTotal`,`pricingMode`,`hourlyRateRub`,`workStartedAt`,`workCompletedAt`,`workDurationMinutes`,`hourlyAmount`,`createdAt`,`completedAt`,`source`,`serviceTypeCode`,`serviceTypeName`,`estimateMethod`,`workItemsVersion`,`selectedZoneIds`,`bodyType`,`requestNumber`,`draftNumber`,`draftConvertedAt`,`assignedTo`,`assignedToName`,`serverId`,`needsSync`,`isDeleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RepairRequest entity) {
        // Must match the insert adapter's bind exactly. The two insert statements differ only in
        // their conflict clause.
        statement.bindLong(1, entity.getRequestId());
        statement.bindLong(2, entity.getClientId());
        if (entity.getCarMake() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getCarMake());
        }
        if (entity.getClientVehicleId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getClientVehicleId());
        }
        if (entity.getVehicleCatalogEntryId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getVehicleCatalogEntryId());
        }
        if (entity.getVehicleMake() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getVehicleMake());
        }
        if (entity.getVehicleModel() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getVehicleModel());
        }
        if (entity.getVehicleYear() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getVehicleYear());
        }
        if (entity.getVehicleBodyType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getVehicleBodyType());
        }
        if (entity.getVehicleDisplayName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getVehicleDisplayName());
        }
        if (entity.getDamageDescription() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getDamageDescription());
        }
        if (entity.getScheduledDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getScheduledDate());
        }
        if (entity.getScheduledTimeSlot() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getScheduledTimeSlot());
        }
        if (entity.getScheduledStartAt() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getScheduledStartAt());
        }
        if (entity.getScheduledEndAt() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getScheduledEndAt());
        }
        statement.bindLong(16, entity.getPlannedDurationMinutes());
        final String _tmp = __converters.fromRequestStatus(entity.getStatus());
        if (_tmp == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, _tmp);
        }
        statement.bindDouble(18, entity.getEstimatedCost());
        if (entity.getActualCost() == null) {
          statement.bindNull(19);
        } else {
          statement.bindDouble(19, entity.getActualCost());
        }
        statement.bindDouble(20, entity.getPrepaymentAmount());
        if (entity.getPrepaymentDate() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getPrepaymentDate());
        }
        if (entity.getPrepaymentMethod() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getPrepaymentMethod());
        }
        if (entity.getPrepaymentNote() == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.getPrepaymentNote());
        }
        statement.bindDouble(24, entity.getHailMatrixAppliedTotal());
        if (entity.getPricingMode() == null) {
          statement.bindNull(25);
        } else {
          statement.bindText(25, entity.getPricingMode());
        }
        statement.bindDouble(26, entity.getHourlyRateRub());
        if (entity.getWorkStartedAt() == null) {
          statement.bindNull(27);
        } else {
          statement.bindText(27, entity.getWorkStartedAt());
        }
        if (entity.getWorkCompletedAt() == null) {
          statement.bindNull(28);
        } else {
          statement.bindText(28, entity.getWorkCompletedAt());
        }
        statement.bindLong(29, entity.getWorkDurationMinutes());
        statement.bindDouble(30, entity.getHourlyAmount());
        if (entity.getCreatedAt() == null) {
          statement.bindNull(31);
        } else {
          statement.bindText(31, entity.getCreatedAt());
        }
        if (entity.getCompletedAt() == null) {
          statement.bindNull(32);
        } else {
          statement.bindText(32, entity.getCompletedAt());
        }
        if (entity.getSource() == null) {
          statement.bindNull(33);
        } else {
          statement.bindText(33, entity.getSource());
        }
        if (entity.getServiceTypeCode() == null) {
          statement.bindNull(34);
        } else {
          statement.bindText(34, entity.getServiceTypeCode());
        }
        if (entity.getServiceTypeName() == null) {
          statement.bindNull(35);
        } else {
          statement.bindText(35, entity.getServiceTypeName());
        }
        if (entity.getEstimateMethod() == null) {
          statement.bindNull(36);
        } else {
          statement.bindText(36, entity.getEstimateMethod());
        }
        statement.bindLong(37, entity.getWorkItemsVersion());
        if (entity.getSelectedZoneIds() == null) {
          statement.bindNull(38);
        } else {
          statement.bindText(38, entity.getSelectedZoneIds());
        }
        if (entity.getBodyType() == null) {
          statement.bindNull(39);
        } else {
          statement.bindText(39, entity.getBodyType());
        }
        statement.bindLong(40, entity.getRequestNumber());
        statement.bindLong(41, entity.getDraftNumber());
        if (entity.getDraftConvertedAt() == null) {
          statement.bindNull(42);
        } else {
          statement.bindText(42, entity.getDraftConvertedAt());
        }
        if (entity.getAssignedTo() == null) {
          statement.bindNull(43);
        } else {
          statement.bindText(43, entity.getAssignedTo());
        }
        if (entity.getAssignedToName() == null) {
          statement.bindNull(44);
        } else {
          statement.bindText(44, entity.getAssignedToName());
        }
        statement.bindLong(45, entity.getServerId());
        final int _tmp_1 = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(46, _tmp_1);
        final int _tmp_2 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(47, _tmp_2);
      }
    }, new EntityDeleteOrUpdateAdapter<RepairRequest>() {
      @Override
      @NonNull
      protected String createQuery() {
        // No conflict clause here, so the default ABORT applies, which matches the standalone
        // update. requestId is written back with the same value it is matched on, so the key
        // cannot change through this statement.
        return "UPDATE `repair_requests` SET `requestId` = ?,`clientId` = ?,`carMake` = ?,`clientVehicleId` = ?,`vehicleCatalogEntryId` = ?,`vehicleMake` = ?,`vehicleModel` = ?,`vehicleYear` = ?,`vehicleBodyType` = ?,`vehicleDisplayName` = ?,`damageDescription` = ?,`scheduledDate` = ?,`scheduledTimeSlot` = ?,`scheduledStartAt` = ?,`scheduledEndAt` = ?,`plannedDurationMinutes` = ?,`status` = ?,`estimatedCost` = ?,`actualCost` = ?,`prepaymentAmount` = ?,`prepaymentDate` = ?,`prepaymentMethod` = ?,`prepaymentNote` = ?,`hailMatrixAppliedTotal` = ?,`pricingMode` = ?,`hourlyRateRub` = ?,`workStartedAt` = ?,`workCompletedAt` = ?,`workDurationMinutes` = ?,`hourlyAmount` = ?,`createdAt` = ?,`completedAt` = ?,`source` = ?,`serviceTypeCode` = ?,`serviceTypeName` = ?,`estimateMethod` = ?,`workItemsVersion` = ?,`selectedZoneIds` = ?,`bodyType` = ?,`requestNumber` = ?,`draftNumber` = ?,`draftConvertedAt` = ?,`assignedTo` = ?,`assignedToName` = ?,`serverId` = ?,`needsSync` = ?,`isDeleted` = ? WHERE `requestId` = ?";
      }

      // Identical to the standalone update's bind. Index 48 again carries the key.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RepairRequest entity) {
        statement.bindLong(1, entity.getRequestId());
        statement.bindLong(2, entity.getClientId());
        if (entity.getCarMake() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getCarMake());
        }
        if (entity.getClientVehicleId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getClientVehicleId());
        }
        if (entity.getVehicleCatalogEntryId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getVehicleCatalogEntryId());
        }
        if (entity.getVehicleMake() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getVehicleMake());
        }
        if (entity.getVehicleModel() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getVehicleModel());
        }
        if (entity.getVehicleYear() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getVehicleYear());
        }
        if (entity.getVehicleBodyType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getVehicleBodyType());
        }
        if (entity.getVehicleDisplayName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getVehicleDisplayName());
        }
        if (entity.getDamageDescription() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getDamageDescription());
        }
        if (entity.getScheduledDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getScheduledDate());
        }
        if (entity.getScheduledTimeSlot() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getScheduledTimeSlot());
        }
        if (entity.getScheduledStartAt() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getScheduledStartAt());
        }
        if (entity.getScheduledEndAt() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getScheduledEndAt());
        }
        statement.bindLong(16, entity.getPlannedDurationMinutes());
        final String _tmp = __converters.fromRequestStatus(entity.getStatus());
        if (_tmp == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, _tmp);
        }
        statement.bindDouble(18, entity.getEstimatedCost());
        if (entity.getActualCost() == null) {
          statement.bindNull(19);
        } else {
          statement.bindDouble(19, entity.getActualCost());
        }
        statement.bindDouble(20, entity.getPrepaymentAmount());
        if (entity.getPrepaymentDate() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getPrepaymentDate());
        }
        if (entity.getPrepaymentMethod() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getPrepaymentMethod());
        }
        if (entity.getPrepaymentNote() == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.getPrepaymentNote());
        }
        statement.bindDouble(24, entity.getHailMatrixAppliedTotal());
        if (entity.getPricingMode() == null) {
          statement.bindNull(25);
        } else {
          statement.bindText(25, entity.getPricingMode());
        }
        statement.bindDouble(26, entity.getHourlyRateRub());
        if (entity.getWorkStartedAt() == null) {
          statement.bindNull(27);
        } else {
          statement.bindText(27, entity.getWorkStartedAt());
        }
        if (entity.getWorkCompletedAt() == null) {
          statement.bindNull(28);
        } else {
          statement.bindText(28, entity.getWorkCompletedAt());
        }
        statement.bindLong(29, entity.getWorkDurationMinutes());
        statement.bindDouble(30, entity.getHourlyAmount());
        if (entity.getCreatedAt() == null) {
          statement.bindNull(31);
        } else {
          statement.bindText(31, entity.getCreatedAt());
        }
        if (entity.getCompletedAt() == null) {
          statement.bindNull(32);
        } else {
          statement.bindText(32, entity.getCompletedAt());
        }
        if (entity.getSource() == null) {
          statement.bindNull(33);
        } else {
          statement.bindText(33, entity.getSource());
        }
        if (entity.getServiceTypeCode() == null) {
          statement.bindNull(34);
        } else {
          statement.bindText(34, entity.getServiceTypeCode());
        }
        if (entity.getServiceTypeName() == null) {
          statement.bindNull(35);
        } else {
          statement.bindText(35, entity.getServiceTypeName());
        }
        if (entity.getEstimateMethod() == null) {
          statement.bindNull(36);
        } else {
          statement.bindText(36, entity.getEstimateMethod());
        }
        statement.bindLong(37, entity.getWorkItemsVersion());
        if (entity.getSelectedZoneIds() == null) {
          statement.bindNull(38);
        } else {
          statement.bindText(38, entity.getSelectedZoneIds());
        }
        if (entity.getBodyType() == null) {
          statement.bindNull(39);
        } else {
          statement.bindText(39, entity.getBodyType());
        }
        statement.bindLong(40, entity.getRequestNumber());
        statement.bindLong(41, entity.getDraftNumber());
        if (entity.getDraftConvertedAt() == null) {
          statement.bindNull(42);
        } else {
          statement.bindText(42, entity.getDraftConvertedAt());
        }
        if (entity.getAssignedTo() == null) {
          statement.bindNull(43);
        } else {
          statement.bindText(43, entity.getAssignedTo());
        }
        if (entity.getAssignedToName() == null) {
          statement.bindNull(44);
        } else {
          statement.bindText(44, entity.getAssignedToName());
        }
        statement.bindLong(45, entity.getServerId());
        final int _tmp_1 = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(46, _tmp_1);
        final int _tmp_2 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(47, _tmp_2);
        // An entity with requestId 0 takes a fresh key in the insert half and does not conflict on
        // the key. This statement therefore runs for such an entity only after a clash on some
        // other unique column, and with key 0 it then matches no row.
        statement.bindLong(48, entity.getRequestId());
      }
    });
  }

  @Override
  public Object insertRequest(final RepairRequest request,
      final Continuation<? super Long> $completion) {
    // The flags ask for a writable connection (not read-only) inside a transaction. If the adapter
    // throws, nothing from this call is committed.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Completes with the rowid of the inserted row.
      return __insertAdapterOfRepairRequest.insertAndReturnId(_connection, request);
    }, $completion);
  }

  @Override
  public Object updateRequest(final RepairRequest request,
      final Continuation<? super Unit> $completion) {
    // Update is matched on the entity's primary key. If no row has that key, nothing changes and
    // no error is raised.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfRepairRequest.handle(_connection, request);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object storePushedIfUnchanged(final RepairRequest pushed, final RepairRequest server,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db,
        (_cont) -> RepairRequestDao.DefaultImpls.storePushedIfUnchanged(this, pushed, server, _cont), $completion);
  }

  @Override
  public Object upsert(final RepairRequest request, final Continuation<? super Unit> $completion) {
    // Upsert inserts the row, or updates the existing one when the insert conflicts on a unique
    // key. A delete followed by insert would not be equivalent.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __upsertAdapterOfRepairRequest.upsert(_connection, request);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object upsertAll(final List<RepairRequest> requests,
      final Continuation<? super Unit> $completion) {
    // The whole list is written inside one transaction, so a failure on any element leaves none of
    // them written. An empty list writes nothing.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __upsertAdapterOfRepairRequest.upsert(_connection, requests);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<RepairRequest>> getAllRequests() {
    // Soft-deleted rows and drafts are filtered out here, so isDeleted is always false in the
    // returned items. A row whose status is NULL is also dropped, because NULL != 'DRAFT' is not
    // true in SQL. scheduledDate and scheduledTimeSlot are compared as text, and SQLite sorts
    // NULLs first in ASC order. A request with no scheduledDate therefore comes before all dated
    // ones.
    final String _sql = "SELECT * FROM repair_requests WHERE isDeleted = 0 AND status != 'DRAFT' ORDER BY scheduledDate ASC, scheduledTimeSlot ASC";
    // The flow re-runs the query whenever repair_requests is invalidated. A query that also reads
    // other tables would need them listed in this array too, or changes there would not emit. The
    // read is not wrapped in a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indices are looked up by name once per query run, before the row loop. A column renamed
        // or missing in the schema makes the query throw here rather than yield partial rows.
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
        // Columns backed by nullable fields are checked with isNull before reading. Primitive
        // fields such as plannedDurationMinutes, estimatedCost and serverId are read directly,
        // with no null check.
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
            // Integer columns are read as long and narrowed to int. Values outside the int range
            // wrap: 2147483648 becomes -2147483648.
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
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
          // Status is stored as text and mapped to RequestStatus by the converter. A NULL column
          // is passed through as null.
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
          // workItemsVersion stays a long, unlike the other integer columns here that are narrowed
          // to int.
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
          // Booleans are stored as integers. Any non-zero value reads as true, so 2 and -1 both
          // become true, and only 0 is false.
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          // Arguments are positional and must match the RepairRequest constructor's parameter
          // order exactly. Adjacent fields of the same type, such as carMake and vehicleMake,
          // would compile even if swapped.
          _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the active, non-deleted requests scheduled for the given date, ordered by time slot.
  // The list is re-emitted whenever repair_requests changes.
  @Override
  public Flow<List<RepairRequest>> getRequestsByDate(final String date) {
    // Rows are kept only when all of these hold: scheduledDate equals the argument, status is not
    // one of the four listed literals, and isDeleted is exactly 0. SQLite compares text
    // case-sensitively by default, so the status literals must match the stored strings exactly.
    // scheduledTimeSlot is ordered as stored: text values sort character by character, so "9:00"
    // comes after "10:00" unless slots are zero-padded. Rows with a NULL slot come first.
    final String _sql = "SELECT * FROM repair_requests WHERE scheduledDate = ? AND status NOT IN ('DRAFT', 'DONE', 'CANCELLED', 'CLOSED') AND isDeleted = 0 ORDER BY scheduledTimeSlot ASC";
    // The flow watches only repair_requests. Any write that invalidates that table re-runs the
    // whole query and emits a fresh list, while writes to other tables never cause an emission.
    // The false argument means the query does not run inside a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, (_connection) -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          int _argIndex = 1;
          // A null date binds SQL NULL, and "scheduledDate = NULL" is never true. So a null
          // argument always yields an empty list, not the rows whose date is missing.
          if (date == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, date);
          }
          // Column positions are looked up by name once per query run, not per row. If the table
          // lacks any of these columns, this throws before any row is read.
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
          // Each run builds a new list. A query with no matching rows emits an empty list, never
          // null.
          final List<RepairRequest> _result = new ArrayList<RepairRequest>();
          while (_stmt.step()) {
            final RepairRequest _item;
            final long _tmpRequestId;
            _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
            final long _tmpClientId;
            _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
            final String _tmpCarMake;
            // Nullable columns are checked with isNull first, because getText and getLong cannot
            // return null for a NULL cell.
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
              // The stored 64-bit integer is narrowed to int. Values outside the int range wrap
              // silently instead of failing, and the same applies to every "(int)" read below.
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
            // This column is read without an isNull check, so a NULL cell comes back from SQLite
            // as 0 rather than raising an error. The same holds for the other primitive reads:
            // estimatedCost, prepaymentAmount, hailMatrixAppliedTotal, hourlyRateRub and
            // hourlyAmount read as 0.0, and workItemsVersion and serverId read as 0.
            _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
            final RequestStatus _tmpStatus;
            final String _tmp;
            // The status column's raw text, which may be null, goes straight to the converter. Any
            // handling of null or unknown names happens there.
            if (_stmt.isNull(_columnIndexOfStatus)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getText(_columnIndexOfStatus);
            }
            // If the converter throws on a value, the whole query run fails and the finally block
            // still closes the statement.
            _tmpStatus = __converters.toRequestStatus(_tmp);
            final double _tmpEstimatedCost;
            // actualCost is the only cost column kept nullable. estimatedCost is a primitive
            // double and can never be null here.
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
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
            // Flags are stored as integers, and any non-zero value counts as true. For example, 1,
            // 2 and -1 all give needsSync = true.
            _tmpNeedsSync = _tmp_1 != 0;
            final boolean _tmpIsDeleted;
            final int _tmp_2;
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
            // isDeleted is still mapped even though the WHERE clause admits only 0. Every row in
            // this list therefore has isDeleted = false.
            _tmpIsDeleted = _tmp_2 != 0;
            // Arguments are passed by position. Many neighbouring parameters share a type, such as
            // String, double or int, so a reordering in RepairRequest's constructor would still
            // compile but would put values into the wrong fields. This order must track the
            // constructor exactly.
            _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally releases the prepared statement on every run, including when a
          // column lookup, a conversion or the step loop throws.
          _stmt.close();
        }
    });
  }

  // Emits the open schedule for one date as seen by one assignee, re-querying whenever
  // repair_requests changes.
  @Override
  public Flow<List<RepairRequest>> getRequestsByDateFiltered(final String date,
      final String phone) {
    // Rows come back only for one scheduledDate, in an open status, not soft-deleted, and either
    // assigned to the given phone or unassigned (assignedTo = ''). A NULL assignedTo matches
    // neither branch, so those rows are left out. A NULL status also fails NOT IN and is dropped.
    // Slots sort as text, so '09:00' comes before '10:00' but '9:00' comes after it. Rows with a
    // NULL slot come first.
    final String _sql = "\n        SELECT * FROM repair_requests \n        WHERE scheduledDate = ? \n          AND status NOT IN ('DRAFT', 'DONE', 'CANCELLED', 'CLOSED') \n          AND (assignedTo = ? OR assignedTo = '')\n          AND isDeleted = 0\n        ORDER BY scheduledTimeSlot ASC\n    ";
    // The query re-runs and a fresh list is emitted each time the repair_requests table is
    // invalidated. Writes to other tables do not refresh this flow. If a query joins another
    // table, that table must be added to this array.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, (__connection) -> {
      // The statement is opened inside the lambda, so each re-run prepares and closes its own
      // statement.
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        // Placeholders are 1-based and bound in the order they appear: 1 is scheduledDate, 2 is
        // assignedTo. Reordering the WHERE clause means rebinding.
        int _argIndex = 1;
        // A null date is bound as NULL, and "scheduledDate = NULL" is never true in SQL. A null
        // date therefore always yields an empty list.
        if (date == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, date);
        }
        _argIndex = 2;
        // A null phone binds NULL, so "assignedTo = ?" never matches. Only unassigned rows
        // (assignedTo = '') are returned.
        if (phone == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, phone);
        }
        // Columns are looked up by name because SELECT * gives no fixed order. A column missing
        // from the table makes this throw before any row is read.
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
        // Each run builds a new list. With no matching rows the flow emits an empty list, never
        // null.
        final List<RepairRequest> _result = new ArrayList<RepairRequest>();
        // Nullable columns are checked with isNull first so that NULL maps to a Java null. Columns
        // read straight into primitives (ids, costs, minutes, flags) turn a NULL into 0 or 0.0.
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
            // The 64-bit value is narrowed to int. A stored value beyond the int range wraps
            // around instead of failing.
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
          // A NULL here reads as 0 minutes. Values beyond the int range wrap when cast.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
          // The stored text is passed to the converter as is, including null. The mapping of
          // unknown or null text to a RequestStatus is decided by Converters, not here.
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          // Unlike actualCost, estimatedCost is not nullable. A NULL reads as 0.0, so "no
          // estimate" cannot be told apart from a zero estimate.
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
          // workItemsVersion is kept as a full long, with no int narrowing.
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
          // requestNumber and draftNumber are narrowed to int. A NULL in either reads as 0.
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
          // A NULL serverId reads as 0, the same value as an explicit 0.
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp_1;
          // Flags are stored as integers and any nonzero value counts as true. For example, 1 and
          // 2 both give true and 0 gives false.
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          // isDeleted is read back even though the WHERE clause already limits rows to isDeleted =
          // 0. Every row in this result carries false.
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          // Arguments are positional and must follow the RepairRequest constructor order exactly,
          // 47 of them. Two neighbouring values of the same type swapped here would still compile
          // but land in the wrong fields.
          _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed even if a column lookup, a read or the converter throws, so a
        // failed run does not leave it open.
        _stmt.close();
      }
    });
  }

  /**
   * Finds one active request that occupies the same date and time slot, other than the one with
   * {@code excludeId}. A null or empty {@code assignedTo} matches requests of any assignee.
   */
  @Override
  public Object getConflictingRequest(final String date, final String timeSlot,
      final String assignedTo, final long excludeId,
      final Continuation<? super RepairRequest> $completion) {
    // Each ? is its own positional parameter, so assignedTo fills 4, 5 and 6 and must be bound
    // three times in that order. A NULL date or slot never satisfies "= ?" in SQL, so it yields no
    // match and a null result. With no ORDER BY, LIMIT 1 picks an unspecified row when several
    // collide; callers get only a yes/no plus one example. To exclude nothing, pass an excludeId
    // that no row uses.
    final String _sql = "\n"
            + "        SELECT * FROM repair_requests\n"
            + "        WHERE scheduledDate = ?\n"
            + "          AND scheduledTimeSlot = ?\n"
            + "          AND requestId != ?\n"
            + "          AND isDeleted = 0\n"
            + "          AND status NOT IN ('DRAFT', 'DONE', 'CANCELLED', 'CLOSED')\n"
            + "          AND (? IS NULL OR ? = '' OR assignedTo = ?)\n"
            + "        LIMIT 1\n"
            + "    ";
    // The block runs on a read-only connection outside a transaction; the query only reads, so
    // nothing needs rolling back.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (date == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, date);
        }
        _argIndex = 2;
        if (timeSlot == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, timeSlot);
        }
        _argIndex = 3;
        // Bound as a long to match the integer requestId column; the row with this id is left out
        // so a request does not conflict with itself when rescheduled.
        _stmt.bindLong(_argIndex, excludeId);
        _argIndex = 4;
        if (assignedTo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, assignedTo);
        }
        // Slot 5 serves the "? = ''" test, so an empty assignedTo widens the search to every
        // assignee just as null does.
        _argIndex = 5;
        if (assignedTo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, assignedTo);
        }
        // Slot 6 is the real assignee comparison; it is reached only when the value is neither
        // null nor empty.
        _argIndex = 6;
        if (assignedTo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, assignedTo);
        }
        // Columns are looked up by name rather than position, so the order SELECT * returns them
        // in does not matter. A column renamed or dropped in the table makes this throw before any
        // row is read.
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
        final RepairRequest _result;
        // Only the first row is read; when step() finds none the method returns null, which means
        // there is no conflict.
        if (_stmt.step()) {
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
            // Stored as a 64-bit integer and narrowed with a cast; years fit easily, but any value
            // outside int range would wrap.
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
          // Primitive fields such as this are read without a NULL check; SQLite returns 0 for a
          // NULL integer, so a missing value comes back as 0 minutes rather than failing.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
          final RequestStatus _tmpStatus;
          // The raw status text, possibly null, goes through the shared converter; the enum
          // mapping rule lives there and not here.
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          // A NULL estimatedCost reads as 0.0 because the field is a primitive double. actualCost,
          // by contrast, keeps NULL as a null Double.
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
          // Narrowing cast: a stored number above Integer.MAX_VALUE would wrap to a negative int
          // instead of raising an error.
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
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          // Booleans are stored as integers; any nonzero value counts as true, so 1 and 2 both
          // give needsSync = true.
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          // Same rule as needsSync. The SQL already filters isDeleted = 0, so a row returned here
          // always has false.
          _tmpIsDeleted = _tmp_2 != 0;
          // Arguments are positional and must follow the RepairRequest constructor's parameter
          // order exactly. Several neighbours share a type (String, double), so a swap would still
          // compile and silently put data in the wrong field.
          _result = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when binding, a column lookup or
        // the converter throws.
        _stmt.close();
      }
    }, $completion);
  }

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

  /**
   * Observes all non-deleted repair requests for the client history, drafts ordered by
   * creation time and others by scheduled date, newest first.
   */
  @Override
  public Flow<List<RepairRequest>> getAllForClientHistory() {
    // Drafts and non-drafts share one sort key, so a draft's createdAt is compared directly with
    // another row's scheduledDate. The values compare as text, so newest-first holds only if both
    // columns use the same fixed-width, year-first format. Rows missing the relevant date get the
    // same key, and the tie-breakers decide their order. scheduledTimeSlot and then requestId make
    // the order fully deterministic, because requestId is unique per row.
    final String _sql = "\n        SELECT * FROM repair_requests\n        WHERE isDeleted = 0\n        ORDER BY\n          CASE WHEN status = 'DRAFT' THEN COALESCE(createdAt, '') ELSE COALESCE(scheduledDate, '') END DESC,\n          scheduledTimeSlot DESC,\n          requestId DESC\n    ";
    // The query re-runs and emits a new list whenever repair_requests is invalidated. If this
    // query ever reads another table, that table must be added to the array, or changes to it will
    // not trigger a new emission. False means the read is not wrapped in a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name once per run, before the row loop. That keeps
        // SELECT * independent of column order. It throws if any listed column is missing from the
        // table.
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
        // When no rows match, the flow emits an empty list rather than null.
        final List<RepairRequest> _result = new ArrayList<RepairRequest>();
        while (_stmt.step()) {
          final RepairRequest _item;
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpCarMake;
          // Nullable columns are checked with isNull before reading. A direct read of a NULL would
          // produce a default such as 0 instead of null.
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
            // Narrowing cast from the 64-bit stored value to int. A value outside the int range
            // would wrap rather than fail.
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
          // Read without an isNull check because the entity field is a primitive int. A NULL here
          // would come through as 0, not as an error.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          // Status is read as nullable text, and the converter alone maps it to RequestStatus. The
          // stored strings must be ones the converter recognises. The WHERE clause's 'DRAFT'
          // literal must also match the text the converter writes for drafts.
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          // Non-null double. Costs stay floating point here, so any rounding is left to the
          // callers.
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
          // Read as a full long with no narrowing, unlike the int counters.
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
          // requestNumber and draftNumber are both non-null ints narrowed from the stored long, so
          // a NULL in either reads as 0.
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
          // serverId is a primitive long, so a row never synced with a NULL here would read as 0.
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp_1;
          // Booleans are stored as integers. Any non-zero value reads as true, and 0 or NULL reads
          // as false.
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          // Always false for rows from this query, because the WHERE clause keeps only isDeleted =
          // 0. It is still read so the entity is complete.
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          // Arguments are positional and must follow the RepairRequest constructor's parameter
          // order exactly. Several neighbouring parameters share a type, for example many String
          // fields in a row. Swapping two of those would compile and silently put values in the
          // wrong fields.
          _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closed in finally so the prepared statement is released even if a column lookup, the
        // converter or the constructor throws partway through the rows.
        _stmt.close();
      }
    });
  }

    @Override
    public Object getAllForClientHistoryOnce(
            Continuation<? super List<RepairRequest>> $completion) {
        // Drafts sort by createdAt and every other status by scheduledDate, both in one DESC key,
        // so the two dates are compared as plain text. The order is chronological only if both
        // columns are stored in a format whose text order matches time order. COALESCE turns a
        // missing date into an empty string, which sorts below any non-empty text, so rows with no
        // date come last. scheduledTimeSlot DESC and then requestId DESC break ties, and the
        // unique id makes the final order stable between calls. Rows with isDeleted set are
        // filtered here, not in the mapping below.
        final String _sql = "\n        SELECT * FROM repair_requests\n        WHERE isDeleted = 0\n        ORDER BY\n          CASE WHEN status = 'DRAFT' THEN COALESCE(createdAt, '') ELSE COALESCE(scheduledDate, '') END DESC,\n          scheduledTimeSlot DESC,\n          requestId DESC\n    ";
        // Runs the block read-only and without an explicit transaction. The list is returned
        // through $completion instead of directly, because this is the Java shape of a suspend
        // function.
        return DBUtil.performSuspending(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Column positions are looked up by name once, before the row loop, so the table's
                // physical column order does not matter. Any name missing from the SELECT * result
                // throws here, before any row is read.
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
                // Items are appended in the order the query yields them, so the list keeps the
                // ORDER BY sequence.
                final List<RepairRequest> _result = new ArrayList<RepairRequest>();
                // step() returns false once the rows are exhausted. With no matching rows the loop
                // never runs and an empty list is returned, never null.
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
                    // Nullable id columns use boxed Long so that SQL NULL stays null instead of
                    // becoming 0.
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
                        // The narrowing cast keeps only the low 32 bits. A stored value outside
                        // the int range wraps silently instead of failing.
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
                    // Columns read without an isNull check map to non-null Kotlin types. SQLite
                    // returns 0 or 0.0 for a NULL read this way, so a NULL in such a column
                    // becomes zero rather than an error.
                    _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
                    final RequestStatus _tmpStatus;
                    // status is read as nullable text and handed to the converter as is. How null
                    // or unrecognised text becomes a RequestStatus is decided by
                    // Converters.toRequestStatus, not here.
                    final String _tmp;
                    if (_stmt.isNull(_columnIndexOfStatus)) {
                        _tmp = null;
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfStatus);
                    }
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
                    // requestNumber and draftNumber are read as plain ints with no null check. A
                    // NULL in either column therefore arrives as 0.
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
                    // serverId is a primitive long. A row without a server id comes through as 0
                    // rather than null.
                    _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
                    final boolean _tmpNeedsSync;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
                    // Booleans are stored as integers: 0 means false and any other value means
                    // true.
                    _tmpNeedsSync = _tmp_1 != 0;
                    final boolean _tmpIsDeleted;
                    final int _tmp_2;
                    _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
                    // The WHERE clause keeps only rows whose isDeleted equals 0, so every item
                    // built by this query has isDeleted false.
                    _tmpIsDeleted = _tmp_2 != 0;
                    // Arguments are positional and must match the RepairRequest constructor's
                    // parameter order exactly. Many neighbours share a type (String, double, int),
                    // so a reordered entity field could swap values without any compile error.
                    _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
                    _result.add(_item);
                }
                return _result;
            } finally {
                // Runs even if the mapping throws, for example on a missing column or a converter
                // failure, so the prepared statement is always released.
                _stmt.close();
            }
        }, $completion);
    }

  @Override
  public Object getRequestById(final long id, final Continuation<? super RepairRequest> $completion) {
    final String _sql = "SELECT * FROM repair_requests WHERE requestId = ?";
    // The two flags ask Room for a read-only connection and no surrounding transaction. This is a
    // single SELECT, so no writes are needed and there are no other statements to group with it.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SQLite parameter indices start at 1, matching the single placeholder in the query.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // Columns are looked up by name, not by position, so the table's column order does not
        // matter. Because the query is SELECT *, renaming or dropping any of these columns makes
        // this throw on every call rather than returning a partial object.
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
        final RepairRequest _result;
        // Only the first row is read. When no row matches the id, the result is null rather than
        // an exception, so callers must handle a missing request.
        if (_stmt.step()) {
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpCarMake;
          // Nullable text columns are checked with isNull first, so SQL NULL maps to a Java null
          // rather than to a value read from an empty column.
          if (_stmt.isNull(_columnIndexOfCarMake)) {
            _tmpCarMake = null;
          } else {
            _tmpCarMake = _stmt.getText(_columnIndexOfCarMake);
          }
          final Long _tmpClientVehicleId;
          // Nullable numeric ids are boxed as Long, so a missing link to a client vehicle or
          // catalog entry is kept as null instead of 0.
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
            // The year is nullable, so it uses a boxed Integer and is only read after a null
            // check. It is still narrowed from long to int.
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
          // The column is read without a null check, so it is expected to hold a value. The long
          // is narrowed to int, and anything outside the int range wraps. For example, 4294967297
          // becomes 1.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
          final RequestStatus _tmpStatus;
          // The status is kept as text in the table. A NULL column is passed to the converter as
          // null rather than being skipped, so the converter decides how a missing status is
          // represented.
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          // Unlike actualCost, the estimated cost is read with no null check into a primitive
          // double, so the column is expected to always hold a number.
          _tmpEstimatedCost = _stmt.getDouble(_columnIndexOfEstimatedCost);
          final Double _tmpActualCost;
          if (_stmt.isNull(_columnIndexOfActualCost)) {
            _tmpActualCost = null;
          } else {
            _tmpActualCost = _stmt.getDouble(_columnIndexOfActualCost);
          }
          final double _tmpPrepaymentAmount;
          // The prepayment amount, the hail matrix total, the hourly rate and the hourly amount
          // are all primitive doubles read without a null check. Any row reaching this point is
          // expected to hold a number in each of these columns.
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
          // The work duration follows the same rule as the planned duration: it is not
          // null-checked and is narrowed from long to int.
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
          // The version is kept as a full long and is never narrowed, unlike the int columns
          // around it.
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
          // Both numbers are narrowed from long to int in the same way as the duration columns.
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
          // serverId is read as a primitive long with no null check, so the row always yields a
          // number here.
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          // Flags are stored as integers, and any nonzero value counts as true. A stored 2 reads
          // as true, and only 0 reads as false.
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          // The same integer-to-boolean rule applies to the deletion flag. Rows flagged as deleted
          // are still returned by this lookup, since the query does not filter on the flag.
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          // The arguments are positional and must follow the RepairRequest constructor's parameter
          // order exactly. Swapping two fields of the same type, such as two Strings or two
          // doubles, would still compile but store values in the wrong properties.
          _result = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns requests scheduled on either of the two given dates that are still open. These are
   * rows whose status is PLANNED, IN_PROGRESS or PAUSED.
   */
  @Override
  public Flow<List<RepairRequest>> getUpcomingRequests(final String today,
      final String tomorrow) {
    // Only rows whose scheduledDate equals one of the two arguments exactly are returned, so
    // callers must pass dates in the same text form the column stores. The status list is compared
    // as literal text, so a status stored under any other spelling is left out. Soft-deleted rows
    // are always excluded.
    final String _sql = "\n"
            + "        SELECT * FROM repair_requests\n"
            + "        WHERE scheduledDate IN (?, ?)\n"
            + "          AND status IN ('PLANNED', 'IN_PROGRESS', 'PAUSED')\n"
            + "          AND isDeleted = 0\n"
            + "        ORDER BY scheduledDate ASC, scheduledTimeSlot ASC\n"
            + "    ";
    // The flow reruns the whole query and emits a new list whenever repair_requests is
    // invalidated. Changes to any other table never trigger a new emission.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, connection -> {
        final SQLiteStatement _stmt = connection.prepare(_sql);
        try {
          // Bind indices start at 1 and follow the order of the ? placeholders: index 1 is today
          // and index 2 is tomorrow.
          int _argIndex = 1;
          // If a date is null, that placeholder is bound to NULL, and in SQL NULL never equals a
          // row value inside IN. A null date therefore adds no rows, and passing two nulls yields
          // an empty list.
          if (today == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, today);
          }
          _argIndex = 2;
          if (tomorrow == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, tomorrow);
          }
          // Column positions are resolved by name once per query run, not once per row. A missing
          // column throws, so SELECT * must still return every one of these names after any schema
          // change.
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
          // Each step advances one row. A query that matches nothing returns an empty list, never
          // null.
          while (_stmt.step()) {
            final RepairRequest _item;
            final long _tmpRequestId;
            // The request and client ids are read as primitive longs with no null check.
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
              // The year is read as a 64-bit value and narrowed to int. This is only boxed when
              // the column is non-null, so a missing year stays null instead of becoming 0.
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
            // This value has no null check and is stored into a primitive int, unlike the nullable
            // fields around it.
            _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
            final RequestStatus _tmpStatus;
            final String _tmp;
            if (_stmt.isNull(_columnIndexOfStatus)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getText(_columnIndexOfStatus);
            }
            // The raw status text, or null, goes to the shared converter. Whatever that converter
            // returns for unknown or null text is what the entity receives.
            _tmpStatus = __converters.toRequestStatus(_tmp);
            final double _tmpEstimatedCost;
            // The estimated cost is a primitive double with no null check. The actual cost below
            // is a nullable Double, so "not yet known" is only represented for the actual cost.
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
            // These monetary totals and the hourly rate are primitive doubles, so they are read
            // without a null check.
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
            // The work items version is a primitive long read without a null check.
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
            // Request and draft numbers are narrowed from 64-bit to int. A stored value above
            // Integer.MAX_VALUE would wrap to a negative number.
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
            // The server id is read as a primitive long with no null check, unlike the nullable
            // foreign ids above.
            _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
            final boolean _tmpNeedsSync;
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
            // The flag is stored as an integer, and any nonzero value counts as true. For example,
            // 1 gives true and 0 gives false.
            _tmpNeedsSync = _tmp_1 != 0;
            final boolean _tmpIsDeleted;
            final int _tmp_2;
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
            // Because the query keeps only rows with isDeleted = 0, this is always false for the
            // items returned here.
            _tmpIsDeleted = _tmp_2 != 0;
            // Arguments are passed by position to RepairRequest's constructor. Swapping two fields
            // of the same type, such as two Strings, still compiles but silently puts the values
            // in the wrong fields, so this order must follow the constructor exactly.
            _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is closed even if reading a row or the status conversion throws, so a
          // failed run does not leave it open.
          _stmt.close();
        }
    });
  }

  /**
   * Returns the non-deleted, non-draft repair requests assigned to the given phone number
   * or not assigned to anyone, newest first.
   */
  @Override
  public Flow<List<RepairRequest>> getByAssigneeOrUnassigned(final String assignedTo) {
    // The empty string marks an unassigned request. A row whose assignedTo is NULL matches neither
    // branch, because a comparison with NULL is never true. Rows with a NULL status are dropped by
    // the status test for the same reason. createdAt is read as text below, so the DESC order is a
    // string order and follows time only when every stored value uses one sortable format.
    final String _sql = "SELECT * FROM repair_requests\n"
            + "              WHERE (assignedTo = ? OR assignedTo = '')\n"
            + "                AND isDeleted = 0\n"
            + "                AND status != 'DRAFT'\n"
            + "              ORDER BY createdAt DESC";
    // The flow watches repair_requests and reruns the whole query whenever that table is
    // invalidated, emitting a fresh list each time. Writes to other tables do not trigger it. The
    // false flag runs the read outside a transaction.
    return FlowUtil.createFlow(__db, false, new String[]{"repair_requests"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SQLite parameter indexes start at 1, and the query has a single placeholder.
        int _argIndex = 1;
        // Binding NULL makes assignedTo = ? never true, so a null argument yields only the
        // unassigned rows, not every row.
        if (assignedTo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, assignedTo);
        }
        // Columns are looked up by name once, before stepping, so the order of columns in the
        // table does not matter. A column renamed or dropped from the table throws here before any
        // row is read.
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
        // A new list is built on every run, so a list already emitted is never changed by a later
        // rerun.
        final List<RepairRequest> _result = new ArrayList<RepairRequest>();
        // With no matching rows the loop never runs, and an empty list, not null, is emitted.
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
            // A nullable Integer keeps an absent year distinct from 0.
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
          // Primitive fields read a SQL NULL as 0 (getLong) or 0.0 (getDouble) with no null check,
          // so NULL and zero cannot be told apart for them. Nullable fields such as actualCost
          // call isNull first to keep that difference.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
          // The converter receives null when the status column is NULL. What comes out then is
          // decided by Converters.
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
          // The cast keeps only the low 32 bits: a stored 4294967297 becomes 1. The other (int)
          // casts in this loop behave the same way.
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
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          // Any nonzero stored integer reads as true, for example 2 or -1. Only 0 is false.
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          // Arguments are positional and must follow the RepairRequest constructor's parameter
          // order exactly, 47 in all. Many neighbours share a type (String, double, int), so a
          // swap still compiles and silently puts a value in the wrong field.
          _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup, cast or converter
        // call throws partway through the read.
        _stmt.close();
      }
    });
  }

  /**
   * Reads repair requests assigned to the given phone or left unassigned,
   * excluding deleted rows and drafts, and maps each row to a RepairRequest.
   */
  @Override
  public Flow<List<RepairRequest>> getByAssigneeOrUnassignedByScheduled(final String phone) {
    // The status filter also drops rows whose status is NULL, because comparing NULL yields NULL
    // rather than true. Both sort keys are text, so ordering follows string comparison and is
    // chronological only when dates and slots are stored in a fixed-width, most-significant-first
    // form. Under DESC, SQLite places NULL dates after all others.
    final String _sql = "SELECT * FROM repair_requests\n"
            + "              WHERE (assignedTo = ? OR assignedTo = '')\n"
            + "                AND isDeleted = 0\n"
            + "                AND status != 'DRAFT'\n"
            + "              ORDER BY scheduledDate DESC, scheduledTimeSlot DESC";
    // The block re-runs and emits a fresh list each time the repair_requests table is invalidated.
    // Changes to a table not named in this array never trigger a re-query. The false argument
    // means the read is not wrapped in a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, _connection -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // SQLite bind indices start at 1, matching the single placeholder in the query.
          int _argIndex = 1;
          // A null phone is bound as SQL NULL, and assignedTo = NULL is never true, so only rows
          // whose assignedTo is the empty string come back. Rows whose assignedTo is NULL match
          // neither branch of the WHERE clause and are never returned, whatever phone is passed.
          if (phone == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, phone);
          }
          // Indices are looked up by name once per run, before the first row, so the positional
          // order of SELECT * does not matter. A column missing from the table throws here, before
          // any row is read.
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
          // A query with no matching rows yields an empty list, never null.
          final List<RepairRequest> _result = new ArrayList<RepairRequest>();
          // Each call advances one row and returns false once rows run out. The whole result is
          // built into the list before it is emitted.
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
              // Nullable id columns are boxed so that NULL survives as null instead of collapsing
              // to 0.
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
              // Narrowing a long to int keeps only the low 32 bits. For example, a stored
              // 4294969296 reads back as 2000.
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
            // Columns read into primitives skip the null check. SQLite returns 0 for a NULL
            // integer or real, so a NULL here becomes 0 rather than an error. The same holds for
            // every int, long and double read below that has no isNull branch.
            _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
            final String _tmp;
            if (_stmt.isNull(_columnIndexOfStatus)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getText(_columnIndexOfStatus);
            }
            final RequestStatus _tmpStatus;
            // The raw text, null included, is handed to the converter. How null or an unrecognised
            // name maps to a status is decided there.
            _tmpStatus = __converters.toRequestStatus(_tmp);
            final double _tmpEstimatedCost;
            // A NULL estimate reads back as 0.0. Below, actualCost uses a boxed Double, which
            // keeps NULL distinct from zero.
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
            // requestNumber and draftNumber are plain ints, so a NULL in either reads as 0. The
            // query does not exclude such rows.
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
            // A NULL serverId reads as 0, so this value cannot tell a missing server id from an id
            // of 0.
            _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
            final boolean _tmpNeedsSync;
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
            // Any non-zero integer maps to true, so a stored 2 reads as true. Only 0, or a NULL
            // that reads as 0, gives false.
            _tmpNeedsSync = _tmp_1 != 0;
            final boolean _tmpIsDeleted;
            final int _tmp_2;
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
            _tmpIsDeleted = _tmp_2 != 0;
            // Arguments are positional and must follow the constructor's parameter order exactly.
            // Swapping two values of the same type, such as any of the many String fields, still
            // compiles but silently puts data under the wrong field.
            _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally releases the statement even when binding, a converter or the
          // constructor throws. Without it, a failed emission would leave a prepared statement
          // open on the connection.
          _stmt.close();
        }
    });
  }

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

  /**
   * Streams repair requests assigned to the given phone or left unassigned, excluding
   * deleted and draft entries; open requests come first, then the most recently completed.
   */
  @Override
  public Flow<List<RepairRequest>> getByAssigneeOrUnassignedByCompleted(final String phone) {
    final String _sql = "SELECT * FROM repair_requests\n"
            + "              WHERE (assignedTo = ? OR assignedTo = '')\n"
            + "                AND isDeleted = 0\n"
            + "                AND status != 'DRAFT'\n"
            + "              ORDER BY CASE WHEN completedAt IS NULL THEN 1 ELSE 0 END, completedAt DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (phone == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, phone);
        }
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
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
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
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<RepairRequest>> getDraftsByCreatedAt() {
    // `createdAt` is stored as text, so `DESC` sorts by string order. Rows come out newest first
    // only while every timestamp uses one fixed, sortable format, such as zero-padded ISO-8601.
    // Soft-deleted rows and rows of other statuses never reach the list.
    final String _sql = "SELECT * FROM repair_requests WHERE isDeleted = 0 AND status = 'DRAFT' ORDER BY createdAt DESC";
    // The table-name array tells Room which table changes re-run this query. If the query gains a
    // join or subquery on another table, that table must be added here too, or the flow will not
    // update when it changes.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are resolved once per query, before the row loop. If a column is renamed or
        // dropped without updating this mapping, the query throws here instead of silently reading
        // the wrong column.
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
        while (_stmt.step()) {
          final RepairRequest _item;
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_cursorIndexOfRequestId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_cursorIndexOfClientId);
          final String _tmpCarMake;
          // Nullable columns are checked with `isNull` first. SQLite returns 0 or an empty value
          // for `NULL` through the typed getters, so skipping the check would turn a missing value
          // into a real-looking one.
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
            // The year is read as a 64-bit value and narrowed to `int`. A stored value outside the
            // `int` range would wrap instead of failing.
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
          final int _tmpPlannedDurationMinutes;
          // Non-nullable numeric columns have no `isNull` check. A `NULL` stored in one of them
          // reads as 0 rather than raising an error.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_cursorIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          // Status is read as raw text and mapped through the shared converter. The `WHERE` clause
          // means the text here is always `DRAFT`.
          if (_stmt.isNull(_cursorIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_cursorIndexOfStatus);
          }
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          // A missing estimate reads as 0.0, because `estimatedCost` is non-nullable in the
          // entity. `actualCost` just below keeps `NULL` as `null`, which tells "not yet known"
          // apart from zero.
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
          // `serverId` is a plain `long`, so a row with no server counterpart reads as 0 rather
          // than `null`.
          _tmpServerId = _stmt.getLong(_cursorIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp_1;
          // Booleans are stored as integers. Any nonzero value counts as true, so 1, -1 and 2 all
          // map to true.
          _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          // Always false in this query, because the `WHERE` clause keeps only rows with `isDeleted
          // = 0`.
          _tmp_2 = (int) (_stmt.getLong(_cursorIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          // Arguments are positional and must follow the order of the `RepairRequest`
          // constructor's parameters. Several neighbours share a type (`String`, `double`, `int`),
          // so a swap would still compile and silently mix up fields.
          _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item);
        }
        // A query that matches no rows emits an empty list, never `null`.
        return _result;
      } finally {
        // Closing in `finally` releases the statement even when a column lookup or the status
        // converter throws partway through.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getMaxDraftNumber(final Continuation<? super Integer> $completion) {
    // No `WHERE` clause: the maximum counts soft-deleted rows and rows of every status. A number
    // taken by a deleted draft therefore still counts as used.
    final String _sql = "SELECT MAX(draftNumber) FROM repair_requests";
    // The `true` marks the work as read-only and the `false` means no wrapping transaction. A read
    // followed by a separate insert is not atomic here, so two callers can see the same maximum.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // An aggregate without `GROUP BY` always yields exactly one row, so the `else` branch is
        // only defensive.
        if (_stmt.step()) {
          final Integer _tmp;
          // `MAX` over an empty table gives `NULL`, which is passed on as `null` rather than 0.
          // Callers must handle the first-draft case themselves.
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // Narrowed from 64 bits to `int`; a stored maximum above the `int` range would wrap.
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

  /** Reads every repair request in one query and maps each row to a RepairRequest. */
  @Override
  public Object getAllRequestsOnce(final Continuation<? super List<RepairRequest>> $completion) {
    // No WHERE clause: rows with isDeleted set and rows still waiting for sync are returned too.
    // There is no ORDER BY either, so the list order is whatever SQLite yields and must not be
    // relied on.
    final String _sql = "SELECT * FROM repair_requests";
    // Runs on a read-only connection (second argument true) without opening a transaction (third
    // argument false), so it cannot block or be blocked by writers through a transaction held
    // here; the result is delivered through $completion.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // The statement belongs to this block and is closed below. It must not escape the lambda,
      // since the connection is only lent for the duration of the call.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indices are looked up by column name, not position, so the table's column order does not
        // matter. If any listed column is absent, this throws before a single row is read.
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
        // Column indices are resolved once above, outside the loop, so each row costs only the
        // reads below.
        final List<RepairRequest> _result = new ArrayList<RepairRequest>();
        // Each step() advances one row; when it returns false the table is exhausted. An empty
        // table yields an empty list, never null.
        while (_stmt.step()) {
          final RepairRequest _item;
          final long _tmpRequestId;
          // Columns read without an isNull check map to primitive fields. SQLite returns 0 or 0.0
          // for a NULL read this way, so a NULL in requestId, clientId, serverId or a cost column
          // becomes zero rather than failing.
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpCarMake;
          // Nullable columns are checked first so that SQL NULL reaches the entity as Java null
          // instead of an empty string or zero.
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
            // The year is stored as a 64-bit integer and narrowed to int. Values beyond the int
            // range keep only their low 32 bits, so they come back as a different number.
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
          // The same narrowing applies to every int field here (plannedDurationMinutes,
          // workDurationMinutes, requestNumber, draftNumber).
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
          // A NULL status is passed to the converter as null rather than skipped. Whatever the
          // converter returns for null, including null, becomes the entity's status.
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          _tmpEstimatedCost = _stmt.getDouble(_columnIndexOfEstimatedCost);
          // actualCost keeps NULL as null, unlike estimatedCost above, so "no actual cost yet"
          // stays distinct from a cost of 0.0.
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
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          // Booleans are stored as integers, and any non-zero value counts as true. For example, 1
          // and 2 both read as true, and only 0 reads as false.
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          // Deleted rows are mapped like any other; callers that want only live requests must
          // filter on isDeleted themselves.
          _tmpIsDeleted = _tmp_2 != 0;
          // Arguments are positional and must follow the RepairRequest constructor order exactly.
          // Many neighbours share a type (String, double, int), so a swap still compiles but
          // silently puts one column's value into another field.
          _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item);
        }
        // The list is built fully in memory before it is returned, so later changes to the table
        // do not affect it.
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup or a row mapping
        // throws partway through, so a partial result is never returned and the statement is never
        // left open.
        _stmt.close();
      }
    }, $completion);
  }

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

  @Override
  public Object getPendingDeleted(final Continuation<? super List<RepairRequest>> $completion) {
    // Only rows whose isDeleted is exactly 1 match. The row mapping below reads any nonzero value
    // as true, so a row holding 2 would map as deleted yet never be returned here. Flagged rows
    // stay in the table rather than being removed.
    final String _sql = "SELECT * FROM repair_requests WHERE isDeleted = 1";
    // The true/false flags open a read-only connection without wrapping the block in a
    // transaction. This is the suspending form, so the result or a suspension marker goes back
    // through $completion, which is why the method returns Object.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are looked up by name once, before stepping, so the column order of SELECT *
        // does not matter. If any listed column is missing from the table, the lookup throws and
        // no rows are read.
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
        // With no matching rows the loop never runs, and an empty list is returned, never null.
        final List<RepairRequest> _result = new ArrayList<RepairRequest>();
        while (_stmt.step()) {
          final RepairRequest _item;
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_columnIndexOfRequestId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpCarMake;
          // Nullable text columns are checked with isNull first, so a stored NULL becomes a Java
          // null.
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
            // Nullable Integer, so a NULL year stays null rather than becoming 0.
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
          // Primitive fields get no isNull check. The 64-bit value is cast to int, so anything
          // outside the int range wraps; for example, 2147483648 becomes -2147483648.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
          // Status is kept as text and turned into a RequestStatus by the shared converter. A NULL
          // column reaches the converter as null.
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          // Primitive double amounts are read straight with no null check. Among the money fields,
          // only actualCost is nullable and keeps a NULL as null.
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
          // workItemsVersion and serverId keep the full 64-bit value, with no narrowing cast.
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
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          // Booleans are stored as integers: 0 maps to false, and any other value, such as 1 or 2,
          // maps to true.
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          // Arguments go in by position and must follow the RepairRequest constructor order
          // exactly: 47 values, one per column looked up above. Swapping two of the same type,
          // such as two String or two double fields, still compiles but puts each value into the
          // other field.
          _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a getter
        // throws part way through.
        _stmt.close();
      }
    }, $completion);
  }

  // Emits every request that is neither soft-deleted nor a draft, newest first. A new list is
  // emitted after each change to repair_requests.
  @Override
  public Flow<List<RepairRequest>> getAllByCreatedAt() {
    // Rows whose isDeleted or status is NULL are dropped as well, because a comparison with NULL
    // is never true in SQL. This makes the null branch for status below unreachable for this
    // query. The literal 'DRAFT' must match the exact text stored for the draft status, or drafts
    // will leak into the list.
    final String _sql = "SELECT * FROM repair_requests WHERE isDeleted = 0 AND status != 'DRAFT' ORDER BY createdAt DESC";
    // The table list drives re-emission: any write to repair_requests re-runs the whole query and
    // emits a fresh list. If the query ever reads another table, that table must be added here
    // too, or changes to it will not refresh the flow. The false flag runs the read outside a
    // transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, connection -> {
        final SQLiteStatement _stmt = connection.prepare(_sql);
        try {
          // Column positions are resolved once per run, before the loop. A missing column, e.g.
          // after a schema change without a matching entity change, throws here before any row is
          // read.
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
          // createdAt is read as text, so ORDER BY createdAt DESC compares strings. The list is
          // newest first only while every value uses one fixed-width sortable format. SQLite sorts
          // NULL lowest, so rows without createdAt come last.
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
          // With no matching rows the flow emits an empty list, never null.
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
              // The long is narrowed to int. A year outside the int range would wrap instead of
              // raising an error.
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
            final int _tmpPlannedDurationMinutes;
            // plannedDurationMinutes has no null check. A NULL in the column would read as 0, not
            // fail, so 0 cannot tell "unset" from "zero minutes". Values outside the int range
            // wrap when narrowed from long.
            _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_cursorIndexOfPlannedDurationMinutes));
            final RequestStatus _tmpStatus;
            final String _tmp;
            if (_stmt.isNull(_cursorIndexOfStatus)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getText(_cursorIndexOfStatus);
            }
            // A null status string is passed to the converter as is. What it maps null to is
            // decided there, not here.
            _tmpStatus = __converters.toRequestStatus(_tmp);
            final double _tmpEstimatedCost;
            // estimatedCost, prepaymentAmount, hailMatrixAppliedTotal, hourlyRateRub and
            // hourlyAmount are primitive doubles, so NULL reads as 0.0. actualCost is the only
            // cost kept nullable, which lets callers tell "not yet known" from zero.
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
            // workItemsVersion stays a long with no narrowing. NULL reads as 0.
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
            // requestNumber and draftNumber are primitive ints, so a NULL reads as 0. Both are
            // narrowed from long, like the other int columns.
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
            // serverId is a primitive long, so a row never sent to a server reads as whatever is
            // stored, and a NULL reads as 0.
            _tmpServerId = _stmt.getLong(_cursorIndexOfServerId);
            final boolean _tmpNeedsSync;
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfNeedsSync));
            // The flag is stored as an integer, and any non-zero value counts as true, e.g. 2
            // reads as true.
            _tmpNeedsSync = _tmp_1 != 0;
            final boolean _tmpIsDeleted;
            final int _tmp_2;
            _tmp_2 = (int) (_stmt.getLong(_cursorIndexOfIsDeleted));
            // Given the WHERE clause, this is always false for rows returned here.
            _tmpIsDeleted = _tmp_2 != 0;
            // Arguments are positional and many neighbours share a type (String, double, int).
            // Swapping two of them still compiles but silently stores values in the wrong fields.
            // This order must follow the RepairRequest constructor exactly.
            _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally releases the statement even when a column lookup or a conversion
          // throws.
          _stmt.close();
        }
    });
  }

    @Override
    public Flow<List<RepairRequest>> getAllByScheduledDate() {
        // Rows whose status is NULL are dropped as well, because in SQLite `NULL != 'DRAFT'` is
        // NULL, not true. The 'DRAFT' literal only matches if the converter stores RequestStatus
        // as that exact text.
        final String _sql = "SELECT * FROM repair_requests WHERE isDeleted = 0 AND status != 'DRAFT' ORDER BY scheduledDate DESC, scheduledTimeSlot DESC";
        // The flow re-runs this query and emits a new list whenever "repair_requests" is
        // invalidated. A write to any other table does not trigger a new emission, even if
        // RepairRequest depends on it. The false argument means the read is not wrapped in a
        // transaction.
        return FlowUtil.createFlow(__db, false, new String[]{"repair_requests"}, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Each column index is resolved once per run, not once per row. With SELECT * this
                // throws if a column named here is missing from the table, so the entity fields
                // and the table schema must stay in step.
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
                // An empty or fully filtered table gives an empty list, never null.
                final List<RepairRequest> _result = new ArrayList<RepairRequest>();
                while (_stmt.step()) {
                    final RepairRequest _item;
                    final long _tmpRequestId;
                    // requestId and clientId are read as primitive longs, so a NULL in either
                    // column would arrive as 0.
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
                        // The column is boxed as Long so that NULL stays distinct from id 0.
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
                        // SQLite stores integers as 64-bit, and this cast keeps only the low 32
                        // bits. For example, 4294967297 becomes 1.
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
                    // Primitive int column, so a NULL reads as 0 minutes instead of null. Values
                    // outside the int range wrap, as with the year above.
                    _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
                    final RequestStatus _tmpStatus;
                    final String _tmp;
                    if (_stmt.isNull(_columnIndexOfStatus)) {
                        _tmp = null;
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfStatus);
                    }
                    // Status is read as nullable text and handed to the converter as is. The
                    // RequestStatus it yields for null or unrecognised text is up to Converters.
                    _tmpStatus = __converters.toRequestStatus(_tmp);
                    final double _tmpEstimatedCost;
                    // estimatedCost is a primitive double, so NULL reads as 0.0. Compare
                    // actualCost below, which is boxed and keeps NULL.
                    _tmpEstimatedCost = _stmt.getDouble(_columnIndexOfEstimatedCost);
                    final Double _tmpActualCost;
                    if (_stmt.isNull(_columnIndexOfActualCost)) {
                        _tmpActualCost = null;
                    } else {
                        // Boxed Double, so "no actual cost yet" (null) is different from a cost of
                        // 0.0.
                        _tmpActualCost = _stmt.getDouble(_columnIndexOfActualCost);
                    }
                    final double _tmpPrepaymentAmount;
                    // prepaymentAmount, hailMatrixAppliedTotal, hourlyRateRub and hourlyAmount are
                    // primitive doubles, so NULL in any of them reads as 0.0.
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
                    // Primitive int, so NULL reads as 0. A long stored value is truncated to 32
                    // bits by the cast.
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
                    // workItemsVersion is kept as a full long with no narrowing cast.
                    _tmpWorkItemsVersion = _stmt.getLong(_columnIndexOfWorkItemsVersion);
                    final String _tmpSelectedZoneIds;
                    if (_stmt.isNull(_columnIndexOfSelectedZoneIds)) {
                        _tmpSelectedZoneIds = null;
                    } else {
                        // selectedZoneIds is passed through as raw text with no conversion here.
                        // Splitting it into ids is left to the caller.
                        _tmpSelectedZoneIds = _stmt.getText(_columnIndexOfSelectedZoneIds);
                    }
                    final String _tmpBodyType;
                    if (_stmt.isNull(_columnIndexOfBodyType)) {
                        _tmpBodyType = null;
                    } else {
                        _tmpBodyType = _stmt.getText(_columnIndexOfBodyType);
                    }
                    final int _tmpRequestNumber;
                    // requestNumber and draftNumber are primitive ints, so NULL reads as 0 and
                    // values beyond the int range wrap.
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
                    // serverId is a primitive long, so a NULL column and a stored 0 both come out
                    // as 0 here.
                    _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
                    final boolean _tmpNeedsSync;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
                    // Booleans are stored as integers, and any non-zero value counts as true. For
                    // example, both 1 and 2 give true, and NULL (read as 0) gives false.
                    _tmpNeedsSync = _tmp_1 != 0;
                    final boolean _tmpIsDeleted;
                    final int _tmp_2;
                    _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
                    // Given the WHERE clause isDeleted = 0, every row this query returns maps to
                    // false here.
                    _tmpIsDeleted = _tmp_2 != 0;
                    // Arguments are positional and must follow the RepairRequest constructor's
                    // parameter order exactly. Many neighbours share a type (String, double, int),
                    // so swapping two of them still compiles and silently puts data in the wrong
                    // field.
                    _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
                    _result.add(_item);
                }
                return _result;
            } finally {
                // Runs on both normal return and exceptions, for example a missing column or a
                // converter failure, so the prepared statement is always released.
                _stmt.close();
            }
        });
    }

  // Emits the full list of visible repair requests and emits again whenever the repair_requests
  // table changes. Each emission is a newly built list, and an empty table emits an empty list
  // rather than null.
  @Override
  public Flow<List<RepairRequest>> getAllByCompletedAt() {
    // Soft-deleted rows and rows whose status text is 'DRAFT' never appear. Rows with a
    // completedAt value come first, newest first, and rows without one go last. The CASE key does
    // this because SQLite would otherwise put NULLs first in DESC order. Among rows with equal or
    // missing completedAt, scheduledDate decides ascending, and a NULL scheduledDate sorts ahead
    // of any value. completedAt is compared as stored, so text values order chronologically only
    // if they share one fixed-width format.
    final String _sql = "SELECT * FROM repair_requests WHERE isDeleted = 0 AND status != 'DRAFT' ORDER BY CASE WHEN completedAt IS NULL THEN 1 ELSE 0 END, completedAt DESC, scheduledDate ASC";
    // Only repair_requests is observed, so writes to any other table do not re-run this query. The
    // false flag runs the read outside a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are found by name once per run, so their order in the table does not matter.
        // Because the query uses SELECT *, every name below must exist in the schema, or the
        // lookup throws before any row is read.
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
            // The long is narrowed to int. A value outside the int range keeps only its low 32
            // bits, so 4294967297 would become 1.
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
          // Non-nullable numeric fields are read without an isNull check. A NULL in the column
          // reads as 0 here instead of failing.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
          // Status is stored as text and mapped through the shared converter. A NULL column is
          // passed on as null, so how an absent or unknown value is handled depends on
          // toRequestStatus.
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          // estimatedCost has no null check, so a NULL becomes 0.0. actualCost below keeps NULL,
          // so "no actual cost yet" stays distinct from a cost of zero.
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
          // workItemsVersion is a plain long with no null check, so NULL reads as 0.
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
          // requestNumber and draftNumber are narrowed from long to int like the other int fields,
          // and NULL reads as 0.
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
          // serverId is read as a plain long, so a row without a server value yields 0 rather than
          // null.
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          // Booleans are stored as integers, and any nonzero value counts as true: 0 gives false,
          // while 1 or 2 give true.
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          // The WHERE clause keeps only isDeleted = 0, so this is always false in this result. It
          // is still read because the constructor requires it.
          _tmpIsDeleted = _tmp_2 != 0;
          // Arguments are positional and must follow RepairRequest's constructor order exactly.
          // Two neighbouring fields of the same type, such as the many String columns, can be
          // swapped without any compile error.
          _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed on every path, including when a lookup, getter or converter
        // throws partway through the rows.
        _stmt.close();
      }
    });
  }

  /**
   * Streams the non-deleted, non-draft requests assigned to the given phone, newest first. Each
   * emission is a freshly built list.
   */
  @Override
  public Flow<List<RepairRequest>> getByAssignee(final String phone) {
    // Rows with a NULL status are also dropped, because NULL != 'DRAFT' is not true in SQL.
    // createdAt is read back as text, so if it is stored as text, DESC compares strings.
    // Timestamps then sort in time order only when every row uses the same fixed-width format.
    final String _sql = "SELECT * FROM repair_requests WHERE assignedTo = ? AND isDeleted = 0 AND status != 'DRAFT' ORDER BY createdAt DESC";
    // Only changes to repair_requests re-run this query and emit a new list. A filter that joins
    // another table would also need that table listed here, or edits to it would not refresh the
    // flow. The false flag means the read is not wrapped in a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, (_connection) -> {
      // The statement is prepared anew on every re-run of the flow. The finally block below closes
      // it even when binding or mapping throws.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SQLite bind indexes start at 1, and this query has a single placeholder.
        int _argIndex = 1;
        // A null phone binds SQL NULL, and assignedTo = NULL never matches. A null argument
        // therefore gives an empty list, not the unassigned requests.
        if (phone == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, phone);
        }
        // Column positions are resolved by name once per run, not per row. Because the query uses
        // SELECT *, a column missing from the table throws here, before any row is read.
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
            // The year is read as a 64-bit value and narrowed to int, which keeps only the low 32
            // bits. Nullable columns like this one keep SQL NULL as a Java null.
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
          // Non-null numeric columns are read without an isNull check. A NULL stored there comes
          // back as 0 (or 0.0 for doubles) rather than failing.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_columnIndexOfPlannedDurationMinutes));
          final RequestStatus _tmpStatus;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus);
          }
          // The raw status text, including null, goes straight to the shared converter. Whatever
          // it returns for an unknown or null name ends up on the entity.
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          // estimatedCost is a primitive double, so a NULL cell reads as 0.0. actualCost below is
          // the nullable counterpart and keeps NULL as null.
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
          // requestNumber and draftNumber are narrowed from long to int the same way, and NULL
          // reads as 0.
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
          // serverId is a primitive long, so a row that never received a server id reads as 0 if
          // the column holds NULL.
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp_1;
          // Booleans are stored as integers, and any non-zero value counts as true. For example, 2
          // maps to true and 0 maps to false.
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          // Arguments are positional and must follow the RepairRequest constructor's parameter
          // order exactly. Adding or reordering an entity field needs the same change here,
          // including a new column index above.
          _result.add(new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted));
        }
        return _result;
      } finally {
        // Closing inside the lambda ties the statement's lifetime to a single query run. It is
        // never reused across emissions.
        _stmt.close();
      }
    });
  }

    /**
     * Observes the non-draft, non-deleted repair requests assigned to the given phone number,
     * ordered by schedule, and maps each row into a RepairRequest.
     */
    @Override
    public Flow<List<RepairRequest>> getByAssigneeByScheduled(final String phone) {
        // Both sort keys are compared as text, character by character, so the order is
        // chronological only if every row uses the same zero-padded layout. For example, "9" sorts
        // after "10". SQLite treats NULL as the smallest value, so with DESC any row with no
        // scheduledDate comes last.
        final String _sql = "SELECT * FROM repair_requests WHERE assignedTo = ? AND isDeleted = 0 AND status != 'DRAFT' ORDER BY scheduledDate DESC, scheduledTimeSlot DESC";
        // Room re-runs the query and emits a fresh list whenever repair_requests is invalidated,
        // for example by an insert, update or delete through this database. A write to any other
        // table does not trigger a new emission. The second argument (false) means the read is not
        // wrapped in a transaction.
        return FlowUtil.createFlow(__db, false, new String[] {"repair_requests"}, connection -> {
                final SQLiteStatement _stmt = connection.prepare(_sql);
                try {
                    // SQLite parameter indices start at 1, and this query has a single
                    // placeholder.
                    int _argIndex = 1;
                    // A null phone binds SQL NULL, and "assignedTo = NULL" is never true. Passing
                    // null therefore yields an empty list, not the unassigned requests.
                    if (phone == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindText(_argIndex, phone);
                    }
                    // Columns are located by name once per run, so the column order of SELECT *
                    // does not matter. If any listed column is missing from the table, this throws
                    // before any row is read, and the finally block still closes the statement.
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
                    // An empty result set yields an empty list, never null.
                    final List<RepairRequest> _result = new ArrayList<RepairRequest>();
                    // Each step() advances to the next row and returns false after the last one.
                    // Rows are added in the ORDER BY order, so the list keeps that order.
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
                        // Nullable columns are read into boxed types so that SQL NULL stays null
                        // instead of collapsing to 0.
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
                            // Narrowing the 64-bit value to int keeps only the low 32 bits. A
                            // value outside the int range would wrap silently instead of failing.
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
                        final int _tmpPlannedDurationMinutes;
                        // Columns read into primitives skip the isNull check, so a stored NULL
                        // comes back as 0 rather than null. The same applies to every other
                        // primitive field below.
                        _tmpPlannedDurationMinutes = (int) (_stmt.getLong(_cursorIndexOfPlannedDurationMinutes));
                        final RequestStatus _tmpStatus;
                        // Status is first read as nullable text, because the column stores the
                        // enum by name rather than as a number.
                        final String _tmp;
                        if (_stmt.isNull(_cursorIndexOfStatus)) {
                            _tmp = null;
                        } else {
                            _tmp = _stmt.getText(_cursorIndexOfStatus);
                        }
                        // The raw text is handed over even when it is null. Mapping null or
                        // unrecognised values to a RequestStatus is left entirely to the
                        // converter.
                        _tmpStatus = __converters.toRequestStatus(_tmp);
                        final double _tmpEstimatedCost;
                        // This is a primitive double, so a NULL estimatedCost becomes 0.0. In
                        // contrast, actualCost below keeps NULL as null.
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
                        // workItemsVersion is a primitive long, so a missing value reads as 0.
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
                        // requestNumber and draftNumber are read as plain ints, so a NULL in
                        // either becomes 0 and cannot be told apart from a stored 0.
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
                            // Every returned row matched assignedTo = phone, so this equals the
                            // bound phone argument for every row.
                            _tmpAssignedTo = _stmt.getText(_cursorIndexOfAssignedTo);
                        }
                        final String _tmpAssignedToName;
                        if (_stmt.isNull(_cursorIndexOfAssignedToName)) {
                            _tmpAssignedToName = null;
                        } else {
                            _tmpAssignedToName = _stmt.getText(_cursorIndexOfAssignedToName);
                        }
                        final long _tmpServerId;
                        // serverId is a primitive long, so a row that has no server counterpart
                        // stored as NULL reads as 0.
                        _tmpServerId = _stmt.getLong(_cursorIndexOfServerId);
                        final boolean _tmpNeedsSync;
                        final int _tmp_3;
                        _tmp_3 = (int) (_stmt.getLong(_cursorIndexOfNeedsSync));
                        // Booleans are stored as integers, and any non-zero value reads as true.
                        // For example, 1 and 2 both map to true, and only 0 maps to false.
                        _tmpNeedsSync = _tmp_3 != 0;
                        final boolean _tmpIsDeleted;
                        final int _tmp_4;
                        _tmp_4 = (int) (_stmt.getLong(_cursorIndexOfIsDeleted));
                        // The WHERE clause keeps only rows with isDeleted = 0, so this is false
                        // for every row this query returns.
                        _tmpIsDeleted = _tmp_4 != 0;
                        // Arguments are positional and must follow the RepairRequest constructor's
                        // parameter order exactly. Swapping two fields of the same type, such as
                        // two Strings or two doubles, would still compile but store values in the
                        // wrong properties.
                        _item = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The statement is closed on every path, including when reading a column or
                    // building a RepairRequest throws. This way no prepared statement stays open
                    // on the connection.
                    _stmt.close();
                }
        });
    }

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
