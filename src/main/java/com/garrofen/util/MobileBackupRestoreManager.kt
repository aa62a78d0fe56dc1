/*
 * Reads backup JSON, checks its schema field, then runs preview and restore through the same list
 * of Table descriptors in list order. For each table, load pairs the backup rows decoded by Gson
 * with the database's current rows, keyed by the table's key function. preview only counts new,
 * existing and changed rows; restore inserts rows whose key is missing and counts the rest as
 * skipped. Failures are collected per table or per row instead of stopping the run, and each
 * restore outcome is added to the front of a short log in shared preferences.
 */
package com.garrofen.util

import android.content.Context
import com.garrofen.PDRApplication
import com.garrofen.data.db.AppDatabase
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.data.entity.Expense
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestAdditionalService
import com.garrofen.data.entity.RequestCompletionDetail
import com.garrofen.data.entity.RequestHistoryEvent
import com.garrofen.data.entity.WorkScheduleDay
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Preview and restore of the pdr-mobile-backup-v2 JSON written by MobileBackupGenerator.
 * Restore is "skip-existing": rows whose key is already in the database are skipped, new rows are added.
 */
object MobileBackupRestoreManager {

    /**
     * changed counts rows whose key exists in the database but whose backup copy is not equal to
     * the stored one.
     */
    data class TableStats(val total: Int, val newItems: Int, val existing: Int, val changed: Int)

    data class BackupPreview(
        val ok: Boolean,
        val generatedAt: String?,
        val schema: String?,
        val totalRows: Int,
        val totalNew: Int,
        val totalExisting: Int,
        val totalChanged: Int,
        val tables: Map<String, TableStats>,
        val warnings: List<String>,
        val errors: List<String>
    )

    data class RestoreError(val table: String, val id: String, val message: String)

    /**
     * inserted and skipped hold only tables with at least one such row, since an entry is created
     * on its first increment.
     */
    data class RestoreResult(
        val ok: Boolean,
        val inserted: Map<String, Int>,
        val skipped: Map<String, Int>,
        val errors: List<RestoreError>,
        val mode: String = MODE
    )

    private const val SCHEMA = "pdr-mobile-backup-v2"
    private const val MODE = "skip-existing"
    private const val LOG_PREFS = "pdr_backup_restore_log"
    private val gson = Gson()

    /** One backup section: how rows are keyed, what is in the database, and how a new row is written. */
    private class Table<T>(
        val name: String,
        val type: Class<T>,
        val key: (T) -> String,
        val current: suspend (AppDatabase) -> List<T>,
        val insert: suspend (AppDatabase, T) -> Unit
    ) {
        // A missing section, or one that is not an array, gives no rows; each element is decoded
        // with Gson into the table's type.
        fun rows(root: JsonObject): List<T> {
            val array = root.get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
            return array.map { gson.fromJson(it, type) }
        }
        // Returns the backup rows paired with the current rows mapped by key; if the database has
        // duplicate keys, the last row wins in the map.
        suspend fun load(root: JsonObject, db: AppDatabase) = rows(root) to current(db).associateBy(key)
    }

    /**
     * Both preview and restore process the tables in this order. Most tables are keyed by their
     * id; workSchedule is keyed by date and requestCompletionDetails by request id.
     */
    private val tables: List<Table<*>> = listOf(
        Table("clients", Client::class.java, { it.clientId.toString() },
            { it.clientDao().getAllClientsOnce() }, { db, row -> db.clientDao().insertClient(row) }),
        Table("repairRequests", RepairRequest::class.java, { it.requestId.toString() },
            { it.repairRequestDao().getAllRequestsOnce() }, { db, row -> db.repairRequestDao().insertRequest(row) }),
        Table("damagePhotos", DamagePhoto::class.java, { it.photoId.toString() },
            { it.damagePhotoDao().getAllPhotosOnce() }, { db, row -> db.damagePhotoDao().insertPhoto(row) }),
        Table("requestHistory", RequestHistoryEvent::class.java, { it.eventId.toString() },
            { it.requestHistoryDao().getAllHistoryOnce() }, { db, row -> db.requestHistoryDao().insertEvent(row) }),
        Table("requestCompletionDetails", RequestCompletionDetail::class.java, { it.requestId.toString() },
            { it.requestCompletionDao().getAllDetailsOnce() }, { db, row -> db.requestCompletionDao().insertDetailForRestore(row) }),
        Table("requestAdditionalServices", RequestAdditionalService::class.java, { it.serviceId.toString() },
            { it.requestCompletionDao().getAllServicesOnce() }, { db, row -> db.requestCompletionDao().insertServiceForRestore(row) }),
        Table("workSchedule", WorkScheduleDay::class.java, { it.date },
            { it.workScheduleDao().getAllOnce() }, { db, row -> db.workScheduleDao().upsert(row) }),
        Table("expenses", Expense::class.java, { it.expenseId.toString() },
            { it.analyticsDao().getAllExpensesWithDeletedOnce() }, { db, row -> db.analyticsDao().insertExpense(row) })
    )

    /**
     * Throws IllegalArgumentException when the text is not a JSON object, or when its schema field
     * is missing or differs from SCHEMA. Malformed JSON fails in the parser before these checks.
     */
    private fun parse(json: String): JsonObject {
        val root = JsonParser.parseString(json).takeIf { it.isJsonObject }?.asJsonObject
            ?: throw IllegalArgumentException("Файл не является резервной копией")
        val schema = root.get("schema")?.takeIf { it.isJsonPrimitive }?.asString
        require(schema == SCHEMA) { "Неподдерживаемый формат: ${schema ?: "не указан"}" }
        return root
    }

    /**
     * A table that fails to load or decode adds an error and is left out of the stats, while the
     * other tables are still counted; ok is true only when there are no errors.
     */
    suspend fun preview(ctx: Context, db: AppDatabase, json: String): BackupPreview {
        val root = parse(json)
        val stats = LinkedHashMap<String, TableStats>()
        val errors = mutableListOf<String>()
        for (table in tables) {
            @Suppress("UNCHECKED_CAST") val t = table as Table<Any>
            runCatching {
                val (rows, current) = t.load(root, db)
                // Example: 10 backup rows, of which 7 have keys already in the database and 2 of
                // those differ, give TableStats(10, 3, 7, 2).
                val existing = rows.filter { t.key(it) in current }
                stats[t.name] = TableStats(rows.size, rows.size - existing.size, existing.size,
                    existing.count { current[t.key(it)] != it })
            }.onFailure { errors += "${t.name}: ${it.message ?: it.javaClass.simpleName}" }
        }
        // A workshopProfile section only adds a warning; no table reads it.
        val warnings = if (root.has("workshopProfile")) listOf("Реквизиты мастерской не восстанавливаются из копии") else emptyList()
        return BackupPreview(
            ok = errors.isEmpty(),
            generatedAt = root.get("generatedAt")?.takeIf { it.isJsonPrimitive }?.asString,
            schema = SCHEMA,
            totalRows = stats.values.sumOf { it.total },
            totalNew = stats.values.sumOf { it.newItems },
            totalExisting = stats.values.sumOf { it.existing },
            totalChanged = stats.values.sumOf { it.changed },
            tables = stats,
            warnings = warnings,
            errors = errors
        )
    }

    /**
     * Current rows are loaded once per table before inserting, so a key repeated inside the backup
     * is not treated as existing and each copy goes to insert.
     */
    suspend fun restore(ctx: Context, db: AppDatabase, json: String): RestoreResult {
        val root = parse(json)
        val inserted = LinkedHashMap<String, Int>()
        val skipped = LinkedHashMap<String, Int>()
        val errors = mutableListOf<RestoreError>()
        for (table in tables) {
            @Suppress("UNCHECKED_CAST") val t = table as Table<Any>
            // If a table cannot be loaded, one error with id "-" is recorded and the whole table
            // is skipped.
            val (rows, current) = runCatching { t.load(root, db) }.getOrElse {
                errors += RestoreError(t.name, "-", it.message ?: it.javaClass.simpleName); continue
            }
            for (row in rows) {
                val key = t.key(row)
                // A row whose key already exists is skipped even when its content differs.
                if (key in current) { skipped[t.name] = (skipped[t.name] ?: 0) + 1; continue }
                // A failure on one row is recorded with that row's key and does not stop the
                // remaining rows.
                runCatching { t.insert(db, row) }
                    .onSuccess { inserted[t.name] = (inserted[t.name] ?: 0) + 1 }
                    .onFailure { errors += RestoreError(t.name, key, it.message ?: it.javaClass.simpleName) }
            }
        }
        val result = RestoreResult(errors.isEmpty(), inserted, skipped, errors)
        // Every restore is logged, including restores that had errors.
        appendLog(ctx, result)
        return result
    }

    suspend fun previewBackupJson(ctx: Context, data: String, app: PDRApplication): BackupPreview =
        preview(ctx, app.database, data)

    suspend fun restoreFromBackupJson(ctx: Context, data: String, app: PDRApplication): RestoreResult =
        restore(ctx, app.database, data)

    /** Local restore history, newest first. */
    fun listSyncRestoreLogs(ctx: Context): Result<List<String>> = runCatching {
        // With no stored log the result is an empty list; stored text that cannot be parsed turns
        // into a failure Result.
        val raw = ctx.getSharedPreferences(LOG_PREFS, Context.MODE_PRIVATE).getString("logs", null) ?: return@runCatching emptyList()
        gson.fromJson<List<String>>(raw, object : TypeToken<List<String>>() {}.type)
    }

    private fun appendLog(ctx: Context, result: RestoreResult) {
        val entry = (if (result.ok) "✅ Готово" else "❌ Ошибка") + " · " +
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) +
            "\nДобавлено: ${result.inserted.values.sum()}\nПропущено как дубликаты: ${result.skipped.values.sum()}\nОшибок: ${result.errors.size}"
        // Keeps at most 20 entries: the new one plus the 19 newest older ones. An unreadable old
        // log is treated as empty and overwritten.
        val logs = listOf(entry) + listSyncRestoreLogs(ctx).getOrDefault(emptyList()).take(19)
        ctx.getSharedPreferences(LOG_PREFS, Context.MODE_PRIVATE).edit().putString("logs", gson.toJson(logs)).apply()
    }
}
