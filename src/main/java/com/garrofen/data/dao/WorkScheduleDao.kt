/*
 * Stores work-schedule days keyed by a date string, with soft deletion and a sync status.
 * markDeleted and markAllDeleted set PENDING themselves, and getPendingSync collects rows to
 * upload. After a send, markSyncedIfUnchanged marks a row SYNCED only if it still equals what was
 * sent. The download path goes through upsertAllExceptPending so server data never overwrites
 * unsent local changes. The Flow queries hide soft-deleted rows, and the one-shot reads include
 * them.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.garrofen.data.entity.WorkScheduleDay
import kotlinx.coroutines.flow.Flow

@Dao
interface WorkScheduleDao {
    @Query("SELECT * FROM work_schedule_day WHERE isDeleted = 0 ORDER BY date")
    fun getAll(): Flow<List<WorkScheduleDay>>

    /**
     * Dates are compared as text and BETWEEN is inclusive at both ends. This follows calendar
     * order only when dates are stored zero-padded and year first.
     */
    @Query("SELECT * FROM work_schedule_day WHERE date BETWEEN :from AND :to AND isDeleted = 0 ORDER BY date")
    fun getDaysInRange(from: String, to: String): Flow<List<WorkScheduleDay>>

    @Query("SELECT DISTINCT date FROM work_schedule_day WHERE isDeleted = 0 ORDER BY date")
    fun getBusyDates(): Flow<List<String>>

    /**
     * Unlike the Flow queries, this returns soft-deleted rows too, which the sync check relies on.
     */
    @Query("SELECT * FROM work_schedule_day WHERE date = :date LIMIT 1")
    suspend fun getByDateOnce(date: String): WorkScheduleDay?

    @Upsert
    suspend fun upsert(day: WorkScheduleDay)

    /**
     * Each day is inserted, or updated when its primary key already exists.
     */
    @Upsert
    suspend fun upsertAll(days: List<WorkScheduleDay>)

    /**
     * SQLite datetime('now') writes UTC as 'YYYY-MM-DD HH:MM:SS'. Setting PENDING queues the
     * deletion for upload.
     */
    @Query("UPDATE work_schedule_day SET isDeleted = 1, syncStatus = 'PENDING', updatedAt = datetime('now') WHERE date = :date")
    suspend fun markDeleted(date: String)

    /**
     * Removes the row outright, so no tombstone is left for the server to learn about.
     */
    @Query("DELETE FROM work_schedule_day WHERE date = :date")
    suspend fun hardDelete(date: String)

    /**
     * Returns both edited and soft-deleted rows, because deletions are PENDING too.
     */
    @Query("SELECT * FROM work_schedule_day WHERE syncStatus = 'PENDING' ORDER BY date")
    suspend fun getPendingSync(): List<WorkScheduleDay>

    @Query("SELECT * FROM work_schedule_day WHERE syncStatus = 'PENDING' AND isDeleted = 1 ORDER BY date")
    suspend fun getPendingDeleted(): List<WorkScheduleDay>

    /**
     * Unconditional; markSyncedIfUnchanged is the guarded form.
     */
    @Query("UPDATE work_schedule_day SET syncStatus = 'SYNCED' WHERE date = :date")
    suspend fun markSynced(date: String)

    /** Marks a sent day synced only if it is still what was sent; the check and the mark are one transaction. */
    @Transaction
    suspend fun markSyncedIfUnchanged(sent: WorkScheduleDay) {
        // The row is compared with ==. If it was edited or removed after the send, the check fails
        // and the row stays PENDING for the next run.
        if (getByDateOnce(sent.date) == sent) markSynced(sent.date)
    }

    /** Stores the server's days except those with unsent local changes, checked in the same transaction. */
    @Transaction
    suspend fun upsertAllExceptPending(days: List<WorkScheduleDay>) {
        // Reading pending dates inside the transaction stops an edit from landing between the
        // check and the write.
        val pending = getPendingSync().map { it.date }.toSet()
        // If the server sends days A and B and A has a pending local change, only B is written.
        upsertAll(days.filter { it.date !in pending })
    }

    @Query("SELECT * FROM work_schedule_day WHERE syncStatus = 'SYNCED' ORDER BY date")
    suspend fun getSyncedOnly(): List<WorkScheduleDay>

    /**
     * Removes rows in the inclusive range whatever their sync status, without leaving tombstones.
     */
    @Query("DELETE FROM work_schedule_day WHERE date BETWEEN :from AND :to")
    suspend fun deleteRange(from: String, to: String)

    /** Удаляет все дни локально. */
    @Query("DELETE FROM work_schedule_day")
    suspend fun deleteAll()

    /** Пометить все дни удалёнными для синхронизации на сервере. */
    @Query("UPDATE work_schedule_day SET isDeleted = 1, syncStatus = 'PENDING', updatedAt = datetime('now')")
    suspend fun markAllDeleted()

    /** Однократная выборка всех дней. */
    @Query("SELECT * FROM work_schedule_day ORDER BY date")
    suspend fun getAllOnce(): List<WorkScheduleDay>
}
