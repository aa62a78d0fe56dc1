/*
 * Implements the app's Room database by declaring the SQLite schema for 23 tables, checking an
 * opened file against that schema, and handing out one lazily built object per DAO type. Room
 * calls createOpenDelegate and then drives the delegate it returns: createAllTables on a new file,
 * onOpen when the database is opened, and onPreMigrate, migrations and onValidateSchema when the
 * stored version differs. onOpen enables foreign keys, so the ON DELETE CASCADE rules linking
 * clients, repair_requests and their child tables take effect. The table lists in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables all name the same
 * tables. The DAO getters share this object's monitor for one-time construction.
 */
package com.garrofen.data.db;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.garrofen.data.dao.AnalyticsDao;
import com.garrofen.data.dao.AnalyticsDao_Impl;
import com.garrofen.data.dao.ClientDao;
import com.garrofen.data.dao.ClientDao_Impl;
import com.garrofen.data.dao.ClientVehicleDao;
import com.garrofen.data.dao.ClientVehicleDao_Impl;
import com.garrofen.data.dao.DamagePhotoDao;
import com.garrofen.data.dao.DamagePhotoDao_Impl;
import com.garrofen.data.dao.FinanceDocumentsDao;
import com.garrofen.data.dao.FinanceDocumentsDao_Impl;
import com.garrofen.data.dao.MatrixItemDao;
import com.garrofen.data.dao.MatrixItemDao_Impl;
import com.garrofen.data.dao.MatrixPriceDao;
import com.garrofen.data.dao.MatrixPriceDao_Impl;
import com.garrofen.data.dao.RepairRequestDao;
import com.garrofen.data.dao.RepairRequestDao_Impl;
import com.garrofen.data.dao.RequestCompletionDao;
import com.garrofen.data.dao.RequestCompletionDao_Impl;
import com.garrofen.data.dao.RequestHistoryDao;
import com.garrofen.data.dao.RequestHistoryDao_Impl;
import com.garrofen.data.dao.RequestWorkItemDao;
import com.garrofen.data.dao.RequestWorkItemDao_Impl;
import com.garrofen.data.dao.UserNotificationDao;
import com.garrofen.data.dao.UserNotificationDao_Impl;
import com.garrofen.data.dao.VehicleCatalogDao;
import com.garrofen.data.dao.VehicleCatalogDao_Impl;
import com.garrofen.data.dao.WorkScheduleDao;
import com.garrofen.data.dao.WorkScheduleDao_Impl;
import com.garrofen.data.dao.WorkloadSettingsDao;
import com.garrofen.data.dao.WorkloadSettingsDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class that Room opens for AppDatabase, with unchecked and deprecation warnings
 * silenced for the whole class. Its only state is the fifteen volatile DAO fields, each null until
 * its getter first runs. The schema itself lives in the delegate built by createOpenDelegate and
 * in the name lists of the tracker and clear methods.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field is assigned only inside its getter's synchronized block, and only while it is
  // still null, so it is written at most once. It is then read without a lock on the getter's fast
  // path. volatile is what makes a fully constructed DAO visible to threads that skip the lock. A
  // null field means only that the matching getter has not run yet.
  private volatile ClientDao _clientDao;

  private volatile ClientVehicleDao _clientVehicleDao;

  private volatile VehicleCatalogDao _vehicleCatalogDao;

  private volatile RepairRequestDao _repairRequestDao;

  private volatile DamagePhotoDao _damagePhotoDao;

  private volatile RequestHistoryDao _requestHistoryDao;

  private volatile RequestCompletionDao _requestCompletionDao;

  private volatile MatrixItemDao _matrixItemDao;

  private volatile WorkScheduleDao _workScheduleDao;

  private volatile AnalyticsDao _analyticsDao;

  private volatile MatrixPriceDao _matrixPriceDao;

  private volatile WorkloadSettingsDao _workloadSettingsDao;

  private volatile FinanceDocumentsDao _financeDocumentsDao;

  private volatile UserNotificationDao _userNotificationDao;

  private volatile RequestWorkItemDao _requestWorkItemDao;

  // Builds the delegate that Room uses to create, drop, open, migrate and validate the SQLite
  // file. The anonymous subclass keeps no fields of its own, so each call returns an independent
  // object whose behaviour depends only on the SQL text and TableInfo values written inside it.
  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The arguments are the schema version and two identity hashes, in the order the
    // RoomOpenDelegate constructor takes them. When the version stored in the file differs from
    // this number, Room runs migrations and then onValidateSchema. The first hash is the same
    // string that createAllTables writes into room_master_table, so a file created by this
    // delegate carries a matching identity when it is opened again.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(37, "311f96e813479f11621b500d2e073019", "0edd586963adb9c831e5fbe4fd77952f") {
      // Creates every table and index of the schema on an empty file. Each statement uses IF NOT
      // EXISTS, so a file that already holds some of these tables or indexes skips them instead of
      // raising an error. Referenced tables are created ahead of the tables that point at them:
      // clients first, then repair_requests, then the per-request tables, and payment_records and
      // client_documents ahead of their link tables.
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // clients is the root of the cascade tree. repair_requests, client_vehicles,
        // payment_records and client_documents each reference clientId with ON DELETE CASCADE.
        // Deleting one client therefore removes those rows and, through repair_requests, every
        // request-level row as well. No column here has a DEFAULT, so an insert must supply each
        // non-key column.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `clients` (`clientId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fullName` TEXT NOT NULL, `phoneNumber` TEXT NOT NULL, `carMake` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `serverId` INTEGER NOT NULL, `needsSync` INTEGER NOT NULL, `clientType` TEXT NOT NULL, `contactPerson` TEXT NOT NULL, `email` TEXT NOT NULL, `inn` TEXT NOT NULL, `kpp` TEXT NOT NULL, `ogrn` TEXT NOT NULL, `legalAddress` TEXT NOT NULL, `actualAddress` TEXT NOT NULL, `bankDetails` TEXT NOT NULL)");
        // Central request table with 47 columns, and its only foreign key is clientId.
        // clientVehicleId and vehicleCatalogEntryId are nullable INTEGERs with no foreign key, so
        // the vehicle or catalog row they name can disappear without touching the request. Columns
        // that carry a DEFAULT, such as pricingMode 'fixed', estimateMethod 'manual', bodyType
        // 'SEDAN' and isDeleted 0, may be left out of an INSERT. Columns without one, such as
        // status, source, assignedTo and requestNumber, must be given.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `repair_requests` (`requestId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clientId` INTEGER NOT NULL, `carMake` TEXT NOT NULL, `clientVehicleId` INTEGER, `vehicleCatalogEntryId` INTEGER, `vehicleMake` TEXT NOT NULL DEFAULT '', `vehicleModel` TEXT NOT NULL DEFAULT '', `vehicleYear` INTEGER, `vehicleBodyType` TEXT NOT NULL DEFAULT '', `vehicleDisplayName` TEXT NOT NULL DEFAULT '', `damageDescription` TEXT NOT NULL, `scheduledDate` TEXT NOT NULL, `scheduledTimeSlot` TEXT NOT NULL, `scheduledStartAt` TEXT, `scheduledEndAt` TEXT, `plannedDurationMinutes` INTEGER NOT NULL DEFAULT 0, `status` TEXT NOT NULL, `estimatedCost` REAL NOT NULL, `actualCost` REAL, `prepaymentAmount` REAL NOT NULL DEFAULT 0.0, `prepaymentDate` TEXT, `prepaymentMethod` TEXT NOT NULL DEFAULT '', `prepaymentNote` TEXT NOT NULL DEFAULT '', `hailMatrixAppliedTotal` REAL NOT NULL DEFAULT 0.0, `pricingMode` TEXT NOT NULL DEFAULT 'fixed', `hourlyRateRub` REAL NOT NULL DEFAULT 0.0, `workStartedAt` TEXT, `workCompletedAt` TEXT, `workDurationMinutes` INTEGER NOT NULL DEFAULT 0, `hourlyAmount` REAL NOT NULL DEFAULT 0.0, `createdAt` TEXT NOT NULL, `completedAt` TEXT, `source` TEXT NOT NULL, `serviceTypeCode` TEXT NOT NULL DEFAULT '', `serviceTypeName` TEXT NOT NULL DEFAULT '', `estimateMethod` TEXT NOT NULL DEFAULT 'manual', `workItemsVersion` INTEGER NOT NULL DEFAULT 0, `selectedZoneIds` TEXT NOT NULL, `bodyType` TEXT NOT NULL DEFAULT 'SEDAN', `requestNumber` INTEGER NOT NULL, `draftNumber` INTEGER NOT NULL DEFAULT 0, `draftConvertedAt` TEXT, `assignedTo` TEXT NOT NULL, `assignedToName` TEXT NOT NULL, `serverId` INTEGER NOT NULL, `needsSync` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`clientId`) REFERENCES `clients`(`clientId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on the foreign-key column. It serves lookups of one client's requests and the
        // search for child rows that SQLite performs when a client row is deleted with cascading
        // on.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_repair_requests_clientId` ON `repair_requests` (`clientId`)");
        // Photo rows belong to one request and go away with it through the cascade.
        // workItemClientUid is plain text with no foreign key, so the database does not enforce
        // any link to request_work_items.clientUid. photoStage falls back to 'general' when
        // omitted, while pendingDelete has no default and must be given.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `damage_photos` (`photoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `requestId` INTEGER NOT NULL, `photoUri` TEXT NOT NULL, `serverPhotoId` INTEGER NOT NULL, `serverUrl` TEXT NOT NULL, `pendingDelete` INTEGER NOT NULL, `workItemClientUid` TEXT NOT NULL DEFAULT '', `photoStage` TEXT NOT NULL DEFAULT 'general', FOREIGN KEY(`requestId`) REFERENCES `repair_requests`(`requestId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_damage_photos_requestId` ON `damage_photos` (`requestId`)");
        // History events per request. Every column is required, and rows are removed together with
        // their request. The only index is on requestId, so ordering a request's events by the
        // timestamp text is not backed by an index.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `request_history` (`eventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `requestId` INTEGER NOT NULL, `eventType` TEXT NOT NULL, `description` TEXT NOT NULL, `timestamp` TEXT NOT NULL, FOREIGN KEY(`requestId`) REFERENCES `repair_requests`(`requestId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_request_history_requestId` ON `request_history` (`requestId`)");
        // Matrix lines per request, where quantity, priceEach and totalPrice are INTEGER columns
        // while money columns in other tables are REAL. totalPrice is a stored value, and nothing
        // in the schema ties it to quantity times priceEach. For quantity 3 at priceEach 1500, the
        // row holds whatever total the writer stored.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `matrix_items` (`itemId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `requestId` INTEGER NOT NULL, `panelName` TEXT NOT NULL, `sizeLabel` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `priceEach` INTEGER NOT NULL, `totalPrice` INTEGER NOT NULL, `coeffNote` TEXT NOT NULL, FOREIGN KEY(`requestId`) REFERENCES `repair_requests`(`requestId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_matrix_items_requestId` ON `matrix_items` (`requestId`)");
        // Allows at most one line per request, panel name and size label. A second row for request
        // 7, panel 'Hood' and size 'M' fails with a UNIQUE constraint error, while the same panel
        // and size under request 8 is accepted. The single-column requestId index stays alongside
        // this one, and validation expects both.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_matrix_items_requestId_panelName_sizeLabel` ON `matrix_items` (`requestId`, `panelName`, `sizeLabel`)");
        // One row per date text, keyed by the date itself rather than a generated id, so a second
        // insert with the same date string conflicts with the primary key. The table has no
        // foreign keys, so no cascade reaches it. needsSync and isDeleted default to 0.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `work_schedule` (`date` TEXT NOT NULL, `dayType` TEXT NOT NULL, `note` TEXT NOT NULL, `needsSync` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`date`))");
        // Stand-alone table with no foreign keys, so no cascade removes its rows. serverId,
        // needsSync and isDeleted default to 0 when an insert leaves them out. amount is REAL and
        // required.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `expenses` (`expenseId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverId` INTEGER NOT NULL DEFAULT 0, `date` TEXT NOT NULL, `amount` REAL NOT NULL, `category` TEXT NOT NULL, `note` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `createdByName` TEXT NOT NULL, `createdByPhone` TEXT NOT NULL, `needsSync` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0)");
        // Price settings keyed by a text panelId, with four required integer price columns:
        // priceS, priceM, priceL and priceXL. The schema has no relation between this table and
        // matrix_items. Editing a price here leaves the priceEach and totalPrice values already
        // stored in matrix_items unchanged.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `matrix_price_config` (`panelId` TEXT NOT NULL, `panelName` TEXT NOT NULL, `groupName` TEXT NOT NULL, `priceS` INTEGER NOT NULL, `priceM` INTEGER NOT NULL, `priceL` INTEGER NOT NULL, `priceXL` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, PRIMARY KEY(`panelId`))");
        // Holds at most one row per request, because requestId is both the primary key and a
        // cascading foreign key to repair_requests. pricingMode defaults to 'hourly' here but to
        // 'fixed' in repair_requests, so rows inserted without the column start in different modes
        // in the two tables. calculatedTotalAmount, finalAmount and the finalAmountOverridden flag
        // are separate stored columns, and no constraint relates them.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `request_completion_details` (`requestId` INTEGER NOT NULL, `serverRequestId` INTEGER NOT NULL DEFAULT 0, `persistedOnServer` INTEGER NOT NULL DEFAULT 0, `pricingMode` TEXT NOT NULL DEFAULT 'hourly', `workStartedAt` TEXT, `workCompletedAt` TEXT, `trackedWorkDurationMinutes` INTEGER NOT NULL DEFAULT 0, `confirmedWorkDurationMinutes` INTEGER NOT NULL DEFAULT 0, `workDurationOverridden` INTEGER NOT NULL DEFAULT 0, `hourlyRateRub` REAL NOT NULL DEFAULT 0.0, `laborAmount` REAL NOT NULL DEFAULT 0.0, `matrixAmount` REAL NOT NULL DEFAULT 0.0, `additionalServicesAmount` REAL NOT NULL DEFAULT 0.0, `calculatedTotalAmount` REAL NOT NULL DEFAULT 0.0, `finalAmount` REAL NOT NULL DEFAULT 0.0, `finalAmountOverridden` INTEGER NOT NULL DEFAULT 0, `completedByName` TEXT NOT NULL DEFAULT '', `updatedByName` TEXT NOT NULL DEFAULT '', `source` TEXT NOT NULL DEFAULT 'android', `clientVersion` TEXT NOT NULL DEFAULT '', `serverCreatedAt` TEXT, `serverUpdatedAt` TEXT, `needsSync` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`requestId`), FOREIGN KEY(`requestId`) REFERENCES `repair_requests`(`requestId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // serverRequestId defaults to 0 and has a plain, non-unique index. Many rows can therefore
        // hold 0 at the same time, and a lookup by a non-zero server id can still return more than
        // one row if such data is stored.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_request_completion_details_serverRequestId` ON `request_completion_details` (`serverRequestId`)");
        // Extra charge lines per request, removed with the request. price and position default to
        // 0. Nothing in the schema stops two lines of the same request from sharing a position
        // value.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `request_additional_services` (`serviceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `requestId` INTEGER NOT NULL, `serverServiceId` INTEGER NOT NULL DEFAULT 0, `name` TEXT NOT NULL, `price` REAL NOT NULL DEFAULT 0.0, `position` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`requestId`) REFERENCES `repair_requests`(`requestId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_request_additional_services_requestId` ON `request_additional_services` (`requestId`)");
        // Vehicles per client, cascading with the client. catalogEntryId is nullable and not a
        // foreign key, so catalog entries can be replaced or removed without touching these rows.
        // Every column other than the key and clientId either has a default or accepts NULL, so an
        // insert needs only clientId.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `client_vehicles` (`vehicleId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clientId` INTEGER NOT NULL, `serverId` INTEGER NOT NULL DEFAULT 0, `catalogEntryId` INTEGER, `makeName` TEXT NOT NULL DEFAULT '', `modelName` TEXT NOT NULL DEFAULT '', `vehicleYear` INTEGER, `bodyType` TEXT NOT NULL DEFAULT '', `displayName` TEXT NOT NULL DEFAULT '', `registrationPlate` TEXT NOT NULL DEFAULT '', `vin` TEXT NOT NULL DEFAULT '', `color` TEXT NOT NULL DEFAULT '', `isPrimary` INTEGER NOT NULL DEFAULT 0, `isManual` INTEGER NOT NULL DEFAULT 0, `needsSync` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `createdAt` TEXT NOT NULL DEFAULT '', `updatedAt` TEXT NOT NULL DEFAULT '', FOREIGN KEY(`clientId`) REFERENCES `clients`(`clientId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_client_vehicles_clientId` ON `client_vehicles` (`clientId`)");
        // serverId gets a plain index, not a unique one. Every vehicle inserted without serverId
        // holds the default 0, and a unique index would reject the second such row.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_client_vehicles_serverId` ON `client_vehicles` (`serverId`)");
        // Catalog rows keyed by catalogEntryId, declared without AUTOINCREMENT, with every other
        // column required. The table has no foreign keys in either direction, so clearing or
        // reloading it does not cascade into client_vehicles or repair_requests.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `vehicle_catalog_entries` (`catalogEntryId` INTEGER NOT NULL, `makeName` TEXT NOT NULL, `modelName` TEXT NOT NULL, `vehicleYear` INTEGER NOT NULL, `bodyType` TEXT NOT NULL, `category` TEXT NOT NULL, `searchText` TEXT NOT NULL, PRIMARY KEY(`catalogEntryId`))");
        // Three plain indexes cover this table: by makeName, by makeName then modelName, and by
        // vehicleYear. A query filtering on both make and model can use the two-column index, and
        // year filters use the third. Validation expects all three to exist.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_vehicle_catalog_entries_makeName` ON `vehicle_catalog_entries` (`makeName`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_vehicle_catalog_entries_makeName_modelName` ON `vehicle_catalog_entries` (`makeName`, `modelName`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_vehicle_catalog_entries_vehicleYear` ON `vehicle_catalog_entries` (`vehicleYear`)");
        // Catalog metadata keyed by a text column named key. Every identifier in these statements
        // is backtick-quoted, which lets key be used as a column name. checksumSha256 and
        // updatedAt default to '', while version, publishedAt and entryCount must be supplied.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `vehicle_catalog_meta` (`key` TEXT NOT NULL, `version` TEXT NOT NULL, `publishedAt` TEXT NOT NULL, `entryCount` INTEGER NOT NULL, `checksumSha256` TEXT NOT NULL DEFAULT '', `updatedAt` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`key`))");
        // Settings cache keyed by cacheId. Every column is required and none has a default, so
        // each write must provide the full row.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `workload_settings_cache` (`cacheId` INTEGER NOT NULL, `timezone` TEXT NOT NULL, `defaultRequestDurationMinutes` INTEGER NOT NULL, `ownerCountsAsWorker` INTEGER NOT NULL, `configured` INTEGER NOT NULL, `needsSync` INTEGER NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`cacheId`))");
        // One row per weekday number. isWorking is required, while the four time columns are
        // nullable TEXT, so a row can exist with no start, end or break times stored.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `workspace_working_hours_cache` (`weekday` INTEGER NOT NULL, `isWorking` INTEGER NOT NULL, `startTime` TEXT, `endTime` TEXT, `breakStartTime` TEXT, `breakEndTime` TEXT, PRIMARY KEY(`weekday`))");
        // Payments per client, removed with the client. needsSync defaults to 1 here and in
        // client_documents, whereas the other tables that give it a default use 0. A payment
        // inserted without that column therefore starts with the flag set.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `payment_records` (`paymentId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clientId` INTEGER NOT NULL, `amount` REAL NOT NULL, `paidAt` TEXT NOT NULL, `method` TEXT NOT NULL, `note` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `source` TEXT NOT NULL, `sourceKey` TEXT, `createdAt` TEXT NOT NULL, `serverId` INTEGER NOT NULL DEFAULT 0, `needsSync` INTEGER NOT NULL DEFAULT 1, `isDeleted` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`clientId`) REFERENCES `clients`(`clientId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_payment_records_clientId` ON `payment_records` (`clientId`)");
        // Unique index on the nullable sourceKey column. SQLite treats NULLs as distinct in a
        // unique index, so any number of payments may lack a sourceKey. Two rows with the same
        // non-null key, such as both holding 'abc', conflict.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_payment_records_sourceKey` ON `payment_records` (`sourceKey`)");
        // Splits a payment across requests. The composite primary key allows one amount per
        // payment-and-request pair, and the row disappears when either its payment or its request
        // is deleted. Nothing here checks that allocations add up to the payment: for a 10000
        // payment split into 6000 and 4000, the two rows are independent values.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `payment_allocations` (`paymentId` INTEGER NOT NULL, `requestId` INTEGER NOT NULL, `amount` REAL NOT NULL, PRIMARY KEY(`paymentId`, `requestId`), FOREIGN KEY(`paymentId`) REFERENCES `payment_records`(`paymentId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`requestId`) REFERENCES `repair_requests`(`requestId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // requestId gets its own index because the composite key (paymentId, requestId) only helps
        // lookups that start with paymentId, such as finding all allocations for one payment.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_payment_allocations_requestId` ON `payment_allocations` (`requestId`)");
        // Documents per client, cascading with the client. snapshotJson is stored as opaque TEXT,
        // and totalAmount is a separate REAL value that SQLite does not derive from the snapshot.
        // needsSync defaults to 1, as in payment_records.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `client_documents` (`documentId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clientId` INTEGER NOT NULL, `documentType` TEXT NOT NULL, `sequenceNumber` INTEGER NOT NULL, `documentNumber` TEXT NOT NULL, `issueDate` TEXT NOT NULL, `status` TEXT NOT NULL, `totalAmount` REAL NOT NULL, `snapshotJson` TEXT NOT NULL, `fileName` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `serverId` INTEGER NOT NULL DEFAULT 0, `needsSync` INTEGER NOT NULL DEFAULT 1, `isDeleted` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`clientId`) REFERENCES `clients`(`clientId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_client_documents_clientId` ON `client_documents` (`clientId`)");
        // Numbering is unique per document type across all clients, because clientId is not part
        // of this index. Two rows of the same documentType cannot both use sequenceNumber 5, while
        // a different documentType may use 5 as well.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_client_documents_documentType_sequenceNumber` ON `client_documents` (`documentType`, `sequenceNumber`)");
        // Many-to-many link between documents and requests, keyed by the pair. A link row is
        // removed when either its document or its request is deleted, so the document survives
        // losing one of its requests.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `client_document_requests` (`documentId` INTEGER NOT NULL, `requestId` INTEGER NOT NULL, PRIMARY KEY(`documentId`, `requestId`), FOREIGN KEY(`documentId`) REFERENCES `client_documents`(`documentId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`requestId`) REFERENCES `repair_requests`(`requestId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_client_document_requests_requestId` ON `client_document_requests` (`requestId`)");
        // Notification rows with no foreign keys. localRequestId and objectId are plain values, so
        // deleting a request or client leaves the notifications in place. serverId and
        // localRequestId are the only nullable columns.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `user_notifications_inbox` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userKey` TEXT NOT NULL, `serverId` INTEGER, `eventType` TEXT NOT NULL, `title` TEXT NOT NULL, `body` TEXT NOT NULL, `objectType` TEXT NOT NULL, `objectId` TEXT NOT NULL, `objectLabel` TEXT NOT NULL, `localRequestId` INTEGER, `createdAt` TEXT NOT NULL, `isRead` INTEGER NOT NULL, `source` TEXT NOT NULL, `pendingAction` TEXT NOT NULL)");
        // Column order fits queries that filter by userKey, then isRead, and then range or sort on
        // createdAt. A query that filters only on isRead or createdAt cannot use this index from
        // its leading column.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_user_notifications_inbox_userKey_isRead_createdAt` ON `user_notifications_inbox` (`userKey`, `isRead`, `createdAt`)");
        // Unique on the nullable serverId column. Rows stored with NULL serverId do not collide,
        // while two rows carrying the same server id conflict on insert.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_user_notifications_inbox_serverId` ON `user_notifications_inbox` (`serverId`)");
        // Work items per request, removed with the request. quantity, unitPrice and totalPrice are
        // REAL here, unlike the INTEGER price columns of matrix_items. Element ids and names are
        // kept as JSON text, so SQLite does not check their contents or their relation to any
        // other table.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `request_work_items` (`localWorkItemId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `requestId` INTEGER NOT NULL, `clientUid` TEXT NOT NULL, `serverWorkItemId` INTEGER NOT NULL, `serviceCode` TEXT NOT NULL, `serviceName` TEXT NOT NULL, `directionCode` TEXT NOT NULL, `directionName` TEXT NOT NULL, `scope` TEXT NOT NULL, `elementIdsJson` TEXT NOT NULL, `elementNamesJson` TEXT NOT NULL, `description` TEXT NOT NULL, `quantity` REAL NOT NULL, `unit` TEXT NOT NULL, `unitPrice` REAL NOT NULL, `totalPrice` REAL NOT NULL, `position` INTEGER NOT NULL, `source` TEXT NOT NULL, FOREIGN KEY(`requestId`) REFERENCES `repair_requests`(`requestId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_request_work_items_requestId` ON `request_work_items` (`requestId`)");
        // clientUid is unique across the whole table, not per request. The same uid therefore
        // cannot appear on two work items, even under different requests.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_request_work_items_clientUid` ON `request_work_items` (`clientUid`)");
        // Holds at most one state row per request, keyed by requestId and removed with the
        // request. serverVersion and needsSync are required and have no defaults.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `request_work_set_state` (`requestId` INTEGER NOT NULL, `serverVersion` INTEGER NOT NULL, `needsSync` INTEGER NOT NULL, PRIMARY KEY(`requestId`), FOREIGN KEY(`requestId`) REFERENCES `repair_requests`(`requestId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Validation also expects this plain index on requestId, in addition to the primary key on
        // the same column, so both must exist in the file.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_request_work_set_state_requestId` ON `request_work_set_state` (`requestId`)");
        // Service catalog keyed by its text code. The allowed scopes and element groups are JSON
        // text, and no foreign key links this table to the serviceCode column of
        // request_work_items.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `service_catalog_cache` (`code` TEXT NOT NULL, `catalogItemId` INTEGER NOT NULL, `name` TEXT NOT NULL, `groupCode` TEXT NOT NULL, `groupName` TEXT NOT NULL, `allowedScopesJson` TEXT NOT NULL, `elementGroupsJson` TEXT NOT NULL, `active` INTEGER NOT NULL, PRIMARY KEY(`code`))");
        // room_master_table is Room's bookkeeping table. It is created here but is not named in
        // dropAllTables, createInvalidationTracker or clearAllTables.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps a single row, so running creation again
        // overwrites that row instead of adding a second one. The stored hash is the same string
        // passed as the first hash to the delegate.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '311f96e813479f11621b500d2e073019')");
      }

      // Drops each entity table with IF EXISTS, so a table that was never created does not stop
      // the remaining drops. room_master_table is left in place, and when the schema is rebuilt
      // afterwards, createAllTables replaces its row.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // The drop order starts with clients, which other tables reference. With foreign keys
        // enabled, SQLite deletes a table's rows before dropping it, so cascades from clients
        // reach child tables that are dropped in later statements.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `clients`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `repair_requests`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `damage_photos`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `request_history`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `matrix_items`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `work_schedule`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `expenses`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `matrix_price_config`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `request_completion_details`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `request_additional_services`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `client_vehicles`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `vehicle_catalog_entries`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `vehicle_catalog_meta`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `workload_settings_cache`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `workspace_working_hours_cache`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `payment_records`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `payment_allocations`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `client_documents`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `client_document_requests`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `user_notifications_inbox`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `request_work_items`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `request_work_set_state`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `service_catalog_cache`");
      }

      // Called after createAllTables for a new file. It adds no seed rows or other setup.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      // Runs when the database is opened, before DAOs start issuing queries through it.
      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the tables listed in
        // createInvalidationTracker, so observers learn which tables a write touched.
        internalInitInvalidationTracker(connection);
      }

      // Called before migrations run on an existing file.
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes Room's full-text-search sync triggers, so that statements run by a migration do
        // not fire them while tables are being altered.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // Nothing runs after migrations here; whether the migrated file matches the schema is
      // decided in onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Compares the declared shape of each table with what TableInfo.read finds in the file, in
      // the same order as createAllTables. The first mismatch returns an invalid result naming the
      // table and its entity class, with expected and found descriptions. Only when all 23 tables
      // match does it return a valid result. An invalid result makes Room reject the open, so a
      // migration that leaves any column, default, foreign key or index different fails at this
      // point.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Expected clients columns, keyed by name. Comparison matches columns by name, so the
        // order of these puts does not matter.
        final Map<String, TableInfo.Column> _columnsClients = new HashMap<String, TableInfo.Column>(16);
        // Column arguments are: the name, the declared type, the NOT NULL flag, the position in
        // the primary key (0 for none, 1 for the first key column), the default as SQL text (null
        // for no DEFAULT clause), and where the definition came from.
        _columnsClients.put("clientId", new TableInfo.Column("clientId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("fullName", new TableInfo.Column("fullName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("carMake", new TableInfo.Column("carMake", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("needsSync", new TableInfo.Column("needsSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("clientType", new TableInfo.Column("clientType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("contactPerson", new TableInfo.Column("contactPerson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("inn", new TableInfo.Column("inn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("kpp", new TableInfo.Column("kpp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("ogrn", new TableInfo.Column("ogrn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("legalAddress", new TableInfo.Column("legalAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("actualAddress", new TableInfo.Column("actualAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClients.put("bankDetails", new TableInfo.Column("bankDetails", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // clients references no table and has no index of its own, so both sets are empty. An
        // extra index found in the file for this table would make the comparison below fail.
        final Set<TableInfo.ForeignKey> _foreignKeysClients = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesClients = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClients = new TableInfo("clients", _columnsClients, _foreignKeysClients, _indicesClients);
        // Reads the table as it exists in the opened file, including its columns, foreign keys and
        // indexes. The result is compared against the expected description built just above.
        final TableInfo _existingClients = TableInfo.read(connection, "clients");
        // Any difference fails the check, whether in a column's type, nullability, key position or
        // default, or in the foreign-key or index sets. For example, a clients table missing
        // bankDetails, or one where phoneNumber accepts NULL, stops validation here.
        if (!_infoClients.equals(_existingClients)) {
          // The message starts with the table name and the entity class and then prints both
          // descriptions. When a migration goes wrong, this text shows exactly which part differs.
          return new RoomOpenDelegate.ValidationResult(false, "clients(com.garrofen.data.entity.Client).\n"
                  + " Expected:\n" + _infoClients + "\n"
                  + " Found:\n" + _existingClients);
        }
        // repair_requests is the largest table. Its 47 expected entries correspond one for one to
        // the 47 columns in its CREATE statement.
        final Map<String, TableInfo.Column> _columnsRepairRequests = new HashMap<String, TableInfo.Column>(47);
        _columnsRepairRequests.put("requestId", new TableInfo.Column("requestId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("clientId", new TableInfo.Column("clientId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("carMake", new TableInfo.Column("carMake", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullable columns pass false as the NOT NULL flag, so a file where clientVehicleId was
        // declared NOT NULL fails, even though existing rows might all hold values.
        _columnsRepairRequests.put("clientVehicleId", new TableInfo.Column("clientVehicleId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("vehicleCatalogEntryId", new TableInfo.Column("vehicleCatalogEntryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Defaults are compared as SQL text, quotes included. A migration that adds vehicleMake
        // with a different DEFAULT, or with none, fails validation even though the column itself
        // exists.
        _columnsRepairRequests.put("vehicleMake", new TableInfo.Column("vehicleMake", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("vehicleModel", new TableInfo.Column("vehicleModel", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("vehicleYear", new TableInfo.Column("vehicleYear", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("vehicleBodyType", new TableInfo.Column("vehicleBodyType", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("vehicleDisplayName", new TableInfo.Column("vehicleDisplayName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("damageDescription", new TableInfo.Column("damageDescription", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("scheduledDate", new TableInfo.Column("scheduledDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("scheduledTimeSlot", new TableInfo.Column("scheduledTimeSlot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("scheduledStartAt", new TableInfo.Column("scheduledStartAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("scheduledEndAt", new TableInfo.Column("scheduledEndAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("plannedDurationMinutes", new TableInfo.Column("plannedDurationMinutes", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("estimatedCost", new TableInfo.Column("estimatedCost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("actualCost", new TableInfo.Column("actualCost", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // REAL defaults are written as 0.0 and INTEGER defaults as 0, matching the literals in the
        // CREATE statement text.
        _columnsRepairRequests.put("prepaymentAmount", new TableInfo.Column("prepaymentAmount", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("prepaymentDate", new TableInfo.Column("prepaymentDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("prepaymentMethod", new TableInfo.Column("prepaymentMethod", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("prepaymentNote", new TableInfo.Column("prepaymentNote", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("hailMatrixAppliedTotal", new TableInfo.Column("hailMatrixAppliedTotal", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        // This table expects the text default 'fixed', while request_completion_details expects
        // 'hourly' for its column of the same name. Each table is checked only against its own
        // value.
        _columnsRepairRequests.put("pricingMode", new TableInfo.Column("pricingMode", "TEXT", true, 0, "'fixed'", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("hourlyRateRub", new TableInfo.Column("hourlyRateRub", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("workStartedAt", new TableInfo.Column("workStartedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("workCompletedAt", new TableInfo.Column("workCompletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("workDurationMinutes", new TableInfo.Column("workDurationMinutes", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("hourlyAmount", new TableInfo.Column("hourlyAmount", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("completedAt", new TableInfo.Column("completedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("serviceTypeCode", new TableInfo.Column("serviceTypeCode", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("serviceTypeName", new TableInfo.Column("serviceTypeName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("estimateMethod", new TableInfo.Column("estimateMethod", "TEXT", true, 0, "'manual'", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("workItemsVersion", new TableInfo.Column("workItemsVersion", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("selectedZoneIds", new TableInfo.Column("selectedZoneIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("bodyType", new TableInfo.Column("bodyType", "TEXT", true, 0, "'SEDAN'", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("requestNumber", new TableInfo.Column("requestNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("draftNumber", new TableInfo.Column("draftNumber", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("draftConvertedAt", new TableInfo.Column("draftConvertedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("assignedTo", new TableInfo.Column("assignedTo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("assignedToName", new TableInfo.Column("assignedToName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepairRequests.put("needsSync", new TableInfo.Column("needsSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isDeleted is expected to be NOT NULL with default 0. A file where it was added as a
        // nullable column fails here.
        _columnsRepairRequests.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRepairRequests = new HashSet<TableInfo.ForeignKey>(1);
        // Foreign-key arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the child columns and the referenced columns. Here a request's clientId points
        // to clients.clientId and is deleted with that client.
        _foreignKeysRepairRequests.add(new TableInfo.ForeignKey("clients", "CASCADE", "NO ACTION", Arrays.asList("clientId"), Arrays.asList("clientId")));
        final Set<TableInfo.Index> _indicesRepairRequests = new HashSet<TableInfo.Index>(1);
        // Index arguments are the name, the unique flag, the columns, and a sort order for each
        // column. The unique flag, the columns and their orders all take part in the comparison.
        _indicesRepairRequests.add(new TableInfo.Index("index_repair_requests_clientId", false, Arrays.asList("clientId"), Arrays.asList("ASC")));
        final TableInfo _infoRepairRequests = new TableInfo("repair_requests", _columnsRepairRequests, _foreignKeysRepairRequests, _indicesRepairRequests);
        final TableInfo _existingRepairRequests = TableInfo.read(connection, "repair_requests");
        if (!_infoRepairRequests.equals(_existingRepairRequests)) {
          return new RoomOpenDelegate.ValidationResult(false, "repair_requests(com.garrofen.data.entity.RepairRequest).\n"
                  + " Expected:\n" + _infoRepairRequests + "\n"
                  + " Found:\n" + _existingRepairRequests);
        }
        final Map<String, TableInfo.Column> _columnsDamagePhotos = new HashMap<String, TableInfo.Column>(8);
        _columnsDamagePhotos.put("photoId", new TableInfo.Column("photoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDamagePhotos.put("requestId", new TableInfo.Column("requestId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDamagePhotos.put("photoUri", new TableInfo.Column("photoUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDamagePhotos.put("serverPhotoId", new TableInfo.Column("serverPhotoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDamagePhotos.put("serverUrl", new TableInfo.Column("serverUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDamagePhotos.put("pendingDelete", new TableInfo.Column("pendingDelete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // workItemClientUid is expected with default '' and no foreign key, so the set built next
        // holds only the requestId reference.
        _columnsDamagePhotos.put("workItemClientUid", new TableInfo.Column("workItemClientUid", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsDamagePhotos.put("photoStage", new TableInfo.Column("photoStage", "TEXT", true, 0, "'general'", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysDamagePhotos = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDamagePhotos.add(new TableInfo.ForeignKey("repair_requests", "CASCADE", "NO ACTION", Arrays.asList("requestId"), Arrays.asList("requestId")));
        final Set<TableInfo.Index> _indicesDamagePhotos = new HashSet<TableInfo.Index>(1);
        _indicesDamagePhotos.add(new TableInfo.Index("index_damage_photos_requestId", false, Arrays.asList("requestId"), Arrays.asList("ASC")));
        final TableInfo _infoDamagePhotos = new TableInfo("damage_photos", _columnsDamagePhotos, _foreignKeysDamagePhotos, _indicesDamagePhotos);
        final TableInfo _existingDamagePhotos = TableInfo.read(connection, "damage_photos");
        if (!_infoDamagePhotos.equals(_existingDamagePhotos)) {
          return new RoomOpenDelegate.ValidationResult(false, "damage_photos(com.garrofen.data.entity.DamagePhoto).\n"
                  + " Expected:\n" + _infoDamagePhotos + "\n"
                  + " Found:\n" + _existingDamagePhotos);
        }
        final Map<String, TableInfo.Column> _columnsRequestHistory = new HashMap<String, TableInfo.Column>(5);
        _columnsRequestHistory.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestHistory.put("requestId", new TableInfo.Column("requestId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestHistory.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestHistory.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestHistory.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRequestHistory = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRequestHistory.add(new TableInfo.ForeignKey("repair_requests", "CASCADE", "NO ACTION", Arrays.asList("requestId"), Arrays.asList("requestId")));
        final Set<TableInfo.Index> _indicesRequestHistory = new HashSet<TableInfo.Index>(1);
        _indicesRequestHistory.add(new TableInfo.Index("index_request_history_requestId", false, Arrays.asList("requestId"), Arrays.asList("ASC")));
        final TableInfo _infoRequestHistory = new TableInfo("request_history", _columnsRequestHistory, _foreignKeysRequestHistory, _indicesRequestHistory);
        final TableInfo _existingRequestHistory = TableInfo.read(connection, "request_history");
        if (!_infoRequestHistory.equals(_existingRequestHistory)) {
          return new RoomOpenDelegate.ValidationResult(false, "request_history(com.garrofen.data.entity.RequestHistoryEvent).\n"
                  + " Expected:\n" + _infoRequestHistory + "\n"
                  + " Found:\n" + _existingRequestHistory);
        }
        final Map<String, TableInfo.Column> _columnsMatrixItems = new HashMap<String, TableInfo.Column>(8);
        _columnsMatrixItems.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixItems.put("requestId", new TableInfo.Column("requestId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixItems.put("panelName", new TableInfo.Column("panelName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixItems.put("sizeLabel", new TableInfo.Column("sizeLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixItems.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixItems.put("priceEach", new TableInfo.Column("priceEach", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixItems.put("totalPrice", new TableInfo.Column("totalPrice", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixItems.put("coeffNote", new TableInfo.Column("coeffNote", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysMatrixItems = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysMatrixItems.add(new TableInfo.ForeignKey("repair_requests", "CASCADE", "NO ACTION", Arrays.asList("requestId"), Arrays.asList("requestId")));
        final Set<TableInfo.Index> _indicesMatrixItems = new HashSet<TableInfo.Index>(2);
        _indicesMatrixItems.add(new TableInfo.Index("index_matrix_items_requestId", false, Arrays.asList("requestId"), Arrays.asList("ASC")));
        // The unique flag true corresponds to CREATE UNIQUE INDEX over the three columns in that
        // order. A file where this index lacks UNIQUE, or lists the columns in a different order,
        // fails the check.
        _indicesMatrixItems.add(new TableInfo.Index("index_matrix_items_requestId_panelName_sizeLabel", true, Arrays.asList("requestId","panelName","sizeLabel"), Arrays.asList("ASC","ASC","ASC")));
        final TableInfo _infoMatrixItems = new TableInfo("matrix_items", _columnsMatrixItems, _foreignKeysMatrixItems, _indicesMatrixItems);
        final TableInfo _existingMatrixItems = TableInfo.read(connection, "matrix_items");
        if (!_infoMatrixItems.equals(_existingMatrixItems)) {
          return new RoomOpenDelegate.ValidationResult(false, "matrix_items(com.garrofen.data.entity.MatrixLineItem).\n"
                  + " Expected:\n" + _infoMatrixItems + "\n"
                  + " Found:\n" + _existingMatrixItems);
        }
        // The key column here is TEXT with key position 1, so a date string, not an integer id,
        // identifies each row.
        final Map<String, TableInfo.Column> _columnsWorkSchedule = new HashMap<String, TableInfo.Column>(5);
        _columnsWorkSchedule.put("date", new TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkSchedule.put("dayType", new TableInfo.Column("dayType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkSchedule.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkSchedule.put("needsSync", new TableInfo.Column("needsSync", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkSchedule.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysWorkSchedule = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesWorkSchedule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkSchedule = new TableInfo("work_schedule", _columnsWorkSchedule, _foreignKeysWorkSchedule, _indicesWorkSchedule);
        final TableInfo _existingWorkSchedule = TableInfo.read(connection, "work_schedule");
        if (!_infoWorkSchedule.equals(_existingWorkSchedule)) {
          return new RoomOpenDelegate.ValidationResult(false, "work_schedule(com.garrofen.data.entity.WorkScheduleDay).\n"
                  + " Expected:\n" + _infoWorkSchedule + "\n"
                  + " Found:\n" + _existingWorkSchedule);
        }
        // Expected expenses columns. The empty foreign-key set below matches a table that no
        // cascade reaches.
        final Map<String, TableInfo.Column> _columnsExpenses = new HashMap<String, TableInfo.Column>(11);
        _columnsExpenses.put("expenseId", new TableInfo.Column("expenseId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("createdByName", new TableInfo.Column("createdByName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("createdByPhone", new TableInfo.Column("createdByPhone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("needsSync", new TableInfo.Column("needsSync", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysExpenses = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesExpenses = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExpenses = new TableInfo("expenses", _columnsExpenses, _foreignKeysExpenses, _indicesExpenses);
        final TableInfo _existingExpenses = TableInfo.read(connection, "expenses");
        if (!_infoExpenses.equals(_existingExpenses)) {
          return new RoomOpenDelegate.ValidationResult(false, "expenses(com.garrofen.data.entity.Expense).\n"
                  + " Expected:\n" + _infoExpenses + "\n"
                  + " Found:\n" + _existingExpenses);
        }
        final Map<String, TableInfo.Column> _columnsMatrixPriceConfig = new HashMap<String, TableInfo.Column>(8);
        _columnsMatrixPriceConfig.put("panelId", new TableInfo.Column("panelId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixPriceConfig.put("panelName", new TableInfo.Column("panelName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixPriceConfig.put("groupName", new TableInfo.Column("groupName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixPriceConfig.put("priceS", new TableInfo.Column("priceS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixPriceConfig.put("priceM", new TableInfo.Column("priceM", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixPriceConfig.put("priceL", new TableInfo.Column("priceL", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixPriceConfig.put("priceXL", new TableInfo.Column("priceXL", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatrixPriceConfig.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysMatrixPriceConfig = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMatrixPriceConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMatrixPriceConfig = new TableInfo("matrix_price_config", _columnsMatrixPriceConfig, _foreignKeysMatrixPriceConfig, _indicesMatrixPriceConfig);
        final TableInfo _existingMatrixPriceConfig = TableInfo.read(connection, "matrix_price_config");
        if (!_infoMatrixPriceConfig.equals(_existingMatrixPriceConfig)) {
          return new RoomOpenDelegate.ValidationResult(false, "matrix_price_config(com.garrofen.data.entity.MatrixPriceConfig).\n"
                  + " Expected:\n" + _infoMatrixPriceConfig + "\n"
                  + " Found:\n" + _existingMatrixPriceConfig);
        }
        // Expected shape for request_completion_details: 23 columns, most of them NOT NULL with a
        // default, plus four nullable timestamps.
        final Map<String, TableInfo.Column> _columnsRequestCompletionDetails = new HashMap<String, TableInfo.Column>(23);
        _columnsRequestCompletionDetails.put("requestId", new TableInfo.Column("requestId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("serverRequestId", new TableInfo.Column("serverRequestId", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("persistedOnServer", new TableInfo.Column("persistedOnServer", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // The expected default text is 'hourly'; see the note on repair_requests.pricingMode for
        // how the two tables differ.
        _columnsRequestCompletionDetails.put("pricingMode", new TableInfo.Column("pricingMode", "TEXT", true, 0, "'hourly'", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("workStartedAt", new TableInfo.Column("workStartedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("workCompletedAt", new TableInfo.Column("workCompletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("trackedWorkDurationMinutes", new TableInfo.Column("trackedWorkDurationMinutes", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("confirmedWorkDurationMinutes", new TableInfo.Column("confirmedWorkDurationMinutes", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("workDurationOverridden", new TableInfo.Column("workDurationOverridden", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("hourlyRateRub", new TableInfo.Column("hourlyRateRub", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("laborAmount", new TableInfo.Column("laborAmount", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("matrixAmount", new TableInfo.Column("matrixAmount", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("additionalServicesAmount", new TableInfo.Column("additionalServicesAmount", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("calculatedTotalAmount", new TableInfo.Column("calculatedTotalAmount", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("finalAmount", new TableInfo.Column("finalAmount", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("finalAmountOverridden", new TableInfo.Column("finalAmountOverridden", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("completedByName", new TableInfo.Column("completedByName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("updatedByName", new TableInfo.Column("updatedByName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("source", new TableInfo.Column("source", "TEXT", true, 0, "'android'", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("clientVersion", new TableInfo.Column("clientVersion", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("serverCreatedAt", new TableInfo.Column("serverCreatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("serverUpdatedAt", new TableInfo.Column("serverUpdatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestCompletionDetails.put("needsSync", new TableInfo.Column("needsSync", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRequestCompletionDetails = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRequestCompletionDetails.add(new TableInfo.ForeignKey("repair_requests", "CASCADE", "NO ACTION", Arrays.asList("requestId"), Arrays.asList("requestId")));
        final Set<TableInfo.Index> _indicesRequestCompletionDetails = new HashSet<TableInfo.Index>(1);
        // The serverRequestId index is expected to be non-unique, which matches the many rows that
        // can hold the default 0.
        _indicesRequestCompletionDetails.add(new TableInfo.Index("index_request_completion_details_serverRequestId", false, Arrays.asList("serverRequestId"), Arrays.asList("ASC")));
        final TableInfo _infoRequestCompletionDetails = new TableInfo("request_completion_details", _columnsRequestCompletionDetails, _foreignKeysRequestCompletionDetails, _indicesRequestCompletionDetails);
        final TableInfo _existingRequestCompletionDetails = TableInfo.read(connection, "request_completion_details");
        if (!_infoRequestCompletionDetails.equals(_existingRequestCompletionDetails)) {
          return new RoomOpenDelegate.ValidationResult(false, "request_completion_details(com.garrofen.data.entity.RequestCompletionDetail).\n"
                  + " Expected:\n" + _infoRequestCompletionDetails + "\n"
                  + " Found:\n" + _existingRequestCompletionDetails);
        }
        final Map<String, TableInfo.Column> _columnsRequestAdditionalServices = new HashMap<String, TableInfo.Column>(6);
        _columnsRequestAdditionalServices.put("serviceId", new TableInfo.Column("serviceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestAdditionalServices.put("requestId", new TableInfo.Column("requestId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestAdditionalServices.put("serverServiceId", new TableInfo.Column("serverServiceId", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestAdditionalServices.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestAdditionalServices.put("price", new TableInfo.Column("price", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestAdditionalServices.put("position", new TableInfo.Column("position", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRequestAdditionalServices = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRequestAdditionalServices.add(new TableInfo.ForeignKey("repair_requests", "CASCADE", "NO ACTION", Arrays.asList("requestId"), Arrays.asList("requestId")));
        final Set<TableInfo.Index> _indicesRequestAdditionalServices = new HashSet<TableInfo.Index>(1);
        _indicesRequestAdditionalServices.add(new TableInfo.Index("index_request_additional_services_requestId", false, Arrays.asList("requestId"), Arrays.asList("ASC")));
        final TableInfo _infoRequestAdditionalServices = new TableInfo("request_additional_services", _columnsRequestAdditionalServices, _foreignKeysRequestAdditionalServices, _indicesRequestAdditionalServices);
        final TableInfo _existingRequestAdditionalServices = TableInfo.read(connection, "request_additional_services");
        if (!_infoRequestAdditionalServices.equals(_existingRequestAdditionalServices)) {
          return new RoomOpenDelegate.ValidationResult(false, "request_additional_services(com.garrofen.data.entity.RequestAdditionalService).\n"
                  + " Expected:\n" + _infoRequestAdditionalServices + "\n"
                  + " Found:\n" + _existingRequestAdditionalServices);
        }
        final Map<String, TableInfo.Column> _columnsClientVehicles = new HashMap<String, TableInfo.Column>(18);
        _columnsClientVehicles.put("vehicleId", new TableInfo.Column("vehicleId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("clientId", new TableInfo.Column("clientId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("catalogEntryId", new TableInfo.Column("catalogEntryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("makeName", new TableInfo.Column("makeName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("modelName", new TableInfo.Column("modelName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("vehicleYear", new TableInfo.Column("vehicleYear", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("bodyType", new TableInfo.Column("bodyType", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("registrationPlate", new TableInfo.Column("registrationPlate", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("vin", new TableInfo.Column("vin", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("color", new TableInfo.Column("color", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("isPrimary", new TableInfo.Column("isPrimary", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("isManual", new TableInfo.Column("isManual", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("needsSync", new TableInfo.Column("needsSync", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientVehicles.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysClientVehicles = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysClientVehicles.add(new TableInfo.ForeignKey("clients", "CASCADE", "NO ACTION", Arrays.asList("clientId"), Arrays.asList("clientId")));
        final Set<TableInfo.Index> _indicesClientVehicles = new HashSet<TableInfo.Index>(2);
        _indicesClientVehicles.add(new TableInfo.Index("index_client_vehicles_clientId", false, Arrays.asList("clientId"), Arrays.asList("ASC")));
        _indicesClientVehicles.add(new TableInfo.Index("index_client_vehicles_serverId", false, Arrays.asList("serverId"), Arrays.asList("ASC")));
        final TableInfo _infoClientVehicles = new TableInfo("client_vehicles", _columnsClientVehicles, _foreignKeysClientVehicles, _indicesClientVehicles);
        final TableInfo _existingClientVehicles = TableInfo.read(connection, "client_vehicles");
        if (!_infoClientVehicles.equals(_existingClientVehicles)) {
          return new RoomOpenDelegate.ValidationResult(false, "client_vehicles(com.garrofen.data.entity.ClientVehicle).\n"
                  + " Expected:\n" + _infoClientVehicles + "\n"
                  + " Found:\n" + _existingClientVehicles);
        }
        final Map<String, TableInfo.Column> _columnsVehicleCatalogEntries = new HashMap<String, TableInfo.Column>(7);
        _columnsVehicleCatalogEntries.put("catalogEntryId", new TableInfo.Column("catalogEntryId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicleCatalogEntries.put("makeName", new TableInfo.Column("makeName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicleCatalogEntries.put("modelName", new TableInfo.Column("modelName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicleCatalogEntries.put("vehicleYear", new TableInfo.Column("vehicleYear", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicleCatalogEntries.put("bodyType", new TableInfo.Column("bodyType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicleCatalogEntries.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicleCatalogEntries.put("searchText", new TableInfo.Column("searchText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysVehicleCatalogEntries = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesVehicleCatalogEntries = new HashSet<TableInfo.Index>(3);
        _indicesVehicleCatalogEntries.add(new TableInfo.Index("index_vehicle_catalog_entries_makeName", false, Arrays.asList("makeName"), Arrays.asList("ASC")));
        _indicesVehicleCatalogEntries.add(new TableInfo.Index("index_vehicle_catalog_entries_makeName_modelName", false, Arrays.asList("makeName","modelName"), Arrays.asList("ASC","ASC")));
        _indicesVehicleCatalogEntries.add(new TableInfo.Index("index_vehicle_catalog_entries_vehicleYear", false, Arrays.asList("vehicleYear"), Arrays.asList("ASC")));
        final TableInfo _infoVehicleCatalogEntries = new TableInfo("vehicle_catalog_entries", _columnsVehicleCatalogEntries, _foreignKeysVehicleCatalogEntries, _indicesVehicleCatalogEntries);
        final TableInfo _existingVehicleCatalogEntries = TableInfo.read(connection, "vehicle_catalog_entries");
        if (!_infoVehicleCatalogEntries.equals(_existingVehicleCatalogEntries)) {
          return new RoomOpenDelegate.ValidationResult(false, "vehicle_catalog_entries(com.garrofen.data.entity.VehicleCatalogEntry).\n"
                  + " Expected:\n" + _infoVehicleCatalogEntries + "\n"
                  + " Found:\n" + _existingVehicleCatalogEntries);
        }
        final Map<String, TableInfo.Column> _columnsVehicleCatalogMeta = new HashMap<String, TableInfo.Column>(6);
        _columnsVehicleCatalogMeta.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicleCatalogMeta.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicleCatalogMeta.put("publishedAt", new TableInfo.Column("publishedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicleCatalogMeta.put("entryCount", new TableInfo.Column("entryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // checksumSha256 is expected to be NOT NULL with default ''. A file that stores it as
        // nullable fails, even if every row has a value.
        _columnsVehicleCatalogMeta.put("checksumSha256", new TableInfo.Column("checksumSha256", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicleCatalogMeta.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysVehicleCatalogMeta = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesVehicleCatalogMeta = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVehicleCatalogMeta = new TableInfo("vehicle_catalog_meta", _columnsVehicleCatalogMeta, _foreignKeysVehicleCatalogMeta, _indicesVehicleCatalogMeta);
        final TableInfo _existingVehicleCatalogMeta = TableInfo.read(connection, "vehicle_catalog_meta");
        if (!_infoVehicleCatalogMeta.equals(_existingVehicleCatalogMeta)) {
          return new RoomOpenDelegate.ValidationResult(false, "vehicle_catalog_meta(com.garrofen.data.entity.VehicleCatalogMeta).\n"
                  + " Expected:\n" + _infoVehicleCatalogMeta + "\n"
                  + " Found:\n" + _existingVehicleCatalogMeta);
        }
        final Map<String, TableInfo.Column> _columnsWorkloadSettingsCache = new HashMap<String, TableInfo.Column>(7);
        _columnsWorkloadSettingsCache.put("cacheId", new TableInfo.Column("cacheId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkloadSettingsCache.put("timezone", new TableInfo.Column("timezone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkloadSettingsCache.put("defaultRequestDurationMinutes", new TableInfo.Column("defaultRequestDurationMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkloadSettingsCache.put("ownerCountsAsWorker", new TableInfo.Column("ownerCountsAsWorker", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkloadSettingsCache.put("configured", new TableInfo.Column("configured", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkloadSettingsCache.put("needsSync", new TableInfo.Column("needsSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkloadSettingsCache.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysWorkloadSettingsCache = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesWorkloadSettingsCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkloadSettingsCache = new TableInfo("workload_settings_cache", _columnsWorkloadSettingsCache, _foreignKeysWorkloadSettingsCache, _indicesWorkloadSettingsCache);
        final TableInfo _existingWorkloadSettingsCache = TableInfo.read(connection, "workload_settings_cache");
        if (!_infoWorkloadSettingsCache.equals(_existingWorkloadSettingsCache)) {
          return new RoomOpenDelegate.ValidationResult(false, "workload_settings_cache(com.garrofen.data.entity.WorkloadSettingsCache).\n"
                  + " Expected:\n" + _infoWorkloadSettingsCache + "\n"
                  + " Found:\n" + _existingWorkloadSettingsCache);
        }
        final Map<String, TableInfo.Column> _columnsWorkspaceWorkingHoursCache = new HashMap<String, TableInfo.Column>(6);
        // weekday is the sole key column at position 1, and the four time columns below are
        // expected as nullable.
        _columnsWorkspaceWorkingHoursCache.put("weekday", new TableInfo.Column("weekday", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaceWorkingHoursCache.put("isWorking", new TableInfo.Column("isWorking", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaceWorkingHoursCache.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaceWorkingHoursCache.put("endTime", new TableInfo.Column("endTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaceWorkingHoursCache.put("breakStartTime", new TableInfo.Column("breakStartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaceWorkingHoursCache.put("breakEndTime", new TableInfo.Column("breakEndTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysWorkspaceWorkingHoursCache = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesWorkspaceWorkingHoursCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkspaceWorkingHoursCache = new TableInfo("workspace_working_hours_cache", _columnsWorkspaceWorkingHoursCache, _foreignKeysWorkspaceWorkingHoursCache, _indicesWorkspaceWorkingHoursCache);
        final TableInfo _existingWorkspaceWorkingHoursCache = TableInfo.read(connection, "workspace_working_hours_cache");
        if (!_infoWorkspaceWorkingHoursCache.equals(_existingWorkspaceWorkingHoursCache)) {
          return new RoomOpenDelegate.ValidationResult(false, "workspace_working_hours_cache(com.garrofen.data.entity.WorkspaceWorkingHourCache).\n"
                  + " Expected:\n" + _infoWorkspaceWorkingHoursCache + "\n"
                  + " Found:\n" + _existingWorkspaceWorkingHoursCache);
        }
        final Map<String, TableInfo.Column> _columnsPaymentRecords = new HashMap<String, TableInfo.Column>(13);
        _columnsPaymentRecords.put("paymentId", new TableInfo.Column("paymentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentRecords.put("clientId", new TableInfo.Column("clientId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentRecords.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentRecords.put("paidAt", new TableInfo.Column("paidAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentRecords.put("method", new TableInfo.Column("method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentRecords.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentRecords.put("createdBy", new TableInfo.Column("createdBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentRecords.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // sourceKey is the one nullable column in this table, and it is also the column behind the
        // unique index checked below.
        _columnsPaymentRecords.put("sourceKey", new TableInfo.Column("sourceKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentRecords.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentRecords.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // The expected default is 1. A file whose payment_records.needsSync defaults to 0 is
        // reported as a mismatch.
        _columnsPaymentRecords.put("needsSync", new TableInfo.Column("needsSync", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentRecords.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysPaymentRecords = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPaymentRecords.add(new TableInfo.ForeignKey("clients", "CASCADE", "NO ACTION", Arrays.asList("clientId"), Arrays.asList("clientId")));
        final Set<TableInfo.Index> _indicesPaymentRecords = new HashSet<TableInfo.Index>(2);
        _indicesPaymentRecords.add(new TableInfo.Index("index_payment_records_clientId", false, Arrays.asList("clientId"), Arrays.asList("ASC")));
        // The sourceKey index must be unique. A plain index on the same column fails validation.
        _indicesPaymentRecords.add(new TableInfo.Index("index_payment_records_sourceKey", true, Arrays.asList("sourceKey"), Arrays.asList("ASC")));
        final TableInfo _infoPaymentRecords = new TableInfo("payment_records", _columnsPaymentRecords, _foreignKeysPaymentRecords, _indicesPaymentRecords);
        final TableInfo _existingPaymentRecords = TableInfo.read(connection, "payment_records");
        if (!_infoPaymentRecords.equals(_existingPaymentRecords)) {
          return new RoomOpenDelegate.ValidationResult(false, "payment_records(com.garrofen.data.entity.PaymentRecord).\n"
                  + " Expected:\n" + _infoPaymentRecords + "\n"
                  + " Found:\n" + _existingPaymentRecords);
        }
        final Map<String, TableInfo.Column> _columnsPaymentAllocations = new HashMap<String, TableInfo.Column>(3);
        // Composite key: paymentId is at position 1 and requestId at position 2, matching PRIMARY
        // KEY(`paymentId`, `requestId`). Swapping the two positions would no longer match the
        // file.
        _columnsPaymentAllocations.put("paymentId", new TableInfo.Column("paymentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentAllocations.put("requestId", new TableInfo.Column("requestId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentAllocations.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysPaymentAllocations = new HashSet<TableInfo.ForeignKey>(2);
        // Two cascading foreign keys are expected. The set must contain exactly these two, so a
        // file missing either reference fails.
        _foreignKeysPaymentAllocations.add(new TableInfo.ForeignKey("payment_records", "CASCADE", "NO ACTION", Arrays.asList("paymentId"), Arrays.asList("paymentId")));
        _foreignKeysPaymentAllocations.add(new TableInfo.ForeignKey("repair_requests", "CASCADE", "NO ACTION", Arrays.asList("requestId"), Arrays.asList("requestId")));
        final Set<TableInfo.Index> _indicesPaymentAllocations = new HashSet<TableInfo.Index>(1);
        _indicesPaymentAllocations.add(new TableInfo.Index("index_payment_allocations_requestId", false, Arrays.asList("requestId"), Arrays.asList("ASC")));
        final TableInfo _infoPaymentAllocations = new TableInfo("payment_allocations", _columnsPaymentAllocations, _foreignKeysPaymentAllocations, _indicesPaymentAllocations);
        final TableInfo _existingPaymentAllocations = TableInfo.read(connection, "payment_allocations");
        if (!_infoPaymentAllocations.equals(_existingPaymentAllocations)) {
          return new RoomOpenDelegate.ValidationResult(false, "payment_allocations(com.garrofen.data.entity.PaymentAllocation).\n"
                  + " Expected:\n" + _infoPaymentAllocations + "\n"
                  + " Found:\n" + _existingPaymentAllocations);
        }
        final Map<String, TableInfo.Column> _columnsClientDocuments = new HashMap<String, TableInfo.Column>(15);
        _columnsClientDocuments.put("documentId", new TableInfo.Column("documentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("clientId", new TableInfo.Column("clientId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("documentType", new TableInfo.Column("documentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("sequenceNumber", new TableInfo.Column("sequenceNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("documentNumber", new TableInfo.Column("documentNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("issueDate", new TableInfo.Column("issueDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("totalAmount", new TableInfo.Column("totalAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("snapshotJson", new TableInfo.Column("snapshotJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("createdBy", new TableInfo.Column("createdBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("needsSync", new TableInfo.Column("needsSync", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocuments.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysClientDocuments = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysClientDocuments.add(new TableInfo.ForeignKey("clients", "CASCADE", "NO ACTION", Arrays.asList("clientId"), Arrays.asList("clientId")));
        final Set<TableInfo.Index> _indicesClientDocuments = new HashSet<TableInfo.Index>(2);
        _indicesClientDocuments.add(new TableInfo.Index("index_client_documents_clientId", false, Arrays.asList("clientId"), Arrays.asList("ASC")));
        // The documentType and sequenceNumber index is expected unique in that column order, which
        // enforces per-type numbering across all clients.
        _indicesClientDocuments.add(new TableInfo.Index("index_client_documents_documentType_sequenceNumber", true, Arrays.asList("documentType","sequenceNumber"), Arrays.asList("ASC","ASC")));
        final TableInfo _infoClientDocuments = new TableInfo("client_documents", _columnsClientDocuments, _foreignKeysClientDocuments, _indicesClientDocuments);
        final TableInfo _existingClientDocuments = TableInfo.read(connection, "client_documents");
        if (!_infoClientDocuments.equals(_existingClientDocuments)) {
          return new RoomOpenDelegate.ValidationResult(false, "client_documents(com.garrofen.data.entity.ClientDocument).\n"
                  + " Expected:\n" + _infoClientDocuments + "\n"
                  + " Found:\n" + _existingClientDocuments);
        }
        final Map<String, TableInfo.Column> _columnsClientDocumentRequests = new HashMap<String, TableInfo.Column>(2);
        _columnsClientDocumentRequests.put("documentId", new TableInfo.Column("documentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientDocumentRequests.put("requestId", new TableInfo.Column("requestId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysClientDocumentRequests = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysClientDocumentRequests.add(new TableInfo.ForeignKey("client_documents", "CASCADE", "NO ACTION", Arrays.asList("documentId"), Arrays.asList("documentId")));
        _foreignKeysClientDocumentRequests.add(new TableInfo.ForeignKey("repair_requests", "CASCADE", "NO ACTION", Arrays.asList("requestId"), Arrays.asList("requestId")));
        final Set<TableInfo.Index> _indicesClientDocumentRequests = new HashSet<TableInfo.Index>(1);
        _indicesClientDocumentRequests.add(new TableInfo.Index("index_client_document_requests_requestId", false, Arrays.asList("requestId"), Arrays.asList("ASC")));
        final TableInfo _infoClientDocumentRequests = new TableInfo("client_document_requests", _columnsClientDocumentRequests, _foreignKeysClientDocumentRequests, _indicesClientDocumentRequests);
        final TableInfo _existingClientDocumentRequests = TableInfo.read(connection, "client_document_requests");
        if (!_infoClientDocumentRequests.equals(_existingClientDocumentRequests)) {
          return new RoomOpenDelegate.ValidationResult(false, "client_document_requests(com.garrofen.data.entity.ClientDocumentRequest).\n"
                  + " Expected:\n" + _infoClientDocumentRequests + "\n"
                  + " Found:\n" + _existingClientDocumentRequests);
        }
        final Map<String, TableInfo.Column> _columnsUserNotificationsInbox = new HashMap<String, TableInfo.Column>(14);
        _columnsUserNotificationsInbox.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserNotificationsInbox.put("userKey", new TableInfo.Column("userKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // serverId is expected to be nullable and is also covered by the unique index declared
        // below, and both properties are checked.
        _columnsUserNotificationsInbox.put("serverId", new TableInfo.Column("serverId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserNotificationsInbox.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserNotificationsInbox.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserNotificationsInbox.put("body", new TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserNotificationsInbox.put("objectType", new TableInfo.Column("objectType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserNotificationsInbox.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserNotificationsInbox.put("objectLabel", new TableInfo.Column("objectLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // localRequestId is expected nullable and, with the empty foreign-key set below, is not
        // linked to repair_requests.
        _columnsUserNotificationsInbox.put("localRequestId", new TableInfo.Column("localRequestId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserNotificationsInbox.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserNotificationsInbox.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserNotificationsInbox.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserNotificationsInbox.put("pendingAction", new TableInfo.Column("pendingAction", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysUserNotificationsInbox = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesUserNotificationsInbox = new HashSet<TableInfo.Index>(2);
        _indicesUserNotificationsInbox.add(new TableInfo.Index("index_user_notifications_inbox_userKey_isRead_createdAt", false, Arrays.asList("userKey","isRead","createdAt"), Arrays.asList("ASC","ASC","ASC")));
        _indicesUserNotificationsInbox.add(new TableInfo.Index("index_user_notifications_inbox_serverId", true, Arrays.asList("serverId"), Arrays.asList("ASC")));
        final TableInfo _infoUserNotificationsInbox = new TableInfo("user_notifications_inbox", _columnsUserNotificationsInbox, _foreignKeysUserNotificationsInbox, _indicesUserNotificationsInbox);
        final TableInfo _existingUserNotificationsInbox = TableInfo.read(connection, "user_notifications_inbox");
        if (!_infoUserNotificationsInbox.equals(_existingUserNotificationsInbox)) {
          return new RoomOpenDelegate.ValidationResult(false, "user_notifications_inbox(com.garrofen.data.entity.UserNotification).\n"
                  + " Expected:\n" + _infoUserNotificationsInbox + "\n"
                  + " Found:\n" + _existingUserNotificationsInbox);
        }
        final Map<String, TableInfo.Column> _columnsRequestWorkItems = new HashMap<String, TableInfo.Column>(18);
        _columnsRequestWorkItems.put("localWorkItemId", new TableInfo.Column("localWorkItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("requestId", new TableInfo.Column("requestId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("clientUid", new TableInfo.Column("clientUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("serverWorkItemId", new TableInfo.Column("serverWorkItemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("serviceCode", new TableInfo.Column("serviceCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("serviceName", new TableInfo.Column("serviceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("directionCode", new TableInfo.Column("directionCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("directionName", new TableInfo.Column("directionName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("scope", new TableInfo.Column("scope", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("elementIdsJson", new TableInfo.Column("elementIdsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("elementNamesJson", new TableInfo.Column("elementNamesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("unit", new TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("unitPrice", new TableInfo.Column("unitPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("totalPrice", new TableInfo.Column("totalPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkItems.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRequestWorkItems = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRequestWorkItems.add(new TableInfo.ForeignKey("repair_requests", "CASCADE", "NO ACTION", Arrays.asList("requestId"), Arrays.asList("requestId")));
        final Set<TableInfo.Index> _indicesRequestWorkItems = new HashSet<TableInfo.Index>(2);
        _indicesRequestWorkItems.add(new TableInfo.Index("index_request_work_items_requestId", false, Arrays.asList("requestId"), Arrays.asList("ASC")));
        // The clientUid index must be unique, matching the table-wide rule in createAllTables.
        _indicesRequestWorkItems.add(new TableInfo.Index("index_request_work_items_clientUid", true, Arrays.asList("clientUid"), Arrays.asList("ASC")));
        final TableInfo _infoRequestWorkItems = new TableInfo("request_work_items", _columnsRequestWorkItems, _foreignKeysRequestWorkItems, _indicesRequestWorkItems);
        final TableInfo _existingRequestWorkItems = TableInfo.read(connection, "request_work_items");
        if (!_infoRequestWorkItems.equals(_existingRequestWorkItems)) {
          return new RoomOpenDelegate.ValidationResult(false, "request_work_items(com.garrofen.data.entity.RequestWorkItem).\n"
                  + " Expected:\n" + _infoRequestWorkItems + "\n"
                  + " Found:\n" + _existingRequestWorkItems);
        }
        final Map<String, TableInfo.Column> _columnsRequestWorkSetState = new HashMap<String, TableInfo.Column>(3);
        _columnsRequestWorkSetState.put("requestId", new TableInfo.Column("requestId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkSetState.put("serverVersion", new TableInfo.Column("serverVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestWorkSetState.put("needsSync", new TableInfo.Column("needsSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRequestWorkSetState = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRequestWorkSetState.add(new TableInfo.ForeignKey("repair_requests", "CASCADE", "NO ACTION", Arrays.asList("requestId"), Arrays.asList("requestId")));
        final Set<TableInfo.Index> _indicesRequestWorkSetState = new HashSet<TableInfo.Index>(1);
        // The expected indexes include this plain index on requestId next to the primary key on
        // the same column, so both must be present for the table to validate.
        _indicesRequestWorkSetState.add(new TableInfo.Index("index_request_work_set_state_requestId", false, Arrays.asList("requestId"), Arrays.asList("ASC")));
        final TableInfo _infoRequestWorkSetState = new TableInfo("request_work_set_state", _columnsRequestWorkSetState, _foreignKeysRequestWorkSetState, _indicesRequestWorkSetState);
        final TableInfo _existingRequestWorkSetState = TableInfo.read(connection, "request_work_set_state");
        if (!_infoRequestWorkSetState.equals(_existingRequestWorkSetState)) {
          return new RoomOpenDelegate.ValidationResult(false, "request_work_set_state(com.garrofen.data.entity.RequestWorkSetState).\n"
                  + " Expected:\n" + _infoRequestWorkSetState + "\n"
                  + " Found:\n" + _existingRequestWorkSetState);
        }
        final Map<String, TableInfo.Column> _columnsServiceCatalogCache = new HashMap<String, TableInfo.Column>(8);
        _columnsServiceCatalogCache.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // catalogItemId is a required integer but not the key; rows are identified by code,
        // declared as key position 1 above.
        _columnsServiceCatalogCache.put("catalogItemId", new TableInfo.Column("catalogItemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceCatalogCache.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceCatalogCache.put("groupCode", new TableInfo.Column("groupCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceCatalogCache.put("groupName", new TableInfo.Column("groupName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceCatalogCache.put("allowedScopesJson", new TableInfo.Column("allowedScopesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceCatalogCache.put("elementGroupsJson", new TableInfo.Column("elementGroupsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceCatalogCache.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysServiceCatalogCache = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesServiceCatalogCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceCatalogCache = new TableInfo("service_catalog_cache", _columnsServiceCatalogCache, _foreignKeysServiceCatalogCache, _indicesServiceCatalogCache);
        final TableInfo _existingServiceCatalogCache = TableInfo.read(connection, "service_catalog_cache");
        if (!_infoServiceCatalogCache.equals(_existingServiceCatalogCache)) {
          return new RoomOpenDelegate.ValidationResult(false, "service_catalog_cache(com.garrofen.data.entity.ServiceCatalogCache).\n"
                  + " Expected:\n" + _infoServiceCatalogCache + "\n"
                  + " Found:\n" + _existingServiceCatalogCache);
        }
        // Reached only when every table compared equal. A null message accompanies the valid
        // result.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    // Room keeps this delegate and calls its methods as the file is created, opened or migrated.
    return _openDelegate;
  }

  // Builds the tracker that reports which tables a write changed. There are no full-text-search
  // shadow tables and no views, so both maps are empty.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Names the same 23 tables as createAllTables, in the same order. Room tracks changes only for
    // names in this list.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "clients","repair_requests","damage_photos","request_history","matrix_items","work_schedule","expenses","matrix_price_config","request_completion_details","request_additional_services","client_vehicles","vehicle_catalog_entries","vehicle_catalog_meta","workload_settings_cache","workspace_working_hours_cache","payment_records","payment_allocations","client_documents","client_document_requests","user_notifications_inbox","request_work_items","request_work_set_state","service_catalog_cache");
  }

  // Deletes every row from each entity table while leaving the schema and room_master_table in
  // place.
  @Override
  public void clearAllTables() {
    // The true argument tells the base class that the schema uses foreign keys, so it adjusts
    // foreign-key handling around the deletes. The list matches the tracker's list, so observers
    // of every table are notified once the tables are cleared.
    super.performClear(true, "clients", "repair_requests", "damage_photos", "request_history", "matrix_items", "work_schedule", "expenses", "matrix_price_config", "request_completion_details", "request_additional_services", "client_vehicles", "vehicle_catalog_entries", "vehicle_catalog_meta", "workload_settings_cache", "workspace_working_hours_cache", "payment_records", "payment_allocations", "client_documents", "client_document_requests", "user_notifications_inbox", "request_work_items", "request_work_set_state", "service_catalog_cache");
  }

  // Maps each DAO interface to the converter classes its implementation reports as required. The
  // base class uses this map to find the converter instances each DAO needs.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // There are fifteen entries, one for each DAO getter below, and each is taken from its
    // implementation's static getRequiredConverters.
    _typeConvertersMap.put(ClientDao.class, ClientDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ClientVehicleDao.class, ClientVehicleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VehicleCatalogDao.class, VehicleCatalogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RepairRequestDao.class, RepairRequestDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DamagePhotoDao.class, DamagePhotoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RequestHistoryDao.class, RequestHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RequestCompletionDao.class, RequestCompletionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MatrixItemDao.class, MatrixItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkScheduleDao.class, WorkScheduleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AnalyticsDao.class, AnalyticsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MatrixPriceDao.class, MatrixPriceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkloadSettingsDao.class, WorkloadSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FinanceDocumentsDao.class, FinanceDocumentsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserNotificationDao.class, UserNotificationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RequestWorkItemDao.class, RequestWorkItemDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are required, so a new empty set is returned on each call.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no auto-migrations and does not read the map argument. Moving an older file to version
  // 37 therefore cannot come from this list.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Returns the single ClientDao_Impl of this database, creating it on the first call. The
  // implementation is constructed with this database as its only argument, so it is tied to this
  // instance.
  @Override
  public ClientDao clientDao() {
    // Fast path without locking. Once the volatile field is set, every later call returns it
    // directly.
    if (_clientDao != null) {
      return _clientDao;
    } else {
      // Locking on this makes first-time creation exclusive across all DAO getters, since they
      // share the same monitor.
      synchronized(this) {
        // Checked again under the lock because two threads can both see null above. Only the first
        // to enter creates the DAO, and the second returns that same object.
        if(_clientDao == null) {
          _clientDao = new ClientDao_Impl(this);
        }
        return _clientDao;
      }
    }
  }

  // Same check, lock, recheck sequence as clientDao, guarding _clientVehicleDao, so callers share
  // one ClientVehicleDao_Impl.
  @Override
  public ClientVehicleDao clientVehicleDao() {
    if (_clientVehicleDao != null) {
      return _clientVehicleDao;
    } else {
      synchronized(this) {
        if(_clientVehicleDao == null) {
          _clientVehicleDao = new ClientVehicleDao_Impl(this);
        }
        return _clientVehicleDao;
      }
    }
  }

  @Override
  public VehicleCatalogDao vehicleCatalogDao() {
    if (_vehicleCatalogDao != null) {
      return _vehicleCatalogDao;
    } else {
      synchronized(this) {
        if(_vehicleCatalogDao == null) {
          _vehicleCatalogDao = new VehicleCatalogDao_Impl(this);
        }
        return _vehicleCatalogDao;
      }
    }
  }

  // Hands out one RepairRequestDao_Impl per database. A caller holding it across threads sees the
  // instance the first creator stored.
  @Override
  public RepairRequestDao repairRequestDao() {
    if (_repairRequestDao != null) {
      return _repairRequestDao;
    } else {
      synchronized(this) {
        if(_repairRequestDao == null) {
          _repairRequestDao = new RepairRequestDao_Impl(this);
        }
        return _repairRequestDao;
      }
    }
  }

  @Override
  public DamagePhotoDao damagePhotoDao() {
    if (_damagePhotoDao != null) {
      return _damagePhotoDao;
    } else {
      synchronized(this) {
        if(_damagePhotoDao == null) {
          _damagePhotoDao = new DamagePhotoDao_Impl(this);
        }
        return _damagePhotoDao;
      }
    }
  }

  @Override
  public RequestHistoryDao requestHistoryDao() {
    if (_requestHistoryDao != null) {
      return _requestHistoryDao;
    } else {
      synchronized(this) {
        if(_requestHistoryDao == null) {
          _requestHistoryDao = new RequestHistoryDao_Impl(this);
        }
        return _requestHistoryDao;
      }
    }
  }

  @Override
  public RequestCompletionDao requestCompletionDao() {
    if (_requestCompletionDao != null) {
      return _requestCompletionDao;
    } else {
      synchronized(this) {
        if(_requestCompletionDao == null) {
          _requestCompletionDao = new RequestCompletionDao_Impl(this);
        }
        return _requestCompletionDao;
      }
    }
  }

  @Override
  public MatrixItemDao matrixItemDao() {
    if (_matrixItemDao != null) {
      return _matrixItemDao;
    } else {
      synchronized(this) {
        if(_matrixItemDao == null) {
          _matrixItemDao = new MatrixItemDao_Impl(this);
        }
        return _matrixItemDao;
      }
    }
  }

  @Override
  public WorkScheduleDao workScheduleDao() {
    if (_workScheduleDao != null) {
      return _workScheduleDao;
    } else {
      synchronized(this) {
        if(_workScheduleDao == null) {
          _workScheduleDao = new WorkScheduleDao_Impl(this);
        }
        return _workScheduleDao;
      }
    }
  }

  // AnalyticsDao follows the same lazy, single-instance pattern. Its getter, its volatile field
  // and its converter entry are the three places that refer to it in this class.
  @Override
  public AnalyticsDao analyticsDao() {
    if (_analyticsDao != null) {
      return _analyticsDao;
    } else {
      synchronized(this) {
        if(_analyticsDao == null) {
          _analyticsDao = new AnalyticsDao_Impl(this);
        }
        return _analyticsDao;
      }
    }
  }

  @Override
  public MatrixPriceDao matrixPriceDao() {
    if (_matrixPriceDao != null) {
      return _matrixPriceDao;
    } else {
      synchronized(this) {
        if(_matrixPriceDao == null) {
          _matrixPriceDao = new MatrixPriceDao_Impl(this);
        }
        return _matrixPriceDao;
      }
    }
  }

  @Override
  public WorkloadSettingsDao workloadSettingsDao() {
    if (_workloadSettingsDao != null) {
      return _workloadSettingsDao;
    } else {
      synchronized(this) {
        if(_workloadSettingsDao == null) {
          _workloadSettingsDao = new WorkloadSettingsDao_Impl(this);
        }
        return _workloadSettingsDao;
      }
    }
  }

  // Lazily creates and caches the one FinanceDocumentsDao_Impl, using the same monitor as the
  // other getters.
  @Override
  public FinanceDocumentsDao financeDocumentsDao() {
    if (_financeDocumentsDao != null) {
      return _financeDocumentsDao;
    } else {
      synchronized(this) {
        if(_financeDocumentsDao == null) {
          _financeDocumentsDao = new FinanceDocumentsDao_Impl(this);
        }
        return _financeDocumentsDao;
      }
    }
  }

  @Override
  public UserNotificationDao userNotificationDao() {
    if (_userNotificationDao != null) {
      return _userNotificationDao;
    } else {
      synchronized(this) {
        if(_userNotificationDao == null) {
          _userNotificationDao = new UserNotificationDao_Impl(this);
        }
        return _userNotificationDao;
      }
    }
  }

  // Last of the fifteen getters, all following the same pattern. A further DAO type would need its
  // own volatile field, a getter shaped like this one, and an entry in getRequiredTypeConverters.
  @Override
  public RequestWorkItemDao requestWorkItemDao() {
    if (_requestWorkItemDao != null) {
      return _requestWorkItemDao;
    } else {
      synchronized(this) {
        if(_requestWorkItemDao == null) {
          _requestWorkItemDao = new RequestWorkItemDao_Impl(this);
        }
        return _requestWorkItemDao;
      }
    }
  }
}
