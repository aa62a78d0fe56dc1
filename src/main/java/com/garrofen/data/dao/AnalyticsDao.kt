/*
 * Room data access for the expenses table and for read-only analytics over repair_requests, users
 * and daily_draft_snapshots. Expense rows carry needsSync and isDeleted flags: local edits set
 * them, the pending queries feed an upload step, and markExpenseSynced clears the dirty flag and
 * stores the server's id. Server data enters through replaceSyncedExpensesFromServer, which first
 * prunes clean rows the server no longer lists and then calls upsertExpensesFromServer, which
 * skips rows that still have local changes. Analytics methods take inclusive "yyyy-MM-dd" string
 * bounds, compare them as text, and treat a null employee phone as "no filter".
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.garrofen.data.entity.Expense
import com.garrofen.data.entity.RepairRequest
import kotlinx.coroutines.flow.Flow

@Dao
interface AnalyticsDao {

    /**
     * With REPLACE, an expense whose primary key already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertExpense(expense: Expense): Long

    @Update
    suspend fun updateExpense(expense: Expense)

    /**
     * Upsert expenses keyed by server id.
     */
    suspend fun upsertExpensesFromServer(expenses: List<Expense>) {
        for (expense in expenses) {
            // The matching key is the server's id, falling back to expenseId when serverId is 0;
            // e.g. serverId 0 with expenseId 42 is matched on, and stored as, serverId 42.
            val serverId = expense.serverId.takeIf { it != 0L } ?: expense.expenseId
            // Entries with both ids at 0 have no key to match on and are dropped.
            if (serverId == 0L) continue

            // The lookup uses the server id, not the local expenseId, so a server entry lands on
            // whichever local row already holds that id.
            val existing = getExpenseByServerId(serverId)
            if (existing != null) {
                // Never overwrite locally dirty or deleted rows with server data.
                if (existing.needsSync || existing.isDeleted) continue
                // Copies the server's fields onto the existing row, keeping its local expenseId,
                // and marks it clean and not deleted.
                updateExpense(
                    existing.copy(
                        serverId = serverId,
                        date = expense.date,
                        amount = expense.amount,
                        category = expense.category,
                        note = expense.note,
                        createdAt = expense.createdAt,
                        createdByName = expense.createdByName,
                        createdByPhone = expense.createdByPhone,
                        needsSync = false,
                        isDeleted = false
                    )
                )
            } else {
                // No local row holds this server id, so a new row is written with expenseId reset
                // to 0 instead of reusing the server-side id as the local key, and with both sync
                // flags cleared.
                insertOrReplaceExpense(
                    expense.copy(
                        expenseId = 0L,
                        serverId = serverId,
                        date = expense.date,
                        amount = expense.amount,
                        category = expense.category,
                        note = expense.note,
                        createdAt = expense.createdAt,
                        createdByName = expense.createdByName,
                        createdByPhone = expense.createdByPhone,
                        needsSync = false,
                        isDeleted = false
                    )
                )
            }
        }
    }

    /**
     * Soft-deleted rows are hidden, and the Flow emits again whenever the expenses table changes.
     */
    @Query("SELECT * FROM expenses WHERE isDeleted = 0 ORDER BY date DESC")
    fun getAllExpenses(): Flow<List<Expense>>

    /**
     * BETWEEN is inclusive at both ends and compares the date strings as text, so from and to must
     * use the same format as the stored date column for the range to mean calendar days.
     */
    @Query(
        "SELECT * FROM expenses WHERE date BETWEEN :from AND :to AND isDeleted = 0 " +
        "AND (:createdByPhone IS NULL OR createdByPhone = :createdByPhone) ORDER BY date DESC"
    )
    /**
     * A null createdByPhone makes the ":createdByPhone IS NULL" branch true, so expenses from
     * every creator are returned.
     */
    fun getExpensesInRange(from: String, to: String, createdByPhone: String? = null): Flow<List<Expense>>

    /**
     * Returns the first row with that server id, including soft-deleted or dirty ones, which lets
     * the upsert detect and skip them.
     */
    @Query("SELECT * FROM expenses WHERE serverId = :serverId LIMIT 1")
    suspend fun getExpenseByServerId(serverId: Long): Expense?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrReplaceExpense(expense: Expense): Long

    /**
     * Mirrors the server's expense list locally in one transaction, so the pruning and the upsert
     * commit together.
     */
    @Transaction
    suspend fun replaceSyncedExpensesFromServer(expenses: List<Expense>) {
        // Uses the same key rule as the upsert: serverId, or expenseId when serverId is 0. Zero
        // keys are dropped and duplicates are collapsed.
        val serverIds = expenses
            .mapNotNull { expense ->
                val serverId = expense.serverId.takeIf { it != 0L } ?: expense.expenseId
                serverId.takeIf { it != 0L }
            }
            .distinct()

        // An empty key list means the server holds nothing, so every clean, non-deleted row with a
        // serverId is removed. This includes a list whose entries all had both ids at 0.
        if (serverIds.isEmpty()) {
            hardDeleteAllSyncedServerExpenses()
        } else {
            // Otherwise rows are pruned one at a time. E.g. keep = {5, 7} with clean local rows
            // for serverIds 5 and 6 deletes the row for 6 and leaves 5 for the upsert to update; 7
            // is inserted afterwards. Rows with pending changes or a soft delete are never pruned.
            val keep = serverIds.toHashSet()
            getAllExpensesWithDeletedOnce()
                .filter { it.serverId != 0L && !it.needsSync && !it.isDeleted && it.serverId !in keep }
                .forEach { hardDeleteExpense(it.expenseId) }
        }

        // Runs after pruning, so rows the server still lists are updated and new ones are
        // inserted.
        upsertExpensesFromServer(expenses)
    }

    /**
     * Soft delete: the row stays, with needsSync set, so getPendingDeletedExpenses can report it
     * to the server.
     */
    @Query("UPDATE expenses SET isDeleted = 1, needsSync = 1 WHERE expenseId = :expenseId")
    suspend fun markExpenseDeleted(expenseId: Long)

    /**
     * Called after a successful upload. It stores the server's id and clears the dirty flag, so
     * the row leaves the pending lists.
     */
    @Query("UPDATE expenses SET needsSync = 0, serverId = :serverId WHERE expenseId = :expenseId")
    suspend fun markExpenseSynced(expenseId: Long, serverId: Long)

    /**
     * New expenses to upload: dirty, not deleted, and with no server id yet.
     */
    @Query("SELECT * FROM expenses WHERE needsSync = 1 AND serverId IS NULL AND isDeleted = 0")
    suspend fun getPendingExpenses(): List<Expense>

    /**
     * Deletions to send: only rows that reached the server, meaning serverId is set, are returned
     * here.
     */
    @Query("SELECT * FROM expenses WHERE needsSync = 1 AND isDeleted = 1 AND serverId IS NOT NULL")
    suspend fun getPendingDeletedExpenses(): List<Expense>

    /**
     * Flags an edited row for upload again without touching isDeleted.
     */
    @Query("UPDATE expenses SET needsSync = 1 WHERE expenseId = :expenseId")
    suspend fun markExpenseNeedsSync(expenseId: Long)

    @Query("DELETE FROM expenses WHERE expenseId = :expenseId")
    suspend fun hardDeleteExpense(expenseId: Long)

    /**
     * Removes every clean, non-deleted row that has a server id, leaving pending and soft-deleted
     * rows in place.
     */
    @Query("DELETE FROM expenses WHERE serverId IS NOT NULL AND needsSync = 0 AND isDeleted = 0")
    suspend fun hardDeleteAllSyncedServerExpenses()

    /**
     * Same as hardDeleteAllSyncedServerExpenses, but keeps rows whose serverId is in the given
     * list.
     */
    @Query("DELETE FROM expenses WHERE serverId IS NOT NULL AND needsSync = 0 AND isDeleted = 0 AND serverId NOT IN (:serverIds)")
    suspend fun hardDeleteSyncedServerExpensesNotIn(serverIds: List<Long>)

    @Query(
        "DELETE FROM expenses WHERE serverId IS NULL " +
            "AND needsSync = 0 AND isDeleted = 1"
    )
    /**
     * Removes soft-deleted rows that have neither a server id nor a pending sync flag.
     */
    suspend fun clearLocalDeletedExpensesWithoutServerId()

    /**
     * Counts the same rows that getPendingExpenses returns.
     */
    @Query("SELECT COUNT(*) FROM expenses WHERE needsSync = 1 AND serverId IS NULL AND isDeleted = 0")
    suspend fun getPendingExpensesCount(): Int

    @Query("SELECT * FROM expenses WHERE isDeleted = 0 ORDER BY date DESC")
    suspend fun getAllExpensesOnce(): List<Expense>

    /**
     * Unlike getAllExpensesOnce, this includes soft-deleted rows, which the pruning step reads so
     * that it can recognise and keep them.
     */
    @Query("SELECT * FROM expenses")
    suspend fun getAllExpensesWithDeletedOnce(): List<Expense>

    /** Suma wydatków w danym zakresie (isDeleted = 0) */
    @Query(
        "SELECT SUM(amount) FROM expenses WHERE date BETWEEN :from AND :to AND isDeleted = 0 " +
        "AND (:createdByPhone IS NULL OR createdByPhone = :createdByPhone)"
    )
    /**
     * SUM over no matching rows gives NULL, so the Flow emits null rather than 0 for an empty
     * range.
     */
    fun getTotalExpenses(from: String, to: String, createdByPhone: String? = null): Flow<Double?>

    /**
     * Suma przychodów ze zleceń DONE w danym zakresie dat.
     * Wchodzi na podstawie actualDateStr (ISO: "yyyy-MM-dd") wewnątrz
     * zakresu "yyyy-MM-dd".."yyyy-MM-dd".
     * Uwaga: porównanie tekstowe ISO jest poprawne dla zakresów kalendarzowych.
     */
    @Query(
        "SELECT SUM(estimatedPrice) FROM repair_requests " +
        "WHERE status = 'DONE' AND actualDateStr BETWEEN :from AND :to " +
        "AND (:assignedTo IS NULL OR assignedToPhone = :assignedTo)"
    )
    /**
     * Follows the same null-for-empty rule as getTotalExpenses, and SUM ignores rows with a NULL
     * estimatedPrice. There is no isPlanned filter, so any DONE row in range counts.
     */
    fun getTotalRevenue(from: String, to: String, assignedTo: String? = null): Flow<Double?>

    /** Liczba zleceń DONE w zakresie dat (bazuj na actualDateStr) */
    @Query(
        "SELECT COUNT(*) FROM repair_requests " +
        "WHERE status = 'DONE' AND actualDateStr BETWEEN :from AND :to " +
        "AND (:assignedTo IS NULL OR assignedToPhone = :assignedTo)"
    )
    /**
     * Counts DONE rows in range without an isPlanned filter, whereas the payment, source and
     * per-day queries require isPlanned = 0.
     */
    fun getDoneCount(from: String, to: String, assignedTo: String? = null): Flow<Int>

    /** Liczba planowanych szkiców (isPlanned = 1) utworzonych w danym zakresie */
    @Query(
        "SELECT COUNT(*) FROM repair_requests " +
        "WHERE isPlanned = 1 " +
        "AND date(createdAt / 1000, 'unixepoch') BETWEEN :from AND :to " +
        "AND (:assignedTo IS NULL OR assignedToPhone = :assignedTo)"
    )
    /**
     * createdAt is read as milliseconds. Dividing by 1000 gives epoch seconds, which date(...,
     * 'unixepoch') turns into a UTC "yyyy-MM-dd" day; e.g. 90061000 ms becomes 90061 s, the second
     * UTC day after the epoch. No status filter applies.
     */
    fun getDraftsCreatedCount(from: String, to: String, assignedTo: String? = null): Flow<Int>

    /**
     * Liczba szkiców które ZOSTAŁY przekształcone w zlecenia w danym zakresie.
     */
    @Query(
        "SELECT COALESCE(SUM(converted), 0) FROM daily_draft_snapshots " +
        "WHERE employeeId IN (SELECT DISTINCT assignedToPhone FROM repair_requests WHERE assignedToPhone IS NOT NULL) " +
        "AND date BETWEEN :from AND :to " +
        "AND (:assignedTo IS NULL OR employeeId = :assignedTo)"
    )
    /**
     * Sums the converted column only for employeeIds that appear as an assignedToPhone in
     * repair_requests. COALESCE turns the empty-sum NULL into 0, so the Flow<Int> always has a
     * value.
     */
    fun getDraftsConvertedCount(from: String, to: String, assignedTo: String? = null): Flow<Int>

    /**
     * Liczba szkiców, które nadal są aktywnymi szkicami.
     * Bazuje na lokalnych danych.
     */
    @Query(
        "SELECT COUNT(*) FROM repair_requests " +
        "WHERE isPlanned = 1 AND isConverted = 0 " +
        "AND (:assignedTo IS NULL OR assignedToPhone = :assignedTo)"
    )
    /**
     * Takes no date range and counts every draft not yet converted at the moment of the query.
     */
    fun getActiveDraftsCount(assignedTo: String? = null): Flow<Int>

    /** Platności: oczekujące (DONE, isPaid=0) i rozliczone (DONE, isPaid=1) w zakresie dat */
    @Query(
        "SELECT " +
        "COUNT(CASE WHEN isPaid=0 THEN 1 END) as unpaidCount, " +
        "COUNT(CASE WHEN isPaid=1 THEN 1 END) as paidCount, " +
        "SUM(CASE WHEN isPaid=0 THEN estimatedPrice END) as unpaidSum, " +
        "SUM(CASE WHEN isPaid=1 THEN estimatedPrice END) as paidSum " +
        "FROM repair_requests WHERE status='DONE' AND isPlanned=0 " +
        "AND actualDateStr BETWEEN :from AND :to " +
        "AND (:assignedTo IS NULL OR assignedToPhone = :assignedTo)"
    )
    /**
     * Returns one aggregate row. COUNT(CASE ... THEN 1 END) counts only matching rows because the
     * CASE yields NULL otherwise, while a SUM column stays NULL when no row of its kind exists;
     * e.g. three unpaid jobs and no paid ones give paidCount 0 and paidSum NULL.
     */
    fun getPaymentAnalytics(from: String, to: String, assignedTo: String? = null): Flow<PaymentAnalytics?>

    /**
     * Dni robocze które miały ≥1 pracownika SZEREGOWEGO w danym zakresie.
     * LEFT JOIN users — pracownicy usunięci (brak w users) także liczą się jako dzień roboczy.
     * Managerowie (role = 'MANAGER') są wykluczeni.
     */
    @Query(
        "SELECT COUNT(DISTINCT rr.actualDateStr) FROM repair_requests rr " +
        "LEFT JOIN users u ON rr.assignedToPhone = u.phone " +
        "WHERE rr.status = 'DONE' AND rr.isPlanned = 0 " +
        "AND rr.actualDateStr BETWEEN :from AND :to " +
        "AND rr.assignedToPhone IS NOT NULL " +
        "AND (:assignedTo IS NULL OR rr.assignedToPhone = :assignedTo) " +
        "AND (u.role IS NULL OR u.role = 'EMPLOYEE')"
    )
    /**
     * Counts distinct days, so two employees finishing jobs on the same day add only one. Only
     * role NULL or 'EMPLOYEE' passes, so every other role is excluded, not just MANAGER; rows
     * without an assignee are skipped.
     */
    fun getWorkDaysCount(from: String, to: String, assignedTo: String? = null): Flow<Int>

    /** Liczba DONE per źródło w danym zakresie */
    @Query(
        "SELECT source, COUNT(*) as count FROM repair_requests " +
        "WHERE status = 'DONE' AND isPlanned = 0 AND actualDateStr BETWEEN :from AND :to " +
        "AND (:assignedTo IS NULL OR assignedToPhone = :assignedTo) " +
        "GROUP BY source"
    )
    /**
     * Returns one row per source value, and DONE jobs with a NULL source form their own group.
     */
    fun getSourceStats(from: String, to: String, assignedTo: String? = null): Flow<List<SourceStat>>

    /**
     * Przychody dzienne (per dzień) dla wykresu słupkowego.
     * Zwraca dzień + sumę + liczbę zleceń DONE w tym dniu.
     */
    @Query(
        "SELECT actualDateStr as scheduledDate, " +
        "SUM(estimatedPrice) as dayRevenue, COUNT(*) as dayCount " +
        "FROM repair_requests " +
        "WHERE status = 'DONE' AND isPlanned = 0 " +
        "AND actualDateStr BETWEEN :from AND :to " +
        "AND (:assignedTo IS NULL OR assignedToPhone = :assignedTo) " +
        "GROUP BY actualDateStr ORDER BY actualDateStr"
    )
    /**
     * actualDateStr is aliased as scheduledDate to match the DayRevenue field. Days without any
     * DONE job produce no row, so a chart gets gaps rather than zero bars.
     */
    fun getRevenueByDay(from: String, to: String, assignedTo: String? = null): Flow<List<DayRevenue>>

    /**
     * Statystyki per pracownik.
     * Managerowie są wykluczeni (role != 'MANAGER' gdy IS NOT NULL).
     */
    @Query(
        "SELECT u.phone as assignedToPhone, u.name as assignedToName, u.role as role, " +
        "(SELECT COUNT(*) FROM repair_requests WHERE assignedToPhone = u.phone AND status='DONE' AND isPlanned=0 AND actualDateStr BETWEEN :from AND :to) as totalJobs, " +
        "(SELECT SUM(estimatedPrice) FROM repair_requests WHERE assignedToPhone = u.phone AND status='DONE' AND isPlanned=0 AND actualDateStr BETWEEN :from AND :to) as totalRevenue, " +
        "(SELECT COUNT(*) FROM repair_requests WHERE assignedToPhone = u.phone AND isPlanned=1 AND date(createdAt/1000,'unixepoch') BETWEEN :from AND :to) as totalDraftsCreated, " +
        "(SELECT COUNT(DISTINCT actualDateStr) FROM repair_requests WHERE assignedToPhone = u.phone AND status='DONE' AND isPlanned=0 AND actualDateStr BETWEEN :from AND :to) as workDays " +
        "FROM users u WHERE u.role IS NULL OR u.role = 'EMPLOYEE' ORDER BY totalRevenue DESC NULLS LAST"
    )
    /**
     * Driven from users, so every EMPLOYEE or role-less user appears even with no jobs: totalJobs
     * is 0, totalRevenue is NULL and the row is sorted last. Assignees missing from users, who do
     * count in getWorkDaysCount, do not appear here. Each column is a correlated subquery per
     * user.
     */
    fun getEmployeeStats(from: String, to: String): Flow<List<EmployeeStat>>

    /** Wszystkie zakończone zlecenia (isPlanned = 0) w zakresie dat */
    @Query(
        "SELECT * FROM repair_requests WHERE status = 'DONE' AND isPlanned = 0 " +
        "AND (actualDateStr BETWEEN :from AND :to OR scheduledDateStr BETWEEN :from AND :to) " +
        "ORDER BY actualDateStr ASC, scheduledDateStr ASC"
    )
    /**
     * A job is included if either its actual or its scheduled date falls in range, so a job
     * finished outside the range but scheduled inside it still appears.
     */
    fun getDoneRequestsInRange(from: String, to: String): Flow<List<RepairRequest>>

    /** Zlecenia DONE w zakresie dat oraz wszystkie szkice (isPlanned = 1) */
    @Query(
        "SELECT * FROM repair_requests " +
        "WHERE (status = 'DONE' AND isPlanned = 0 AND (actualDateStr BETWEEN :from AND :to OR scheduledDateStr BETWEEN :from AND :to)) " +
        "OR isPlanned = 1 " +
        "ORDER BY isPlanned ASC, actualDateStr ASC, scheduledDateStr ASC"
    )
    /**
     * Drafts are included regardless of their dates. Ordering by isPlanned puts completed jobs
     * first and drafts after them.
     */
    fun getAllRequestsInRange(from: String, to: String): Flow<List<RepairRequest>>
}
