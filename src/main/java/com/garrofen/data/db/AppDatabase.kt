/*
 * Defines the app's single Room database: the list of entities and the schema version, the DAO
 * accessors, two ways to wipe local data, and the chain of migrations that upgrades an on-device
 * file from any version 1 through 36 up to 37. getInstance builds the database once and registers
 * every MIGRATION_N_M object. When Room first opens a file at an older version, it runs the needed
 * migrations in ascending order. Most migrations use addColumnIfMissing and CREATE ... IF NOT
 * EXISTS, so they tolerate columns or tables that already exist. Later migrations also backfill
 * new tables from older columns, so each one relies on the columns added by the migrations before
 * it. clearServerAccountCache deletes rows from selected tables in one transaction, while
 * clearLocalDataForSecurityLogout empties every entity table through Room.
 */
package com.garrofen.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.garrofen.data.dao.AnalyticsDao
import com.garrofen.data.dao.ClientDao
import com.garrofen.data.dao.ClientVehicleDao
import com.garrofen.data.dao.DamagePhotoDao
import com.garrofen.data.dao.FinanceDocumentsDao
import com.garrofen.data.dao.MatrixItemDao
import com.garrofen.data.dao.MatrixPriceDao
import com.garrofen.data.dao.RepairRequestDao
import com.garrofen.data.dao.RequestCompletionDao
import com.garrofen.data.dao.RequestHistoryDao
import com.garrofen.data.dao.RequestWorkItemDao
import com.garrofen.data.dao.UserNotificationDao
import com.garrofen.data.dao.VehicleCatalogDao
import com.garrofen.data.dao.WorkScheduleDao
import com.garrofen.data.dao.WorkloadSettingsDao
import com.garrofen.data.entity.*

/**
 * Главная база данных приложения — Room с SQLite.
 *
 * Паттерн singleton: getInstance() возвращает один экземпляр на всё приложение.
 *
 * Миграционные классы MIGRATION_N_M сохраняют данные пользователей при обновлении структуры БД.
 * ВАЖНО: при каждом изменении @Entity увеличиваем @Database(version = X) на +1
 *        и добавляем .addMigrations(MIGRATION_X_X_1) в билдер.
 */
@Database(
    entities = [
        RepairRequest::class,
        DamagePhoto::class,
        Client::class,
        RequestWorkItem::class,
        RequestWorkSetState::class,
        ServiceCatalogCache::class,
        RequestAdditionalService::class,
        RequestCompletionDetail::class,
        /** Таблицы для новых функций добавляются здесь по мере их создания */
        RequestHistoryEvent::class,
        MatrixLineItem::class,
        WorkScheduleDay::class,
        Expense::class,
        MatrixPriceConfig::class,
        ClientVehicle::class,
        VehicleCatalogEntry::class,
        VehicleCatalogMeta::class,
        WorkloadSettingsCache::class,
        WorkspaceWorkingHourCache::class,
        PaymentRecord::class,
        PaymentAllocation::class,
        ClientDocument::class,
        ClientDocumentRequest::class,
        UserNotification::class,
    ],
    version = 37,
    exportSchema = false
)
/**
 * Room generates the concrete subclass. After migrating, Room compares each table with its entity
 * in the list above and fails the open on any mismatch. The migration DDL must therefore reproduce
 * each entity's columns, types, nullability and indices exactly.
 */
abstract class AppDatabase : RoomDatabase() {

    /** DAO для работы с таблицей repair_requests */
    abstract fun repairRequestDao(): RepairRequestDao

    /** DAO для фотографий повреждений */
    abstract fun damagePhotoDao(): DamagePhotoDao

    /** DAO для контрагентов (клиентов) */
    abstract fun clientDao(): ClientDao
    // Room implements these accessors in the generated subclass, and each one returns a DAO bound
    // to this database instance.
    abstract fun requestWorkItemDao(): RequestWorkItemDao
    abstract fun requestCompletionDao(): RequestCompletionDao

    /** DAO для истории изменений заявок */
    abstract fun requestHistoryDao(): RequestHistoryDao

    /** DAO для матричных позиций */
    abstract fun matrixItemDao(): MatrixItemDao

    /** DAO для рабочего графика */
    abstract fun workScheduleDao(): WorkScheduleDao

    /** DAO для конфигурации цен матрицы */
    abstract fun matrixPriceDao(): MatrixPriceDao
    abstract fun clientVehicleDao(): ClientVehicleDao
    abstract fun vehicleCatalogDao(): VehicleCatalogDao
    abstract fun workloadSettingsDao(): WorkloadSettingsDao
    abstract fun financeDocumentsDao(): FinanceDocumentsDao
    abstract fun userNotificationDao(): UserNotificationDao

    /** DAO для аналитики */
    abstract fun analyticsDao(): AnalyticsDao

    // Empties the server-backed tables in one transaction. Either every DELETE and the sequence
    // reset commit together, or on any SQL error none of them do and the exception propagates
    // after the rollback. Tables not named here keep their rows, for example matrix_price_config,
    // vehicle_catalog_entries, vehicle_catalog_meta and user_notifications_inbox. The method
    // blocks the calling thread for the whole transaction.
    fun clearServerAccountCache() {
        // writableDatabase opens the file on first use, and that is when Room runs any pending
        // migrations, so this call can also trigger a schema upgrade.
        val database = openHelper.writableDatabase
        database.beginTransaction()
        try {
            // Child tables are emptied first. The migrations declare foreign keys from
            // request_work_items, request_work_set_state, request_additional_services,
            // request_completion_details, request_history and matrix_items to repair_requests.
            // Clearing those tables before the parent leaves no rows for a cascade or constraint
            // check to act on when repair_requests is cleared.
            database.execSQL("DELETE FROM damage_photos")
            database.execSQL("DELETE FROM request_work_items")
            database.execSQL("DELETE FROM request_work_set_state")
            database.execSQL("DELETE FROM service_catalog_cache")
            database.execSQL("DELETE FROM request_additional_services")
            database.execSQL("DELETE FROM request_completion_details")
            database.execSQL("DELETE FROM request_history")
            database.execSQL("DELETE FROM matrix_items")
            // The join tables client_document_requests and payment_allocations are cleared before
            // client_documents and payment_records, which they reference. Those two are cleared
            // before clients, which both of them reference, and client_vehicles is likewise
            // cleared before clients.
            database.execSQL("DELETE FROM client_document_requests")
            database.execSQL("DELETE FROM payment_allocations")
            database.execSQL("DELETE FROM client_documents")
            database.execSQL("DELETE FROM payment_records")
            database.execSQL("DELETE FROM repair_requests")
            database.execSQL("DELETE FROM client_vehicles")
            database.execSQL("DELETE FROM clients")
            database.execSQL("DELETE FROM expenses")
            database.execSQL("DELETE FROM work_schedule")
            database.execSQL("DELETE FROM workspace_working_hours_cache")
            database.execSQL("DELETE FROM workload_settings_cache")
            // Deleting rows does not reset AUTOINCREMENT counters. Removing these sqlite_sequence
            // rows makes the next insert into each listed table start again at id 1, instead of
            // continuing after the largest id ever used.
            database.execSQL(
                "DELETE FROM sqlite_sequence WHERE name IN (" +
                    "'damage_photos','request_work_items','request_additional_services'," +
                    "'request_history','matrix_items','repair_requests'," +
                    "'client_vehicles','clients','expenses'," +
                    "'client_documents','payment_records'" +
                    ")"
            )
            // This line is reached only when every statement above succeeded. Without it,
            // endTransaction rolls all the deletes back.
            database.setTransactionSuccessful()
        } finally {
            // endTransaction commits if the transaction was marked successful and rolls back
            // otherwise. It sits in finally so the transaction is always closed, even when a
            // statement throws.
            database.endTransaction()
            // Runs whether or not the commit happened. It asks Room's invalidation tracker to
            // check for table changes made through raw SQL and to notify observing queries such as
            // Flow or LiveData, so they re-query and see the emptied tables.
            invalidationTracker.refreshVersionsAsync()
        }
    }

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        // ─────────────────────────────────────────────────────────────────────
        // Миграции — каждая сохраняет данные при добавлении нового поля.
        // ALTER TABLE добавляет колонку; существующие записи получат DEFAULT-значение.
        // ─────────────────────────────────────────────────────────────────────

        private fun hasColumn(
            db: SupportSQLiteDatabase,
            tableName: String,
            columnName: String
        ): Boolean {
            db.query("PRAGMA table_info(`$tableName`)").use { cursor ->
                val nameIndex = cursor.getColumnIndex("name")

                while (cursor.moveToNext()) {
                    if (cursor.getString(nameIndex) == columnName) {
                        return true
                    }
                }
            }

            // Reached when no row matched. A table that does not exist yields no rows, so the
            // answer is also false.
            return false
        }

        /**
         * Lets a migration run against a table that already has the column without failing on
         * SQLite's duplicate column error. SQLite accepts ADD COLUMN with NOT NULL only when a
         * non-null DEFAULT is given. That is why every NOT NULL definition passed in across these
         * migrations carries one; existing rows receive that default value.
         */
        private fun addColumnIfMissing(
            db: SupportSQLiteDatabase,
            tableName: String,
            columnName: String,
            columnDefinition: String
        ) {
            // When the column already exists, its type, nullability and default are left as they
            // are, because the definition passed in is never compared. A column added earlier with
            // a different default keeps that default; MIGRATION_19_20 handles this case for
            // expenses.needsSync.
            if (!hasColumn(db, tableName, columnName)) {
                db.execSQL(
                    "ALTER TABLE `$tableName` ADD COLUMN `$columnName` $columnDefinition"
                )
            }
        }

        /**
         * Returns the declared default of a column as SQLite stores it in dflt_value, which is the
         * SQL text of the default expression including any quotes. DEFAULT 0 comes back as 0, and
         * DEFAULT '1' comes back with its quotes. Returns null when the column has no default,
         * when the column or table is absent, or when the cursor has no dflt_value column (index
         * -1).
         */
        private fun columnDefaultValue(
            db: SupportSQLiteDatabase,
            tableName: String,
            columnName: String
        ): String? {
            db.query("PRAGMA table_info(`$tableName`)").use { cursor ->
                val nameIndex = cursor.getColumnIndex("name")
                val defaultIndex = cursor.getColumnIndex("dflt_value")

                while (cursor.moveToNext()) {
                    if (cursor.getString(nameIndex) == columnName) {
                        return if (defaultIndex >= 0 && !cursor.isNull(defaultIndex)) {
                            cursor.getString(defaultIndex)
                        } else {
                            null
                        }
                    }
                }
            }
            return null
        }

        /**
         * Replaces expenses with a table built to exactly the column list, types, NOT NULL flags
         * and defaults below, keeping every row and its expenseId. SQLite cannot change an
         * existing column's constraints or default in place. The rows are therefore copied into a
         * fresh table, the old table is dropped and the new one is renamed. Inside a migration, a
         * failure in any step rolls back together with the rest of the upgrade.
         */
        private fun rebuildExpensesTableForRoomSchema(
            db: SupportSQLiteDatabase,
            resetNeedsSync: Boolean = false
        ) {
            // Removes a leftover helper table from an earlier attempt, so the CREATE below cannot
            // fail on an existing name.
            db.execSQL("DROP TABLE IF EXISTS expenses_room_fix")

            // serverId, needsSync and isDeleted are NOT NULL with default 0. The text columns are
            // NOT NULL with no default, so the empty-string defaults that MIGRATION_6_7 gave
            // category, note and createdAt are not carried over.
            db.execSQL(
                """
                CREATE TABLE expenses_room_fix (
                    expenseId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    serverId INTEGER NOT NULL DEFAULT 0,
                    date TEXT NOT NULL,
                    amount REAL NOT NULL,
                    category TEXT NOT NULL,
                    note TEXT NOT NULL,
                    createdAt TEXT NOT NULL,
                    createdByName TEXT NOT NULL,
                    createdByPhone TEXT NOT NULL,
                    needsSync INTEGER NOT NULL DEFAULT 0,
                    isDeleted INTEGER NOT NULL DEFAULT 0
                )
                """.trimIndent()
            )

            // serverId, needsSync and isDeleted may hold NULL where they existed before without
            // NOT NULL, so COALESCE turns NULL into 0 to satisfy the new constraints. When
            // resetNeedsSync is true, every copied row gets needsSync 0 regardless of its old
            // value. date, amount, category, note, createdAt, createdByName and createdByPhone are
            // copied as they are, because MIGRATION_6_7 and MIGRATION_16_17 created them NOT NULL.
            db.execSQL(
                """
                INSERT INTO expenses_room_fix (
                    expenseId, serverId, date, amount, category, note, createdAt,
                    createdByName, createdByPhone, needsSync, isDeleted
                )
                SELECT
                    expenseId,
                    COALESCE(serverId, 0),
                    date,
                    amount,
                    category,
                    note,
                    createdAt,
                    createdByName,
                    createdByPhone,
                    ${if (resetNeedsSync) "0" else "COALESCE(needsSync, 0)"},
                    COALESCE(isDeleted, 0)
                FROM expenses
            """.trimIndent()
            )

            // Dropping the old table frees the name expenses for the rename. The rows already live
            // in expenses_room_fix at this point, and any failure here rolls back with the
            // migration transaction.
            db.execSQL("DROP TABLE expenses")
            db.execSQL("ALTER TABLE expenses_room_fix RENAME TO expenses")
        }

        /**
         * v1 → v2: добавлены финансовые поля estimatedCost и actualCost.
         * estimatedCost существующих заявок получит 0.0 (DEFAULT из SQL).
         * actualCost остаётся NULL.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "estimatedCost",
                    columnDefinition = "REAL NOT NULL DEFAULT 0.0"
                )

                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "actualCost",
                    columnDefinition = "REAL"
                )
            }
        }

        /**
         * v2 → v3: добавлена таблица request_history.
         * Хранит события жизненного цикла заявки.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // IF NOT EXISTS makes this step harmless when request_history already exists. ON
                // DELETE CASCADE removes a request's history events when the repair_requests row
                // is deleted, but only while SQLite foreign key enforcement is switched on for the
                // connection.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS request_history (
                        eventId   INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        requestId INTEGER NOT NULL,
                        eventType TEXT    NOT NULL,
                        description TEXT NOT NULL,
                        timestamp TEXT   NOT NULL,
                        FOREIGN KEY (requestId) REFERENCES repair_requests(requestId)
                            ON DELETE CASCADE
                    )
                """.trimIndent())
                // The index name follows Room's index_<table>_<column> pattern. Room checks
                // indices against the entity after migrating, so both the name and the column must
                // match what the entity declares.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_request_history_requestId " +
                    "ON request_history(requestId)"
                )
            }
        }

        /**
         * v3 → v4: добавлена таблица matrix_items — панели зоны ремонта
         * с ценами и примечанием о коэффициенте.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Prices are stored as INTEGER, and coeffNote defaults to an empty string so
                // inserts may omit it. This DDL allows duplicate (requestId, panelName, sizeLabel)
                // rows; MIGRATION_23_24 later removes them and adds a unique index.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS matrix_items (
                        itemId     INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        requestId  INTEGER NOT NULL,
                        panelName  TEXT    NOT NULL,
                        sizeLabel  TEXT    NOT NULL,
                        quantity   INTEGER NOT NULL,
                        priceEach  INTEGER NOT NULL,
                        totalPrice INTEGER NOT NULL,
                        coeffNote  TEXT    NOT NULL DEFAULT '',
                        FOREIGN KEY (requestId) REFERENCES repair_requests(requestId)
                            ON DELETE CASCADE
                    )
                """.trimIndent())
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_matrix_items_requestId " +
                    "ON matrix_items(requestId)"
                )
            }
        }

        /**
         * v4 → v5: добавлена таблица work_schedule — рабочий график.
         */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // date is the text primary key, so the table holds at most one row per date
                // string. A second plain insert for the same date fails on the key.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS work_schedule (
                        date    TEXT PRIMARY KEY NOT NULL,
                        dayType TEXT NOT NULL,
                        note    TEXT NOT NULL DEFAULT ''
                    )
                """.trimIndent())
            }
        }

        /**
         * v5 → v6: добавлены временны́е поля заявки.
         * createdAt — дата создания, completedAt — дата завершения.
         * Существующие записи получат createdAt='' (пустую строку).
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "createdAt",
                    columnDefinition = "TEXT NOT NULL DEFAULT ''"
                )

                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "completedAt",
                    columnDefinition = "TEXT"
                )
            }
        }

        /**
         * v6 → v7: добавлена таблица expenses (расходы) и поле source (источник заявки).
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // This first expenses layout has no serverId, needsSync, isDeleted or author
                // columns. MIGRATION_16_17 and MIGRATION_18_19 add them, and MIGRATION_19_20
                // rebuilds the table into its final form.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS expenses (
                        expenseId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        date TEXT NOT NULL,
                        amount REAL NOT NULL,
                        category TEXT NOT NULL DEFAULT '',
                        note TEXT NOT NULL DEFAULT '',
                        createdAt TEXT NOT NULL DEFAULT ''
                    )
                """.trimIndent())
                // source on repair_requests is added in the same step, so both changes land
                // together at version 7.
                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "source",
                    columnDefinition = "TEXT NOT NULL DEFAULT ''"
                )
            }
        }

        /**
         * v7 → v8: добавлена таблица matrix_price_config (цены матрицы по панелям).
         */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The table has one row per panelId. The four size prices start at 0 and isEnabled
                // starts at 1, stored as INTEGER because SQLite has no boolean type.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS matrix_price_config (
                        panelId   TEXT PRIMARY KEY NOT NULL,
                        panelName TEXT NOT NULL,
                        groupName TEXT NOT NULL,
                        priceS    INTEGER NOT NULL DEFAULT 0,
                        priceM    INTEGER NOT NULL DEFAULT 0,
                        priceL    INTEGER NOT NULL DEFAULT 0,
                        priceXL   INTEGER NOT NULL DEFAULT 0,
                        isEnabled INTEGER NOT NULL DEFAULT 1
                    )
                """.trimIndent())
            }
        }

        /**
         * v8 → v9: добавлено поле selectedZoneIds (выбранные зоны повреждений).
         */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "selectedZoneIds",
                    columnDefinition = "TEXT NOT NULL DEFAULT ''"
                )
            }
        }

        /**
         * v9 → v10: назначение исполнителя и внутренний порядковый номер заявки.
         *
         * Существующие записи получат requestNumber = 0.
         */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "assignedTo",
                    columnDefinition = "TEXT NOT NULL DEFAULT ''"
                )
                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "requestNumber",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        /**
         * v10 → v11: синхронизация с сервером.
         *
         * repair_requests.needsSync — флаг «запись ждёт отправки на сервер».
         *
         * clients.serverId — ID записи на сервере (0 = не синхронизирован).
         * clients.needsSync — флаг для реестра клиентов.
         */
        val MIGRATION_10_11 = object : Migration(10, 11) {
            // All three columns start at 0 for existing rows. After the upgrade, no request or
            // client is queued for sync, and every client reads as not yet present on the server.
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "needsSync",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
                addColumnIfMissing(
                    db = db,
                    tableName = "clients",
                    columnName = "serverId",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
                addColumnIfMissing(
                    db = db,
                    tableName = "clients",
                    columnName = "needsSync",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        /**
         * v11 → v12: серверные поля для фотографий.
         *
         * damage_photos.serverPhotoId — ID фото на сервере (0 = не загружено).
         * damage_photos.serverUrl     — путь к файлу на сервере.
         */
        val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "damage_photos",
                    columnName = "serverPhotoId",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
                addColumnIfMissing(
                    db = db,
                    tableName = "damage_photos",
                    columnName = "serverUrl",
                    columnDefinition = "TEXT NOT NULL DEFAULT ''"
                )
            }
        }

        /**
         * v12 → v13: серверный идентификатор заявки.
         *
         * 0 означает, что заявка ещё не загружена на сервер.
         */
        val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "serverId",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        /**
         * v13 → v14: имя назначенного исполнителя.
         */
        val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "assignedToName",
                    columnDefinition = "TEXT NOT NULL DEFAULT ''"
                )
            }
        }

        /**
         * v14 → v15: логическое удаление заявок.
         */
        val MIGRATION_14_15 = object : Migration(14, 15) {
            // DEFAULT 0 leaves every existing request marked as not deleted.
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "isDeleted",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        /**
         * v15 → v16: класс кузова в заявке.
         *
         * repair_requests.bodyType — по умолчанию SEDAN.
         */
        val MIGRATION_15_16 = object : Migration(15, 16) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "bodyType",
                    columnDefinition = "TEXT NOT NULL DEFAULT 'SEDAN'"
                )
            }
        }

        /**
         * v16 → v17: автор расхода.
         */
        val MIGRATION_16_17 = object : Migration(16, 17) {
            // Both author columns are NOT NULL with an empty default.
            // rebuildExpensesTableForRoomSchema later copies them without COALESCE and relies on
            // this.
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "expenses",
                    columnName = "createdByName",
                    columnDefinition = "TEXT NOT NULL DEFAULT ''"
                )
                addColumnIfMissing(
                    db = db,
                    tableName = "expenses",
                    columnName = "createdByPhone",
                    columnDefinition = "TEXT NOT NULL DEFAULT ''"
                )
            }
        }

        /**
         * v17 → v18: поле автомобиля в карточке клиента (реестре).
         */
        val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "clients",
                    columnName = "carMake",
                    columnDefinition = "TEXT NOT NULL DEFAULT ''"
                )
            }
        }

        /**
         * v18 → v19: расходы получили серверные поля.
         *
         * serverId    — ID записи на сервере; 0 = ещё не отправлена
         * needsSync   — флаг ожидания отправки на сервер
         * isDeleted   — мягкое удаление; записи помечаются, а не стираются физически
         */
        val MIGRATION_18_19 = object : Migration(18, 19) {
            // If any of these columns already exists with a different definition,
            // addColumnIfMissing keeps it as it is. MIGRATION_19_20 normalises the whole table
            // afterwards.
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "expenses",
                    columnName = "serverId",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
                addColumnIfMissing(
                    db = db,
                    tableName = "expenses",
                    columnName = "needsSync",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
                addColumnIfMissing(
                    db = db,
                    tableName = "expenses",
                    columnName = "isDeleted",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        /**
         * v19 → v20: повторно добавляет поля расходов, если их нет,
         * и пересобирает таблицу expenses под схему Room.
         */
        val MIGRATION_19_20 = object : Migration(19, 20) {
            // Repeats the same additions so that the INSERT ... SELECT in
            // rebuildExpensesTableForRoomSchema finds every column it reads; a missing column
            // there would fail the whole migration. The order matters: add the columns first, then
            // read the needsSync default, then rebuild.
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "expenses",
                    columnName = "createdByName",
                    columnDefinition = "TEXT NOT NULL DEFAULT ''"
                )
                addColumnIfMissing(
                    db = db,
                    tableName = "expenses",
                    columnName = "createdByPhone",
                    columnDefinition = "TEXT NOT NULL DEFAULT ''"
                )
                addColumnIfMissing(
                    db = db,
                    tableName = "expenses",
                    columnName = "serverId",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
                addColumnIfMissing(
                    db = db,
                    tableName = "expenses",
                    columnName = "needsSync",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
                addColumnIfMissing(
                    db = db,
                    tableName = "expenses",
                    columnName = "isDeleted",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
                // Если needsSync раньше был создан с DEFAULT 1,
                // при пересборке таблицы флаг сбрасывается в 0.
                val expensesNeedsSyncDefault = columnDefaultValue(
                    db = db,
                    tableName = "expenses",
                    columnName = "needsSync"
                )?.trim()?.trim('\'', '"')
                // dflt_value holds SQL text, so surrounding spaces and quotes are stripped before
                // comparing. A stored default of '1' with quotes, or 1 without them, becomes 1 and
                // sets resetNeedsSync, which writes needsSync 0 into every copied row. A default
                // of 0, no default, or a null result keeps each row's own value.
                rebuildExpensesTableForRoomSchema(
                    db = db,
                    resetNeedsSync = expensesNeedsSyncDefault == "1"
                )
            }
        }

        /**
         * v20 → v21: офлайн-поля рабочего графика.
         *
         * needsSync  — день изменён локально и ждёт отправки на сервер
         * isDeleted  — день очищен локально, но удаление на сервере ещё не подтверждено
         */
        val MIGRATION_20_21 = object : Migration(20, 21) {
            // Existing days start with both flags at 0, so no day is pending upload or deletion
            // after the upgrade.
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "work_schedule",
                    columnName = "needsSync",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
                addColumnIfMissing(
                    db = db,
                    tableName = "work_schedule",
                    columnName = "isDeleted",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        /**
         * v21 → v22: флаг pendingDelete для отложенного удаления фотографий.
         */
        val MIGRATION_21_22 = object : Migration(21, 22) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "damage_photos",
                    columnName = "pendingDelete",
                    columnDefinition = "INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        /**
         * v22 → v23: добавлена колонка hailMatrixAppliedTotal.
         */
        val MIGRATION_22_23 = object : Migration(22, 23) {
            // MIGRATION_26_27 later reads hailMatrixAppliedTotal as matrixAmount, and
            // MIGRATION_34_35 reads it when working out what a completed request was charged.
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db = db,
                    tableName = "repair_requests",
                    columnName = "hailMatrixAppliedTotal",
                    columnDefinition = "REAL NOT NULL DEFAULT 0.0"
                )
            }
        }

        /**
         * v23 → v24: дедупликация строк матрицы.
         * Удаляет дубли матричных позиций (requestId, panelName, sizeLabel),
         * оставляя запись с наибольшим itemId; добавляет UNIQUE-индекс для предотвращения дублей.
         */
        val MIGRATION_23_24 = object : Migration(23, 24) {
            // The DELETE must run before the UNIQUE index, because creating a unique index over
            // rows that still contain duplicates fails. For example, if items 3, 7 and 9 share the
            // same request, panel and size, MAX(itemId) is 9, so 3 and 7 are deleted. A group with
            // a single row keeps that row.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Удаляем дубли строк матрицы: оставляем запись с наибольшим itemId
                // в каждой группе (requestId, panelName, sizeLabel)
                db.execSQL(
                    """
                    DELETE FROM matrix_items
                    WHERE itemId NOT IN (
                        SELECT MAX(itemId)
                        FROM matrix_items
                        GROUP BY requestId, panelName, sizeLabel
                    )
                    """.trimIndent()
                )

                // Добавляем UNIQUE-индекс для предотвращения повторных дублей
                db.execSQL(
                    """
                    CREATE UNIQUE INDEX IF NOT EXISTS index_matrix_items_request_panel_size
                    ON matrix_items(requestId, panelName, sizeLabel)
                    """.trimIndent()
                )
            }
        }

        /**
         * v24 → v25: Расчёт по нормо-часу.
         *
         * repair_requests получает 6 новых колонок, включая сумму hourlyAmount.
         * По умолчанию режим 'fixed', числовые поля — 0, время работы — NULL.
         */
        val MIGRATION_24_25 = object : Migration(24, 25) {
            // MIGRATION_26_27 reads these columns when it seeds request_completion_details, and
            // MIGRATION_34_35 reads them when it works out charges. The positional arguments are
            // db, table, column and definition, in that order.
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(db, "repair_requests", "pricingMode",
                    "TEXT NOT NULL DEFAULT 'fixed'")
                addColumnIfMissing(db, "repair_requests", "hourlyRateRub",
                    "REAL NOT NULL DEFAULT 0.0")
                addColumnIfMissing(db, "repair_requests", "workStartedAt", "TEXT")
                addColumnIfMissing(db, "repair_requests", "workCompletedAt", "TEXT")
                addColumnIfMissing(db, "repair_requests", "workDurationMinutes",
                    "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "repair_requests", "hourlyAmount",
                    "REAL NOT NULL DEFAULT 0.0")
            }
        }

        /**
         * v25 → v26: черновики заявок — номер черновика и дата его перевода в заявку.
         */
        val MIGRATION_25_26 = object : Migration(25, 26) {
            // Every existing request gets draftNumber 0 and draftConvertedAt NULL.
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(db, "repair_requests", "draftNumber",
                    "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "repair_requests", "draftConvertedAt", "TEXT")
            }
        }

        /**
         * Adds request_completion_details, with one row per request keyed by requestId, and
         * request_additional_services, with many rows per request; both cascade on delete from
         * their request. It then seeds completion rows from hourly requests, so it relies on the
         * columns added in MIGRATION_22_23 and MIGRATION_24_25. Seeded rows get source
         * 'migration', needsSync 0 and persistedOnServer 0. workDurationMinutes is copied into
         * both the tracked and the confirmed duration, and completedAt is used when
         * workCompletedAt is NULL.
         */
        val MIGRATION_26_27 = object : Migration(26, 27) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS request_completion_details (
                        requestId INTEGER NOT NULL,
                        serverRequestId INTEGER NOT NULL DEFAULT 0,
                        persistedOnServer INTEGER NOT NULL DEFAULT 0,
                        pricingMode TEXT NOT NULL DEFAULT 'hourly',
                        workStartedAt TEXT,
                        workCompletedAt TEXT,
                        trackedWorkDurationMinutes INTEGER NOT NULL DEFAULT 0,
                        confirmedWorkDurationMinutes INTEGER NOT NULL DEFAULT 0,
                        workDurationOverridden INTEGER NOT NULL DEFAULT 0,
                        hourlyRateRub REAL NOT NULL DEFAULT 0.0,
                        laborAmount REAL NOT NULL DEFAULT 0.0,
                        matrixAmount REAL NOT NULL DEFAULT 0.0,
                        additionalServicesAmount REAL NOT NULL DEFAULT 0.0,
                        calculatedTotalAmount REAL NOT NULL DEFAULT 0.0,
                        finalAmount REAL NOT NULL DEFAULT 0.0,
                        finalAmountOverridden INTEGER NOT NULL DEFAULT 0,
                        completedByName TEXT NOT NULL DEFAULT '',
                        updatedByName TEXT NOT NULL DEFAULT '',
                        source TEXT NOT NULL DEFAULT 'android',
                        clientVersion TEXT NOT NULL DEFAULT '',
                        serverCreatedAt TEXT,
                        serverUpdatedAt TEXT,
                        needsSync INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY(requestId),
                        FOREIGN KEY(requestId) REFERENCES repair_requests(requestId) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                // The index is not unique because serverRequestId starts at 0 for requests never
                // sent to the server, so many rows can share that value.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_request_completion_details_serverRequestId " +
                        "ON request_completion_details(serverRequestId)"
                )
                // price and position default to 0, so an insert only has to supply requestId and
                // name.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS request_additional_services (
                        serviceId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        requestId INTEGER NOT NULL,
                        serverServiceId INTEGER NOT NULL DEFAULT 0,
                        name TEXT NOT NULL,
                        price REAL NOT NULL DEFAULT 0.0,
                        position INTEGER NOT NULL DEFAULT 0,
                        FOREIGN KEY(requestId) REFERENCES repair_requests(requestId) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_request_additional_services_requestId " +
                        "ON request_additional_services(requestId)"
                )
                // Seeds rows for hourly requests that look finished: status DONE or CLOSED, a
                // non-null actualCost, or a non-null workCompletedAt. pricingMode is lower-cased
                // and NULL counts as fixed. Example: hourlyAmount 1500, hailMatrixAppliedTotal 500
                // and actualCost 2100 give a calculatedTotalAmount of 2000 and a finalAmount of
                // 2100. The difference of 100 is at least 0.01, so finalAmountOverridden is 1.
                // With actualCost NULL, finalAmount is 2000 and the flag is 0. INSERT OR IGNORE
                // skips requests that already have a row.
                db.execSQL(
                    """
                    INSERT OR IGNORE INTO request_completion_details (
                        requestId,
                        serverRequestId,
                        persistedOnServer,
                        pricingMode,
                        workStartedAt,
                        workCompletedAt,
                        trackedWorkDurationMinutes,
                        confirmedWorkDurationMinutes,
                        workDurationOverridden,
                        hourlyRateRub,
                        laborAmount,
                        matrixAmount,
                        additionalServicesAmount,
                        calculatedTotalAmount,
                        finalAmount,
                        finalAmountOverridden,
                        completedByName,
                        updatedByName,
                        source,
                        clientVersion,
                        serverCreatedAt,
                        serverUpdatedAt,
                        needsSync
                    )
                    SELECT
                        requestId,
                        COALESCE(serverId, 0),
                        0,
                        'hourly',
                        workStartedAt,
                        COALESCE(workCompletedAt, completedAt),
                        COALESCE(workDurationMinutes, 0),
                        COALESCE(workDurationMinutes, 0),
                        0,
                        COALESCE(hourlyRateRub, 0.0),
                        COALESCE(hourlyAmount, 0.0),
                        COALESCE(hailMatrixAppliedTotal, 0.0),
                        0.0,
                        COALESCE(hourlyAmount, 0.0) + COALESCE(hailMatrixAppliedTotal, 0.0),
                        COALESCE(
                            actualCost,
                            COALESCE(hourlyAmount, 0.0) + COALESCE(hailMatrixAppliedTotal, 0.0)
                        ),
                        CASE
                            WHEN ABS(
                                COALESCE(
                                    actualCost,
                                    COALESCE(hourlyAmount, 0.0) + COALESCE(hailMatrixAppliedTotal, 0.0)
                                ) - (
                                    COALESCE(hourlyAmount, 0.0) + COALESCE(hailMatrixAppliedTotal, 0.0)
                                )
                            ) >= 0.01 THEN 1
                            ELSE 0
                        END,
                        '',
                        '',
                        'migration',
                        '',
                        NULL,
                        NULL,
                        0
                    FROM repair_requests
                    WHERE LOWER(COALESCE(pricingMode, 'fixed')) = 'hourly'
                      AND (
                          status IN ('DONE', 'CLOSED')
                          OR actualCost IS NOT NULL
                          OR workCompletedAt IS NOT NULL
                      )
                    """.trimIndent()
                )
            }
        }

        /**
         * The prepayment amount defaults to 0.0, the date is nullable, and the method and note
         * default to empty strings. MIGRATION_34_35 later turns any prepaymentAmount above 0.009
         * into a payment record.
         */
        val MIGRATION_27_28 = object : Migration(27, 28) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(db, "repair_requests", "prepaymentAmount",
                    "REAL NOT NULL DEFAULT 0.0")
                addColumnIfMissing(db, "repair_requests", "prepaymentDate", "TEXT")
                addColumnIfMissing(db, "repair_requests", "prepaymentMethod",
                    "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "repair_requests", "prepaymentNote",
                    "TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * Moves the single free-text carMake into structured vehicle records. It creates
         * client_vehicles and the vehicle catalog tables, adds vehicle columns to repair_requests,
         * and then backfills them. The final three statements must run in order, because the last
         * one looks up vehicles that the first one inserts.
         */
        val MIGRATION_28_29 = object : Migration(28, 29) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS client_vehicles (
                        vehicleId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        clientId INTEGER NOT NULL,
                        serverId INTEGER NOT NULL DEFAULT 0,
                        catalogEntryId INTEGER,
                        makeName TEXT NOT NULL DEFAULT '',
                        modelName TEXT NOT NULL DEFAULT '',
                        vehicleYear INTEGER,
                        bodyType TEXT NOT NULL DEFAULT '',
                        displayName TEXT NOT NULL DEFAULT '',
                        registrationPlate TEXT NOT NULL DEFAULT '',
                        vin TEXT NOT NULL DEFAULT '',
                        color TEXT NOT NULL DEFAULT '',
                        isPrimary INTEGER NOT NULL DEFAULT 0,
                        isManual INTEGER NOT NULL DEFAULT 0,
                        needsSync INTEGER NOT NULL DEFAULT 0,
                        isDeleted INTEGER NOT NULL DEFAULT 0,
                        createdAt TEXT NOT NULL DEFAULT '',
                        updatedAt TEXT NOT NULL DEFAULT '',
                        FOREIGN KEY(clientId) REFERENCES clients(clientId) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_client_vehicles_clientId ON client_vehicles(clientId)"
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_client_vehicles_serverId ON client_vehicles(serverId)"
                )
                // catalogEntryId is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so its ids
                // are not tracked in sqlite_sequence. No column here has a default, so every
                // insert must supply all of them.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS vehicle_catalog_entries (
                        catalogEntryId INTEGER NOT NULL PRIMARY KEY,
                        makeName TEXT NOT NULL,
                        modelName TEXT NOT NULL,
                        vehicleYear INTEGER NOT NULL,
                        bodyType TEXT NOT NULL,
                        category TEXT NOT NULL,
                        searchText TEXT NOT NULL
                    )
                    """.trimIndent()
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_vehicle_catalog_entries_makeName ON vehicle_catalog_entries(makeName)"
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_vehicle_catalog_entries_makeName_modelName ON vehicle_catalog_entries(makeName, modelName)"
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_vehicle_catalog_entries_vehicleYear ON vehicle_catalog_entries(vehicleYear)"
                )
                // key is quoted with backticks because KEY is an SQLite keyword. Being the primary
                // key, each key value has exactly one row.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS vehicle_catalog_meta (
                        `key` TEXT NOT NULL PRIMARY KEY,
                        version TEXT NOT NULL,
                        publishedAt TEXT NOT NULL,
                        entryCount INTEGER NOT NULL,
                        checksumSha256 TEXT NOT NULL DEFAULT '',
                        updatedAt TEXT NOT NULL DEFAULT ''
                    )
                    """.trimIndent()
                )
                // Every vehicle column added to repair_requests is either nullable or NOT NULL
                // with an empty default, so existing requests stay valid before the backfill runs.
                addColumnIfMissing(db, "repair_requests", "clientVehicleId", "INTEGER")
                addColumnIfMissing(db, "repair_requests", "vehicleCatalogEntryId", "INTEGER")
                addColumnIfMissing(db, "repair_requests", "vehicleMake", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "repair_requests", "vehicleModel", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "repair_requests", "vehicleYear", "INTEGER")
                addColumnIfMissing(db, "repair_requests", "vehicleBodyType", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "repair_requests", "vehicleDisplayName", "TEXT NOT NULL DEFAULT ''")
                // Each client whose carMake is non-blank after TRIM gets one vehicle marked as
                // primary and manual. Both makeName and displayName are set to carMake, and
                // createdAt and updatedAt come from the client's createdAt. A client with a NULL,
                // empty or whitespace-only carMake gets no vehicle.
                db.execSQL(
                    """
                    INSERT INTO client_vehicles (
                        clientId, makeName, displayName, isPrimary, isManual, needsSync, createdAt, updatedAt
                    )
                    SELECT clientId, carMake, carMake, 1, 1, 0, createdAt, createdAt
                    FROM clients
                    WHERE TRIM(COALESCE(carMake, '')) <> ''
                    """.trimIndent()
                )
                // Under the same non-blank test, each request copies its own carMake into
                // vehicleMake and vehicleDisplayName, and its bodyType into vehicleBodyType.
                // vehicleModel stays empty and vehicleYear stays NULL.
                db.execSQL(
                    """
                    UPDATE repair_requests
                    SET vehicleMake=carMake,
                        vehicleDisplayName=carMake,
                        vehicleBodyType=bodyType
                    WHERE TRIM(COALESCE(carMake, '')) <> ''
                    """.trimIndent()
                )
                // Links each request that has no clientVehicleId to its client's primary,
                // non-deleted vehicle, taking the lowest vehicleId if there are several. When the
                // client has no such vehicle, the subquery yields no row and clientVehicleId stays
                // NULL.
                db.execSQL(
                    """
                    UPDATE repair_requests
                    SET clientVehicleId=(
                        SELECT cv.vehicleId FROM client_vehicles cv
                        WHERE cv.clientId=repair_requests.clientId AND cv.isPrimary=1 AND cv.isDeleted=0
                        ORDER BY cv.vehicleId LIMIT 1
                    )
                    WHERE clientVehicleId IS NULL
                    """.trimIndent()
                )
            }
        }

        /**
         * Adds a client type and company details to clients. Every new text column is NOT NULL
         * with an empty default, except clientType, which defaults to INDIVIDUAL.
         */
        val MIGRATION_29_30 = object : Migration(29, 30) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(
                    db,
                    "clients",
                    "clientType",
                    "TEXT NOT NULL DEFAULT 'INDIVIDUAL'"
                )
                addColumnIfMissing(db, "clients", "contactPerson", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "clients", "email", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "clients", "inn", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "clients", "kpp", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "clients", "ogrn", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "clients", "legalAddress", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "clients", "actualAddress", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "clients", "bankDetails", "TEXT NOT NULL DEFAULT ''")
                // A freshly added clientType column already holds INDIVIDUAL. This statement
                // therefore only changes rows where clientType existed before the migration with
                // an empty, whitespace-only or NULL value.
                db.execSQL(
                    "UPDATE clients SET clientType='INDIVIDUAL' WHERE TRIM(COALESCE(clientType, ''))='' "
                )
            }
        }

        /**
         * Creates two cache tables with no column defaults, so every insert must supply each NOT
         * NULL column. workload_settings_cache is keyed by cacheId. workspace_working_hours_cache
         * is keyed by weekday, allowing one row per weekday value, and its four time columns are
         * nullable.
         */
        val MIGRATION_30_31 = object : Migration(30, 31) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS workload_settings_cache (
                        cacheId INTEGER NOT NULL PRIMARY KEY,
                        timezone TEXT NOT NULL,
                        defaultRequestDurationMinutes INTEGER NOT NULL,
                        ownerCountsAsWorker INTEGER NOT NULL,
                        configured INTEGER NOT NULL,
                        needsSync INTEGER NOT NULL,
                        updatedAt TEXT NOT NULL
                    )
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS workspace_working_hours_cache (
                        weekday INTEGER NOT NULL PRIMARY KEY,
                        isWorking INTEGER NOT NULL,
                        startTime TEXT,
                        endTime TEXT,
                        breakStartTime TEXT,
                        breakEndTime TEXT
                    )
                    """.trimIndent()
                )
            }
        }
        /**
         * The start and end times are nullable text, so existing requests start with no schedule,
         * and plannedDurationMinutes starts at 0.
         */
        val MIGRATION_31_32 = object : Migration(31, 32) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(db, "repair_requests", "scheduledStartAt", "TEXT")
                addColumnIfMissing(db, "repair_requests", "scheduledEndAt", "TEXT")
                addColumnIfMissing(
                    db,
                    "repair_requests",
                    "plannedDurationMinutes",
                    "INTEGER NOT NULL DEFAULT 0"
                )
            }
        }
                /**
                 * Creates the payment and finance-document tables. In payment_records and
                 * client_documents, needsSync defaults to 1, so a row inserted without that value
                 * is queued for sync. Payments and documents cascade on delete from clients, and
                 * allocations and document links cascade from both of their parent tables.
                 */
                val MIGRATION_32_33 = object : Migration(32, 33) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS payment_records (
                        paymentId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        clientId INTEGER NOT NULL,
                        amount REAL NOT NULL,
                        paidAt TEXT NOT NULL,
                        method TEXT NOT NULL,
                        note TEXT NOT NULL,
                        createdBy TEXT NOT NULL,
                        source TEXT NOT NULL,
                        sourceKey TEXT,
                        createdAt TEXT NOT NULL,
                        serverId INTEGER NOT NULL DEFAULT 0,
                        needsSync INTEGER NOT NULL DEFAULT 1,
                        isDeleted INTEGER NOT NULL DEFAULT 0,
                        FOREIGN KEY(clientId) REFERENCES clients(clientId) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_payment_records_clientId ON payment_records(clientId)")
                // sourceKey is nullable, and SQLite lets a UNIQUE index hold any number of NULLs.
                // Payments without a key therefore never clash, while keyed payments stay unique.
                // MIGRATION_34_35 relies on this, using INSERT OR IGNORE so the same legacy
                // payment is not created twice.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_payment_records_sourceKey ON payment_records(sourceKey)")
                // The composite primary key allows one allocation row per payment and request
                // pair. A payment can still be spread over several requests, and a request can be
                // paid by several payments.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS payment_allocations (
                        paymentId INTEGER NOT NULL,
                        requestId INTEGER NOT NULL,
                        amount REAL NOT NULL,
                        PRIMARY KEY(paymentId, requestId),
                        FOREIGN KEY(paymentId) REFERENCES payment_records(paymentId) ON UPDATE NO ACTION ON DELETE CASCADE,
                        FOREIGN KEY(requestId) REFERENCES repair_requests(requestId) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_payment_allocations_requestId ON payment_allocations(requestId)")
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS client_documents (
                        documentId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        clientId INTEGER NOT NULL,
                        documentType TEXT NOT NULL,
                        sequenceNumber INTEGER NOT NULL,
                        documentNumber TEXT NOT NULL,
                        issueDate TEXT NOT NULL,
                        status TEXT NOT NULL,
                        totalAmount REAL NOT NULL,
                        snapshotJson TEXT NOT NULL,
                        fileName TEXT NOT NULL,
                        createdAt TEXT NOT NULL,
                        createdBy TEXT NOT NULL,
                        serverId INTEGER NOT NULL DEFAULT 0,
                        needsSync INTEGER NOT NULL DEFAULT 1,
                        isDeleted INTEGER NOT NULL DEFAULT 0,
                        FOREIGN KEY(clientId) REFERENCES clients(clientId) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_client_documents_clientId ON client_documents(clientId)")
                // Document numbering is unique per type: two documents of the same documentType
                // cannot share a sequenceNumber, and an insert that reuses one fails.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_client_documents_documentType_sequenceNumber ON client_documents(documentType, sequenceNumber)")
                // Links documents to requests. The composite key stops the same document and
                // request pair from being linked twice.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS client_document_requests (
                        documentId INTEGER NOT NULL,
                        requestId INTEGER NOT NULL,
                        PRIMARY KEY(documentId, requestId),
                        FOREIGN KEY(documentId) REFERENCES client_documents(documentId) ON UPDATE NO ACTION ON DELETE CASCADE,
                        FOREIGN KEY(requestId) REFERENCES repair_requests(requestId) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_client_document_requests_requestId ON client_document_requests(requestId)")
            }
        }

        /**
         * Creates the notification inbox. No column has a default, so inserts must supply every
         * NOT NULL column. serverId is nullable, and with the unique index on it, any number of
         * rows can lack a serverId while each server id appears at most once.
         */
        val MIGRATION_33_34 = object : Migration(33, 34) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS user_notifications_inbox (
                        localId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        userKey TEXT NOT NULL,
                        serverId INTEGER,
                        eventType TEXT NOT NULL,
                        title TEXT NOT NULL,
                        body TEXT NOT NULL,
                        objectType TEXT NOT NULL,
                        objectId TEXT NOT NULL,
                        objectLabel TEXT NOT NULL,
                        localRequestId INTEGER,
                        createdAt TEXT NOT NULL,
                        isRead INTEGER NOT NULL,
                        source TEXT NOT NULL,
                        pendingAction TEXT NOT NULL
                    )
                    """.trimIndent()
                )
                // The column order userKey, isRead, createdAt lets SQLite use this index for
                // queries that filter by user and read flag and then order or range on createdAt.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_user_notifications_inbox_userKey_isRead_createdAt ON user_notifications_inbox(userKey, isRead, createdAt)")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_user_notifications_inbox_serverId ON user_notifications_inbox(serverId)")
            }
        }

        /**
         * Converts old prepayment and completion data into payment_records and
         * payment_allocations. The four statements must run in this order: prepayment payments,
         * their allocations, completed-request payments, then their allocations. This order lets
         * the completed-request amount subtract what is already allocated. Each payment gets a
         * sourceKey made of its kind plus the requestId, such as legacy_prepayment:42. The unique
         * index and INSERT OR IGNORE use that key to keep one payment of each kind per request,
         * and the allocation inserts join on it. New payments get serverId 0 and needsSync 1.
         */
        val MIGRATION_34_35 = object : Migration(34, 35) {
            // The first insert takes requests whose prepaymentAmount is above 0.009, so zero and
            // smaller amounts are skipped. NULLIF turns empty strings into NULL, so paidAt falls
            // back from prepaymentDate to createdAt to the current time. A blank method becomes
            // other, and a blank note gets a fixed text. NOT EXISTS skips requests that already
            // have an allocation from a non-deleted legacy_prepayment payment.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Старая предоплата из заявки переносится в платежи, если она ещё не разнесена.
                db.execSQL(
                    """
                    INSERT OR IGNORE INTO payment_records(
                        clientId, amount, paidAt, method, note, createdBy,
                        source, sourceKey, createdAt, serverId, needsSync, isDeleted
                    )
                    SELECT
                        r.clientId,
                        r.prepaymentAmount,
                        COALESCE(NULLIF(r.prepaymentDate, ''), NULLIF(r.createdAt, ''), datetime('now')),
                        CASE WHEN TRIM(r.prepaymentMethod) = '' THEN 'other' ELSE r.prepaymentMethod END,
                        CASE WHEN TRIM(r.prepaymentNote) = '' THEN 'Предоплата из заявки' ELSE r.prepaymentNote END,
                        'Система',
                        'legacy_prepayment',
                        'legacy_prepayment:' || r.requestId,
                        COALESCE(NULLIF(r.createdAt, ''), datetime('now')),
                        0, 1, 0
                    FROM repair_requests r
                    WHERE r.prepaymentAmount > 0.009
                      AND NOT EXISTS (
                          SELECT 1
                          FROM payment_allocations a
                          INNER JOIN payment_records p ON p.paymentId = a.paymentId
                          WHERE a.requestId = r.requestId
                            AND p.source = 'legacy_prepayment'
                            AND p.isDeleted = 0
                      )
                    """.trimIndent()
                )
                // Allocates each non-deleted legacy prepayment in full to its own request, matched
                // where sourceKey equals 'legacy_prepayment:' || requestId. OR IGNORE skips pairs
                // that already exist under the composite key, so running it again adds nothing.
                db.execSQL(
                    """
                    INSERT OR IGNORE INTO payment_allocations(paymentId, requestId, amount)
                    SELECT p.paymentId, r.requestId, p.amount
                    FROM repair_requests r
                    INNER JOIN payment_records p
                        ON p.sourceKey = 'legacy_prepayment:' || r.requestId
                    WHERE p.isDeleted = 0
                    """.trimIndent()
                )

                // Завершённые до обновления заявки считаем оплаченными:
                // неразнесённый остаток суммы записывается платежом.
                val chargeAmount = """
                    COALESCE(
                        r.actualCost,
                        CASE
                            WHEN LOWER(r.pricingMode) = 'hourly' AND r.hourlyAmount > 0
                                THEN r.hourlyAmount
                            ELSE MAX(r.estimatedCost - MAX(r.hailMatrixAppliedTotal, 0), 0)
                        END,
                        0
                    )
                """.trimIndent()
                // chargeAmount and allocatedAmount are SQL fragments pasted into the query below,
                // and they refer to the alias r. chargeAmount is actualCost when it is set.
                // Otherwise it is hourlyAmount for an hourly request with a positive amount.
                // Otherwise it is estimatedCost minus the matrix total (a negative total counts as
                // 0), floored at 0. allocatedAmount sums the allocations of non-deleted payments
                // and is 0 when there are none.
                val allocatedAmount = """
                    COALESCE((
                        SELECT SUM(a.amount)
                        FROM payment_allocations a
                        INNER JOIN payment_records p0 ON p0.paymentId = a.paymentId
                        WHERE a.requestId = r.requestId AND p0.isDeleted = 0
                    ), 0)
                """.trimIndent()
                // Example: a CLOSED fixed-price request with actualCost NULL, estimatedCost 10000
                // and hailMatrixAppliedTotal 3000 is charged 7000. With a 2000 legacy prepayment
                // already allocated, the new payment is ROUND(7000 − 2000, 2) = 5000. A remainder
                // of 0.009 or less, including an overpaid request, creates no payment. Deleted
                // requests are skipped. paidAt and createdAt fall back from completedAt to
                // workCompletedAt to createdAt to the current time.
                db.execSQL(
                    """
                    INSERT OR IGNORE INTO payment_records(
                        clientId, amount, paidAt, method, note, createdBy,
                        source, sourceKey, createdAt, serverId, needsSync, isDeleted
                    )
                    SELECT
                        r.clientId,
                        ROUND((${chargeAmount}) - (${allocatedAmount}), 2),
                        COALESCE(NULLIF(r.completedAt, ''), NULLIF(r.workCompletedAt, ''), NULLIF(r.createdAt, ''), datetime('now')),
                        'other',
                        'Оплата завершённой заявки до обновления',
                        'Система',
                        'legacy_completed',
                        'legacy_completed:' || r.requestId,
                        COALESCE(NULLIF(r.completedAt, ''), NULLIF(r.workCompletedAt, ''), NULLIF(r.createdAt, ''), datetime('now')),
                        0, 1, 0
                    FROM repair_requests r
                    WHERE r.status IN ('DONE', 'CLOSED')
                      AND r.isDeleted = 0
                      AND ((${chargeAmount}) - (${allocatedAmount})) > 0.009
                    """.trimIndent()
                )
                // Same allocation step for the completed-request payments, matched on the
                // legacy_completed key. The allocated amount equals the remainder computed above.
                db.execSQL(
                    """
                    INSERT OR IGNORE INTO payment_allocations(paymentId, requestId, amount)
                    SELECT p.paymentId, r.requestId, p.amount
                    FROM repair_requests r
                    INNER JOIN payment_records p
                        ON p.sourceKey = 'legacy_completed:' || r.requestId
                    WHERE p.isDeleted = 0
                    """.trimIndent()
                )
            }
        }

        /**
         * Adds service-type and estimate fields to requests, stage and work-item link fields to
         * photos, and three new tables. These ALTER TABLE calls do not go through
         * addColumnIfMissing, so this step expects none of the six columns to exist yet. A
         * duplicate column raises an error, which rolls back the upgrade.
         */
        val MIGRATION_35_36 = object : Migration(35, 36) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE repair_requests ADD COLUMN serviceTypeCode TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE repair_requests ADD COLUMN serviceTypeName TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE repair_requests ADD COLUMN estimateMethod TEXT NOT NULL DEFAULT 'manual'")
                db.execSQL("ALTER TABLE repair_requests ADD COLUMN workItemsVersion INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE damage_photos ADD COLUMN workItemClientUid TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE damage_photos ADD COLUMN photoStage TEXT NOT NULL DEFAULT 'general'")
                // Each work item belongs to one request and is deleted with it. Quantity and
                // prices are REAL, and the element id and name lists are stored as JSON text.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS request_work_items (
                        localWorkItemId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        requestId INTEGER NOT NULL,
                        clientUid TEXT NOT NULL,
                        serverWorkItemId INTEGER NOT NULL,
                        serviceCode TEXT NOT NULL,
                        serviceName TEXT NOT NULL,
                        scope TEXT NOT NULL,
                        elementIdsJson TEXT NOT NULL,
                        elementNamesJson TEXT NOT NULL,
                        description TEXT NOT NULL,
                        quantity REAL NOT NULL,
                        unit TEXT NOT NULL,
                        unitPrice REAL NOT NULL,
                        totalPrice REAL NOT NULL,
                        position INTEGER NOT NULL,
                        source TEXT NOT NULL,
                        FOREIGN KEY(requestId) REFERENCES repair_requests(requestId) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_request_work_items_requestId ON request_work_items(requestId)")
                // clientUid is unique across the whole table, not just within one request, so no
                // two work items can share a uid.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_request_work_items_clientUid ON request_work_items(clientUid)")
                // There is one state row per request: requestId is the primary key, and the row is
                // deleted when its request is.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS request_work_set_state (
                        requestId INTEGER NOT NULL,
                        serverVersion INTEGER NOT NULL,
                        needsSync INTEGER NOT NULL,
                        PRIMARY KEY(requestId),
                        FOREIGN KEY(requestId) REFERENCES repair_requests(requestId) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_request_work_set_state_requestId ON request_work_set_state(requestId)")
                // Catalog cache with one row per service code. The scope and element-group columns
                // hold JSON text, active is an INTEGER flag, and no foreign key ties this table to
                // any other.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS service_catalog_cache (
                        code TEXT NOT NULL,
                        catalogItemId INTEGER NOT NULL,
                        name TEXT NOT NULL,
                        groupCode TEXT NOT NULL,
                        groupName TEXT NOT NULL,
                        allowedScopesJson TEXT NOT NULL,
                        elementGroupsJson TEXT NOT NULL,
                        active INTEGER NOT NULL,
                        PRIMARY KEY(code)
                    )
                    """.trimIndent()
                )
            }
        }

        /**
         * Adds a direction code and name to each work item and fills them from the owning
         * request's serviceTypeCode and serviceTypeName, which MIGRATION_35_36 added.
         */
        val MIGRATION_36_37 = object : Migration(36, 37) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE request_work_items ADD COLUMN directionCode TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE request_work_items ADD COLUMN directionName TEXT NOT NULL DEFAULT ''")
                // Right after ADD COLUMN every row has both fields empty, so every row is updated.
                // In general, a row with either field blank gets both fields overwritten from its
                // request. If the request row is missing, the subquery gives NULL and COALESCE
                // stores an empty string instead.
                db.execSQL(
                    """
                    UPDATE request_work_items
                    SET directionCode = COALESCE((SELECT serviceTypeCode FROM repair_requests r WHERE r.requestId = request_work_items.requestId), ''),
                        directionName = COALESCE((SELECT serviceTypeName FROM repair_requests r WHERE r.requestId = request_work_items.requestId), '')
                    WHERE directionCode = '' OR directionName = ''
                    """.trimIndent()
                )
            }
        }

        /**
         * Deletes the rows of every table in the entities list through Room's clearAllTables,
         * including the tables that clearServerAccountCache leaves alone. Room refuses this call
         * on the main thread. getInstance may first have to build the database if that has not
         * happened yet.
         */
        fun clearLocalDataForSecurityLogout(context: Context) {
            getInstance(context).clearAllTables()
        }

        /**
         * Возвращает единственный экземпляр базы данных.
         * При первом вызове создаёт и открывает файл БД.
         * applicationContext используется для предотвращения утечки Activity.
         */
        fun getInstance(context: Context): AppDatabase {
            // Double-checked locking: the fast path returns an existing instance without locking.
            // The second check inside synchronized stops two threads that both saw null from
            // building two databases.
            return INSTANCE ?: synchronized(this) {
                // Room needs a migration for every step from the file's version up to 37. It finds
                // the path through these objects and runs them in ascending order when the
                // database is first opened, not at build(). No destructive fallback is configured,
                // so a file at a version with no path makes that open throw rather than wipe data.
                // The also block stores the instance while the lock is still held.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "pdr_database"
                ).addMigrations(
                    MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4,
                    MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8,
                    MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12,
                    MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16,
                    MIGRATION_16_17, MIGRATION_17_18,
                    MIGRATION_18_19,
                    MIGRATION_19_20,
                    MIGRATION_20_21,
                    MIGRATION_21_22,
                    MIGRATION_22_23,
                    MIGRATION_23_24,
                    MIGRATION_24_25,
                    MIGRATION_25_26,
                    MIGRATION_26_27,
                    MIGRATION_27_28,
                    MIGRATION_28_29,
                    MIGRATION_29_30,
                    MIGRATION_30_31,
                    MIGRATION_31_32,
                    MIGRATION_32_33,
                    MIGRATION_33_34,
                    MIGRATION_34_35,
                    MIGRATION_35_36,
                    MIGRATION_36_37,
                ).build()
                .also { INSTANCE = it }
            }
        }
    }
}
