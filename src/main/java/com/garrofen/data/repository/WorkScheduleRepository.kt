package com.garrofen.data.repository

import android.content.Context
import com.google.gson.Gson
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.WorkScheduleBulkRequest
import com.garrofen.data.api.WorkScheduleDayInput
import com.garrofen.data.dao.WorkScheduleDao
import com.garrofen.data.entity.WorkScheduleDay
import com.garrofen.util.UserSession
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class WorkScheduleRepository(private val dao: WorkScheduleDao) {

    private val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val gson = Gson()
    private val syncMutex = Mutex()

    fun getDaysInRange(from: String, to: String): Flow<List<WorkScheduleDay>> =
        dao.getDaysInRange(from, to).map { days -> days.filter { it.date != SETTINGS_DATE } }

    fun getAll(): Flow<List<WorkScheduleDay>> =
        dao.getAll().map { days -> days.filter { it.date != SETTINGS_DATE } }

    fun getBusyDates(): Flow<List<String>> = dao.getBusyDates()

    suspend fun upsert(day: WorkScheduleDay) {
        dao.upsert(day.copy(needsSync = true, isDeleted = false))
    }

    suspend fun delete(date: String) {
        dao.markDeleted(date)
    }

    suspend fun deleteAll() {
        dao.deleteAll()
    }

    suspend fun generateSchedule(
        pattern: String,
        startDate: LocalDate,
        nightShift: Boolean,
        isDayNightMode: Boolean = false,
        invertDayNight: Boolean = false,
        months: Int = 12
    ) {
        // Both ends are included. For example, 2023-01-01 with 12 months gives 366 rows, up to
        // 2024-01-01.
        val endDate = startDate.plusMonths(months.toLong())
        val days = mutableListOf<WorkScheduleDay>()

        if (pattern == "5x2") {
            var date = startDate
            var workDayIdx = 0  // число рабочих дней с начала периода
            while (!date.isAfter(endDate)) {
                val dow = date.dayOfWeek.value  // 1=Пн … 7=Вс
                val type = if (dow <= 5) {
                    if (isDayNightMode) {
                        // Only weekdays advance the index, so weekends do not shift the order: Mon
                        // day, Tue night … Fri day, next Mon night. invertDayNight swaps the two.
                        val isDay = (workDayIdx % 2 == 0) != invertDayNight
                        if (isDay) "work" else "night"
                    } else if (nightShift) "night" else "work_default"
                } else "off"
                if (dow <= 5) workDayIdx++
                days.add(WorkScheduleDay(date.format(fmt), type, needsSync = true))
                date = date.plusDays(1)
            }
        } else {
            // Any pattern not listed falls back to two days on and two days off.
            val (workDays, offDays) = when (pattern) {
                "3x3" -> 3 to 3
                "2x1" -> 2 to 1
                "1x1" -> 1 to 1
                else  -> 2 to 2 // 2x2
            }
            val cycleLen = workDays + offDays
            var date = startDate
            var cycleDay = 0
            var dayShiftIdx = 0  // счётчик только рабочих дней
            while (!date.isAfter(endDate)) {
                val type = if (cycleDay < workDays) {
                    if (isDayNightMode) {
                        // Only work days advance the index. With 2x2 this gives day, night, off,
                        // off, day, night.
                        val isDay = (dayShiftIdx % 2 == 0) != invertDayNight
                        if (isDay) "work" else "night"
                    } else if (nightShift) "night" else "work_default"
                } else "off"
                if (cycleDay < workDays) dayShiftIdx++
                days.add(WorkScheduleDay(date.format(fmt), type, needsSync = true))
                date = date.plusDays(1)
                cycleDay = (cycleDay + 1) % cycleLen
            }
        }

        // The range is cleared before the new rows are written, so earlier entries there do not
        // remain.
        dao.deleteRange(startDate.format(fmt), endDate.format(fmt))
        dao.upsertAll(days)
    }

    /**
     * This reserved date marks the row that holds the UI settings as JSON in its note.
     * getDaysInRange and getAll filter it out.
     */
    companion object { private const val SETTINGS_DATE = "1900-01-01" }


    suspend fun saveUiSettings(s: WorkScheduleUiSettings) {
        val json = gson.toJson(s)
        dao.upsert(WorkScheduleDay(date = SETTINGS_DATE, dayType = "custom", note = json, needsSync = true, isDeleted = false))
    }

    suspend fun getUiSettingsOnce(): WorkScheduleUiSettings? {
        val day = dao.getByDateOnce(SETTINGS_DATE) ?: return null
        val json = day.note?.takeIf { it.isNotBlank() } ?: return null
        // Returns null when the row is missing, its note is blank, or the JSON does not parse.
        return runCatching { gson.fromJson(json, WorkScheduleUiSettings::class.java) }.getOrNull()
    }

    suspend fun syncWithServer(api: ApiService, ctx: Context) {
        if (!UserSession.isServerMode(ctx)) return
        // A sync that starts while another runs waits for it, so changes made meanwhile are sent too.
        syncMutex.withLock {
            // 1. Удаляем на сервере то что удалено локально
            dao.getPendingDeleted().forEach { parent ->
                runCatching {
                    val resp = api.deleteWorkScheduleDay(parent.date)
                    // A 404 means the server has no such day, so the local tombstone is dropped
                    // just as on success. Other failures keep it for the next run.
                    if (resp.isSuccessful || resp.code() == 404) dao.hardDelete(parent.date)
                }
            }
            // 2. Отправляем несинхронизированные изменения
            val pending = dao.getPendingSync()
            if (pending.isNotEmpty()) {
                runCatching {
                    val body = WorkScheduleBulkRequest(
                        pending.map { WorkScheduleDayInput(it.date, it.dayType, it.note) }
                    )
                    val resp = api.putWorkScheduleBulk(body)
                    // Rows are marked synced only when the whole batch is accepted. After a
                    // failure or an exception they stay pending and are sent again next time, as
                    // does a row changed while the batch was sent.
                    if (resp.isSuccessful) pending.forEach { dao.markSyncedIfUnchanged(it) }
                }
            }
            // 3. Тянем данные с сервера
            try {
                val resp = api.getWorkSchedule()
                // A failed response skips the merge and the pruning, so local data stays as it
                // was.
                if (!resp.isSuccessful) return
                val serverDays = resp.body()?.days ?: emptyList()
                val serverDateSet = serverDays.map { it.date }.toSet()
                // 4. Вставляем/обновляем полученные с сервера дни,
                //    но не трогаем дни с незавершёнными локальными изменениями
                val processingDates = dao.getPendingSync().map { it.date }.toSet() +
                        dao.getPendingDeleted().map { it.date }.toSet()
                // The pending lists are read again after steps 1 and 2. Only dates that are still
                // unsent are kept safe from server values.
                val toInsert = serverDays
                    .filter { it.date !in processingDates }
                    .map { WorkScheduleDay(it.date, it.dayType, it.note) }
                // A day changed after that read is left too: the write checks again in its transaction.
                if (toInsert.isNotEmpty()) dao.upsertAllExceptPending(toInsert)
                try {
                    // A synced local row that is missing from the server response is deleted here.
                    // Dates with pending local changes are kept.
                    dao.getSyncedOnly().forEach { parent ->
                        if (parent.date !in serverDateSet && parent.date !in processingDates) {
                            dao.hardDelete(parent.date)
                        }
                    }
                } catch (_: Throwable) {
                    // ошибка очистки не прерывает синхронизацию
                }
            } catch (_: Throwable) {
                // ошибки получения данных с сервера игнорируются
            }
        }
    }

    /**
     * Полное удаление графика локально и (если включён режим сервера) на сервере.
     * Настройки (UI) сохраняются.
     */
    suspend fun syncClearAll(api: ApiService, ctx: Context) {
        // 1. Запоминаем настройки, чтобы не потерять их при очистке
        val keepSettings = getUiSettingsOnce()
        // 2. Чистим на сервере (если включён режим «свой сервер»)
        val serverMode = UserSession.isServerMode(ctx)
        val serverCleared = serverMode &&
            runCatching { api.deleteWorkScheduleAll().isSuccessful }.getOrDefault(false)
        // 3. Очищаем все таблицы дней; если сервер не очищен, дни помечаются удалёнными,
        //    чтобы следующая синхронизация удалила их и на сервере
        if (!serverMode || serverCleared) {
            dao.deleteAll()
        } else {
            dao.markAllDeleted()
        }
        // 4. Восстанавливаем настройки
        if (keepSettings != null) saveUiSettings(keepSettings)
        if (!serverCleared) return
        // 5. Подтягиваем с сервера «чистое» состояние (пустой список дней)
        try {
            if (keepSettings != null) syncWithServer(api, ctx)
        } catch (_: Throwable) {
            // ошибка синхронизации игнорируется
        }
    }
}
