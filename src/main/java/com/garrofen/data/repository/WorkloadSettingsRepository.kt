/*
 * Keeps workload settings (timezone, default request duration, owner-as-worker flag and one
 * schedule per weekday 1–7) in a local DAO cache and reconciles them with the server. Reads go
 * through getCachedOrDefaults, and every write goes through saveSnapshot, which always stores
 * seven ordered day rows. Local edits are stored with needsSync set before any network call. A
 * successful server reply then replaces the cache with needsSync cleared. Server pulls are skipped
 * while needsSync is set, so unsent edits are not overwritten, and syncWithServer and the local
 * save in saveAndSync share a mutex.
 */
package com.garrofen.data.repository

import android.content.Context
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.ApiWorkloadDay
import com.garrofen.data.api.ApiWorkloadSettings
import com.garrofen.data.api.UpdateWorkloadSettingsRequest
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.dao.WorkloadSettingsDao
import com.garrofen.data.entity.WorkloadSettingsCache
import com.garrofen.data.entity.WorkspaceWorkingHourCache
import com.garrofen.util.UserSession
import java.time.Instant
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class WorkloadSettingsRepository(private val dao: WorkloadSettingsDao) {

    // Keeps concurrent syncWithServer runs from interleaving.
    private val syncMutex = Mutex()

    /**
     * A partial cache, such as a settings row with only six day rows, counts as missing and yields
     * the defaults rather than a snapshot with gaps.
     */
    suspend fun getCachedOrDefaults(): WorkloadSettingsSnapshot {
        val cached = dao.getSettings()
        val days = dao.getDays()
        return if (cached != null && days.size == 7) {
            cached.toSnapshot(days)
        } else {
            defaultSnapshot()
        }
    }

    /**
     * Returns the cached or default snapshot without any network call in non-server mode or while
     * local edits are pending. On any failed call it returns that same snapshot, so callers always
     * get a usable value.
     */
    suspend fun refreshFromServer(api: ApiService, ctx: Context): WorkloadSettingsSnapshot {
        val current = getCachedOrDefaults()
        if (!UserSession.isServerMode(ctx) || current.needsSync) return current

        return when (val result = safeApiCall { api.getWorkloadSettings() }) {
            is ApiResult.Success -> result.data.settings.toSnapshot(needsSync = false).also { saveSnapshot(it) }
            else -> current
        }
    }

    suspend fun saveAndSync(
        snapshot: WorkloadSettingsSnapshot,
        api: ApiService,
        ctx: Context
    ): WorkloadSaveResult {
        // Marking needsSync here lets syncWithServer retry the push later if this call fails, and
        // stops refreshFromServer from replacing the edit meanwhile.
        val localSnapshot = snapshot.copy(configured = true, needsSync = true)
        // Stored before the request so the edit survives a crash or a failed call.
        syncMutex.withLock { saveSnapshot(localSnapshot) }

        if (!UserSession.isServerMode(ctx)) {
            return WorkloadSaveResult.SavedLocally(
                localSnapshot,
                "Режим работы сохранён на устройстве. Синхронизация выполнится после входа в аккаунт."
            )
        }

        // On success the server's reply, not the local copy, becomes the cache. Every failure
        // keeps the local snapshot and returns a message saying why it was not synced.
        return when (val result = safeApiCall { api.updateWorkloadSettings(localSnapshot.toRequest()) }) {
            is ApiResult.Success -> {
                val remoteSnapshot = result.data.settings.toSnapshot(needsSync = false)
                saveSnapshot(remoteSnapshot)
                WorkloadSaveResult.Synced(remoteSnapshot)
            }
            ApiResult.NoNetwork -> WorkloadSaveResult.SavedLocally(
                localSnapshot,
                "Режим работы сохранён на устройстве. Синхронизация выполнится после подключения к интернету."
            )
            is ApiResult.Error -> WorkloadSaveResult.SavedLocally(
                localSnapshot,
                "Режим работы сохранён на устройстве, но сервер не принял изменения: ${result.message}"
            )
        }
    }

    suspend fun syncWithServer(api: ApiService, ctx: Context) {
        if (!UserSession.isServerMode(ctx)) return
        syncMutex.withLock {
            var local = getCachedOrDefaults()

            // Only an ADMIN pushes pending edits. For any other role needsSync stays set, and the
            // check below then skips the pull as well.
            if (
                local.needsSync &&
                UserSession.getRole(ctx) == UserSession.Role.ADMIN
            ) {
                when (val result = safeApiCall { api.updateWorkloadSettings(local.toRequest()) }) {
                    is ApiResult.Success -> {
                        local = result.data.settings.toSnapshot(needsSync = false)
                        saveSnapshot(local)
                    }
                    is ApiResult.Error,
                    ApiResult.NoNetwork -> return
                }
            }

            // For example, a non-admin with unsent edits returns here, so the server copy never
            // overwrites the local one.
            if (local.needsSync) return
            when (val result = safeApiCall { api.getWorkloadSettings() }) {
                is ApiResult.Success -> saveSnapshot(result.data.settings.toSnapshot(needsSync = false))
                else -> Unit
            }
        }
    }

    /**
     * Fills any missing weekday from defaultDays and orders the days 1..7, so getCachedOrDefaults
     * always finds seven rows. If a weekday appears twice, its first entry wins.
     */
    private suspend fun saveSnapshot(snapshot: WorkloadSettingsSnapshot) {
        val orderedDays = (1..7).map { weekday ->
            snapshot.days.firstOrNull { it.weekday == weekday } ?: defaultDays().first { it.weekday == weekday }
        }
        dao.replaceSnapshot(
            settings = WorkloadSettingsCache(
                timezone = snapshot.timezone,
                defaultRequestDurationMinutes = snapshot.defaultRequestDurationMinutes,
                ownerCountsAsWorker = snapshot.ownerCountsAsWorker,
                configured = snapshot.configured,
                needsSync = snapshot.needsSync,
                updatedAt = Instant.now().toString()
            ),
            days = orderedDays.map { it.toEntity() }
        )
    }

    /**
     * Day rows are sorted by weekday regardless of the order the DAO returns them in.
     */
    private fun WorkloadSettingsCache.toSnapshot(days: List<WorkspaceWorkingHourCache>): WorkloadSettingsSnapshot =
        WorkloadSettingsSnapshot(
            timezone = timezone,
            defaultRequestDurationMinutes = defaultRequestDurationMinutes,
            ownerCountsAsWorker = ownerCountsAsWorker,
            configured = configured,
            needsSync = needsSync,
            days = days.sortedBy { it.weekday }.map { it.toDomain() }
        )

    /**
     * Weekdays absent from the response are built from the weekday number alone. Blank timezones
     * fall back to DEFAULT_TIMEZONE, and the duration is clamped, so 0 becomes 5 and 20000 becomes
     * 10080.
     */
    private fun ApiWorkloadSettings.toSnapshot(needsSync: Boolean): WorkloadSettingsSnapshot {
        val byWeekday = days.associateBy { it.weekday }
        val normalizedDays = (1..7).map { weekday ->
            (byWeekday[weekday] ?: ApiWorkloadDay(weekday)).toDomain()
        }
        // An unconfigured server record with no working day is replaced by the default week rather
        // than being cached as seven days off.
        val safeDays = if (!configured && normalizedDays.none { it.isWorking }) defaultDays() else normalizedDays
        return WorkloadSettingsSnapshot(
            timezone = timezone.ifBlank { DEFAULT_TIMEZONE },
            defaultRequestDurationMinutes = defaultRequestDurationMinutes.coerceIn(5, 10080),
            ownerCountsAsWorker = ownerCountsAsWorker,
            configured = configured,
            needsSync = needsSync,
            days = safeDays
        )
    }

    /**
     * The configured and needsSync flags are local and are not sent.
     */
    private fun WorkloadSettingsSnapshot.toRequest(): UpdateWorkloadSettingsRequest =
        UpdateWorkloadSettingsRequest(
            timezone = timezone,
            defaultRequestDurationMinutes = defaultRequestDurationMinutes,
            ownerCountsAsWorker = ownerCountsAsWorker,
            days = days.sortedBy { it.weekday }.map { it.toApi() }
        )

    private fun WorkloadDaySchedule.toApi(): ApiWorkloadDay =
        ApiWorkloadDay(weekday, isWorking, startTime, endTime, breakStartTime, breakEndTime)

    /**
     * Each time is cut to its first five characters, so "09:00:00" becomes "09:00". Null stays
     * null.
     */
    private fun ApiWorkloadDay.toDomain(): WorkloadDaySchedule =
        WorkloadDaySchedule(weekday, isWorking, startTime?.take(5), endTime?.take(5), breakStartTime?.take(5), breakEndTime?.take(5))

    private fun WorkspaceWorkingHourCache.toDomain(): WorkloadDaySchedule =
        WorkloadDaySchedule(weekday, isWorking, startTime, endTime, breakStartTime, breakEndTime)

    private fun WorkloadDaySchedule.toEntity(): WorkspaceWorkingHourCache =
        WorkspaceWorkingHourCache(weekday, isWorking, startTime, endTime, breakStartTime, breakEndTime)

    companion object {
        const val DEFAULT_TIMEZONE = "Europe/Moscow"
        const val DEFAULT_DURATION_MINUTES = 60

        fun defaultSnapshot(): WorkloadSettingsSnapshot = WorkloadSettingsSnapshot(
            timezone = DEFAULT_TIMEZONE,
            defaultRequestDurationMinutes = DEFAULT_DURATION_MINUTES,
            ownerCountsAsWorker = true,
            configured = false,
            needsSync = false,
            days = defaultDays()
        )

        // Weekdays 1–5 run 09:00–19:00, weekday 6 runs 10:00–16:00 and weekday 7 is off, with no
        // breaks on any day.
        fun defaultDays(): List<WorkloadDaySchedule> = listOf(
            WorkloadDaySchedule(1, true, "09:00", "19:00", null, null),
            WorkloadDaySchedule(2, true, "09:00", "19:00", null, null),
            WorkloadDaySchedule(3, true, "09:00", "19:00", null, null),
            WorkloadDaySchedule(4, true, "09:00", "19:00", null, null),
            WorkloadDaySchedule(5, true, "09:00", "19:00", null, null),
            WorkloadDaySchedule(6, true, "10:00", "16:00", null, null),
            WorkloadDaySchedule(7, false, null, null, null, null)
        )
    }
}
