package com.garrofen.data.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.db.Converters;
import com.garrofen.data.entity.RepairRequest;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RepairRequestDao_Impl implements RepairRequestDao {
  private final RoomDatabase __db;

  // One converter instance per DAO, shared by all four bind methods for the status column.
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

}
