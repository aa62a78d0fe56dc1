/*
 * Plans repair requests against the workshop's weekly working schedule by splitting each request's
 * duration across working days, then reports per-day load, free time, whether a start time is
 * valid and which requests overlap. Settings come from settingsRepository.getCachedOrDefaults(),
 * and requests come from the DAO or from the caller. buildCapacityAwareAllocations turns active
 * requests into per-day RequestDayAllocation lists, which the public query methods filter, sum and
 * compare. Assigned requests are placed per worker in creation order against that worker's
 * already-booked minutes, while unassigned requests and conflict checks use the plain schedule
 * split. In server mode, loadDay and checkConflicts also call the API and merge its answer with
 * the local result, falling back to local data on error or no network.
 */
package com.garrofen.data.repository

import android.content.Context
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.ApiWorkloadRequestItem
import com.garrofen.data.api.WorkloadConflictRequest
import com.garrofen.data.api.WorkloadDayResponse
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.dao.RepairRequestDao
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.util.PhoneUtils
import com.garrofen.util.UserSession
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlin.math.roundToInt

/**
 * Stores only its two constructor dependencies and caches no result between calls. Each public
 * suspend method reads the settings snapshot anew, so answers always follow the latest cached
 * schedule.
 */
class WorkloadPlanningRepository(
    private val requestDao: RepairRequestDao,
    private val settingsRepository: WorkloadSettingsRepository
) {
    suspend fun getDefaultDurationMinutes(): Int {
        // The configured default is clamped to between 5 minutes and one week (7*24*60 = 10080
        // minutes). For example, a stored 0 yields 5 and a stored 20000 yields 10080.
        return settingsRepository.getCachedOrDefaults().defaultRequestDurationMinutes.coerceIn(5, 7 * 24 * 60)
    }

    /** Время начала вне рабочего графика нельзя планировать. */
    suspend fun planningStartError(date: String, startTime: String): String? {
        // An unparsable date or time returns null, meaning no schedule error, so malformed input
        // is not reported as a schedule problem here. Callers in this class treat any non-null
        // result as a refusal to plan.
        val parsedDate = parseDate(date) ?: return null
        val startMinute = timeToMinutes(startTime) ?: return null
        val cached = settingsRepository.getCachedOrDefaults()
        // The weekday lookup uses ISO numbering from DayOfWeek.value, Monday 1 to Sunday 7. A
        // weekday with no entry in settings is treated the same as a day off.
        val day = cached.days.firstOrNull { it.weekday == parsedDate.dayOfWeek.value }
        if (day == null || !day.isWorking) {
            return "Выбранная дата — выходной по графику мастерской. Выберите рабочий день."
        }
        val startMin = timeToMinutes(day.startTime)
        val endMin = timeToMinutes(day.endTime)
        // Unparsable hours, or a span whose end is at or before its start, count as an
        // unconfigured day rather than a day off.
        if (startMin == null || endMin == null || endMin <= startMin) {
            return "Для выбранного дня не настроено рабочее время мастерской."
        }
        // The range is half-open. For a 09:00–18:00 day, 17:59 is accepted but 18:00 is rejected,
        // because no working minute follows it.
        if (startMinute !in startMin until endMin) {
            return "Время начала должно быть в пределах рабочего дня: ${minutesToTime(startMin)}–${minutesToTime(endMin)}."
        }
        return null
    }

    suspend fun plannedEndDisplayBySchedule(date: String, startTime: String, durationMinutes: Int): String {
        if (durationMinutes <= 0) return "—"
        // Any start rejected by planningStartError shows a dash, so no end time is ever displayed
        // for an invalid start.
        if (planningStartError(date, startTime) != null) return "—"
        val startDate = parseDate(date) ?: return "—"
        val cached = settingsRepository.getCachedOrDefaults()
        // Uses the plain schedule split, which ignores other bookings, so the end shown is where
        // the duration runs out in working time alone.
        val allocations = allocateDurationAcrossWorkingDays(startDate, startTime, durationMinutes, cached)
        val last = allocations.lastOrNull() ?: return "—"
        val timeStr = minutesToTime(last.endMinute)
        // Example: a 09:00–18:00 schedule every day, a start at 16:00 and 240 minutes give 120
        // minutes until 18:00 and 120 more from 09:00 the next day. The result is "11:00" followed
        // by that next day as zero-padded day.month; a same-day end shows only the time.
        return if (last.date == startDate) timeStr else "$timeStr, ${last.date.dayOfMonth.toString().padStart(2, '0')}.${last.date.monthValue.toString().padStart(2, '0')}"
    }

    suspend fun calculateCapacityPlan(
        date: String,
        startTime: String,
        durationMinutes: Int,
        assignedTo: String,
        excludeLocalRequestId: Long? = null
    ): PlanningCapacityPlan? {
        // Returns null for any blank argument, a non-positive duration or a start outside working
        // hours. Callers therefore cannot tell these cases apart from the result.
        if (date.isBlank() || startTime.isBlank() || durationMinutes <= 0 || assignedTo.isBlank()) return null
        if (planningStartError(date, startTime) != null) return null
        val startDate = parseDate(date) ?: return null
        val startMinute = timeToMinutes(startTime) ?: return null
        val cached = settingsRepository.getCachedOrDefaults()
        // Only the lower bound of 5 minutes is applied to the default here, unlike
        // getDefaultDurationMinutes, which also caps it at one week.
        val defaultDuration = cached.defaultRequestDurationMinutes.coerceAtLeast(5)
        // -1 stands for "exclude nothing", so the filter below keeps every request whose id
        // differs from -1.
        val exclude = excludeLocalRequestId ?: -1L
        val active = requestDao.getAllRequestsOnce().filter {
            it.requestId != exclude &&
                !it.isDeleted &&
                isPlanningStatus(it.status)
        }
        // Allocations are computed for every active request and only then narrowed to this worker,
        // so each worker's ordered split is built from that worker's complete list.
        val allocationsById = buildCapacityAwareAllocations(active, cached, defaultDuration)
        val workerRequests = active.filter {
            it.assignedTo.isNotBlank() && PhoneUtils.equalsPhone(it.assignedTo, assignedTo)
        }
        // Sums this worker's capacity-aware booked minutes per date. Only working dates are
        // counted, because allocations of requests planned on a day off have no capacity to take
        // from.
        val bookedByDate = mutableMapOf<LocalDate, Int>()
        for (request in workerRequests) {
            for (alloc in allocationsById[request.requestId].orEmpty()) {
                val allocDay = cached.days.firstOrNull { it.weekday == alloc.date.dayOfWeek.value }
                if (allocDay != null && allocDay.isWorking) {
                    bookedByDate[alloc.date] = (bookedByDate[alloc.date] ?: 0) + alloc.bookedMinutes
                }
            }
        }
        // Busy intervals come from the plain schedule split (allocationsForRequest), not from the
        // capacity-aware allocations. They are merged per date so continuousFreeMinutes can scan
        // them in order.
        val occupiedByDate = planningOccupiedIntervalsByDate(workerRequests, cached, defaultDuration)
        val capacity = mutableListOf<PlanningCapacityDay>()
        var remaining = durationMinutes
        var cursor = startDate
        var isFirstDay = true
        var attempts = 0
        var nextStartCapacity = 0
        var nextStartAccepted = 0
        // Walks forward one calendar day at a time for at most 370 days. Each working day
        // contributes the smaller of its unbooked minutes and the contiguous gap after the
        // effective start. If the window runs out first, remaining stays positive and the plan
        // reports that the duration does not fit.
        while (remaining > 0 && attempts < 370) {
            val day = cached.days.firstOrNull { it.weekday == cursor.dayOfWeek.value }
            if (day != null && day.isWorking) {
                val workStart = timeToMinutes(day.startTime)
                val workEnd = timeToMinutes(day.endTime)
                if (workStart != null && workEnd != null && workEnd > workStart) {
                    val dayCapacity = workEnd - workStart
                    val booked = bookedByDate[cursor] ?: 0
                    val usefulFree = (dayCapacity - booked.coerceAtLeast(0)).coerceAtLeast(0)
                    // Only the first day starts at the requested minute; every later day starts at
                    // opening time.
                    val effectiveStart = if (isFirstDay) maxOf(workStart, startMinute) else workStart
                    val occupied = occupiedByDate[cursor] ?: emptyList()
                    val contiguous = continuousFreeMinutes(effectiveStart, workEnd, occupied)
                    // Example: a 09:00–18:00 day (540 minutes) with 300 minutes booked, a start at
                    // 10:00 and an occupied interval 12:00–13:00 give usefulFree 240 and
                    // contiguous 120, so accepted is 120.
                    val accepted = minOf(usefulFree, contiguous)
                    if (isFirstDay) {
                        // nextStartCapacity records the first day's accepted minutes even when
                        // they are zero. nextStartAccepted stays 0 unless something is actually
                        // assigned on the first day.
                        nextStartCapacity = accepted
                    }
                    val assign = minOf(remaining, accepted)
                    if (assign > 0) {
                        capacity += PlanningCapacityDay(cursor.toString(), assign)
                        remaining -= assign
                        if (isFirstDay) nextStartAccepted = assign
                    }
                }
            }
            cursor = cursor.plusDays(1)
            attempts += 1
            isFirstDay = false
        }
        // The arguments are positional, so their order here alone decides which value lands in
        // which field of the plan.
        return PlanningCapacityPlan(
            date,
            assignedTo,
            durationMinutes,
            nextStartCapacity,
            nextStartAccepted,
            capacity,
            remaining == 0
        )
    }

    /** Даты, на которые приходятся записи исполнителя. */
    suspend fun planningOccupiedDates(
        requests: List<RepairRequest>,
        assignedPhone: String,
        excludeLocalRequestId: Long? = null
    ): Set<String> {
        val cached = settingsRepository.getCachedOrDefaults()
        val defaultDuration = cached.defaultRequestDurationMinutes.coerceAtLeast(5)
        val exclude = excludeLocalRequestId ?: -1L
        // A blank assignedPhone keeps requests of every worker and unassigned ones too. Otherwise
        // only requests whose assignee matches the phone through PhoneUtils.equalsPhone are kept.
        val active = requests.filter {
            it.requestId != exclude &&
                !it.isDeleted &&
                isPlanningStatus(it.status) &&
                (assignedPhone.isBlank() || (it.assignedTo.isNotBlank() && PhoneUtils.equalsPhone(it.assignedTo, assignedPhone)))
        }
        // Returns early when nothing matches, which skips the allocation pass.
        if (active.isEmpty()) return emptySet()
        // Allocation runs only over the caller's filtered list, so the capacity-aware split here
        // sees just those requests and not the whole database.
        val allocationsById = buildCapacityAwareAllocations(active, cached, defaultDuration)
        val result = mutableSetOf<String>()
        for (r in active) {
            // Every date touched by any allocation is collected as an ISO yyyy-MM-dd string. This
            // includes the single date of a request planned on a day off, which keeps its own
            // block.
            for (alloc in allocationsById[r.requestId].orEmpty()) result.add(alloc.date.toString())
        }
        return result
    }

    /** Сколько уже забронировано в конкретный день. */
    suspend fun planningDayLoad(
        date: String,
        assignedPhone: String,
        excludeLocalRequestId: Long? = null
    ): PlanningDayLoad? {
        // Only an unparsable date returns null. A day off or a missing weekday gives capacity 0,
        // so free is 0 as well.
        val day = parseDate(date) ?: return null
        val cached = settingsRepository.getCachedOrDefaults()
        val schedule = cached.days.firstOrNull { it.weekday == day.dayOfWeek.value }
        val capacity = scheduleCapacityMinutes(schedule)
        val defaultDuration = cached.defaultRequestDurationMinutes.coerceAtLeast(5)
        val exclude = excludeLocalRequestId ?: -1L
        val active = requestDao.getAllRequestsOnce().filter {
            it.requestId != exclude &&
                !it.isDeleted &&
                isPlanningStatus(it.status) &&
                (assignedPhone.isBlank() || (it.assignedTo.isNotBlank() && PhoneUtils.equalsPhone(it.assignedTo, assignedPhone)))
        }
        val allocationsById = buildCapacityAwareAllocations(active, cached, defaultDuration)
        // Each allocation list advances one calendar day per step, so a request has at most one
        // allocation per date. firstOrNull therefore picks up its whole share of this day.
        val affecting = active.mapNotNull { request ->
            val alloc = allocationsById[request.requestId].orEmpty().firstOrNull { it.date == day }
            if (alloc != null) request.requestId to alloc else null
        }
        // Booked minutes may exceed capacity, for example when requests sit on a day off. Free
        // minutes are clamped at 0 rather than going negative.
        val booked = affecting.sumOf { it.second.bookedMinutes }
        val isWorking = schedule != null && schedule.isWorking
        return PlanningDayLoad(
            date = date,
            isWorkingDay = isWorking,
            capacityMinutes = capacity,
            bookedMinutes = booked,
            freeMinutes = (capacity - booked).coerceAtLeast(0),
            requestCount = affecting.map { it.first }.distinct().size
        )
    }

    /** Остаток дня + можно ли начать в выбранное время с учётом смежных занятых интервалов. */
    suspend fun planningAvailability(
        date: String,
        startTime: String?,
        assignedPhone: String,
        excludeLocalRequestId: Long? = null
    ): PlanningAvailabilityInfo? {
        // Returns null only for an unparsable date; every other case yields an info object, with
        // zeros on days off.
        val day = parseDate(date) ?: return null
        val cached = settingsRepository.getCachedOrDefaults()
        val schedule = cached.days.firstOrNull { it.weekday == day.dayOfWeek.value }
        val capacity = scheduleCapacityMinutes(schedule)
        val defaultDuration = cached.defaultRequestDurationMinutes.coerceAtLeast(5)
        val exclude = excludeLocalRequestId ?: -1L
        val active = requestDao.getAllRequestsOnce().filter {
            it.requestId != exclude &&
                !it.isDeleted &&
                isPlanningStatus(it.status) &&
                (assignedPhone.isBlank() || (it.assignedTo.isNotBlank() && PhoneUtils.equalsPhone(it.assignedTo, assignedPhone)))
        }
        val allocationsById = buildCapacityAwareAllocations(active, cached, defaultDuration)
        val affecting = active.mapNotNull { request ->
            val alloc = allocationsById[request.requestId].orEmpty().firstOrNull { it.date == day }
            if (alloc != null) request.requestId to alloc else null
        }
        val booked = affecting.sumOf { it.second.bookedMinutes }
        val free = (capacity - booked).coerceAtLeast(0)
        // A null, blank or unparsable start becomes null, meaning "anywhere in the day".
        // Availability then falls back to the day's free minutes.
        val requestedStart = startTime?.takeIf { it.isNotBlank() }?.let { timeToMinutes(it) }
        // Booked minutes can cover every worker when assignedPhone is blank. Occupied intervals,
        // however, are taken only from requests whose non-blank assignee matches assignedPhone.
        val occupied = planningOccupiedIntervalsByDate(active.filter {
            it.assignedTo.isNotBlank() && PhoneUtils.equalsPhone(it.assignedTo, assignedPhone)
        }, cached, defaultDuration)
        // canFit is 0 on days off, on unconfigured days and for a start outside working hours.
        // Otherwise it is the smaller of the day's free minutes and the gap up to the next
        // occupied interval. Example: 200 minutes free, a start at 14:00 and the next busy
        // interval at 15:30 give 90.
        val canFit = if (schedule != null && schedule.isWorking) {
            val ws = timeToMinutes(schedule.startTime)
            val we = timeToMinutes(schedule.endTime)
            if (ws == null || we == null || we <= ws) 0
            else if (requestedStart == null) free
            else if (requestedStart !in ws until we) 0
            else {
                val contiguous = continuousFreeMinutes(requestedStart, we, occupied[day] ?: emptyList())
                minOf(free, contiguous)
            }
        } else 0
        return PlanningAvailabilityInfo(
            date = date,
            isWorkingDay = schedule != null && schedule.isWorking,
            capacityMinutes = capacity,
            bookedMinutes = booked,
            freeDayMinutes = free,
            availableFromStartMinutes = canFit,
            requestCount = affecting.map { it.first }.distinct().size
        )
    }

    /**
     * Builds each working date's busy intervals from the plain schedule split of the given
     * requests. Each interval is clipped to working hours and then merged. Allocations on
     * non-working or unconfigured days, and spans that become empty after clipping, are dropped.
     */
    private fun planningOccupiedIntervalsByDate(
        requests: List<RepairRequest>,
        settings: WorkloadSettingsSnapshot,
        defaultDuration: Int
    ): Map<LocalDate, List<Pair<Int, Int>>> {
        val byDate = mutableMapOf<LocalDate, MutableList<Pair<Int, Int>>>()
        for (r in requests) {
            for (alloc in allocationsForRequest(r, settings, defaultDuration)) {
                val day = settings.days.firstOrNull { it.weekday == alloc.date.dayOfWeek.value }
                if (day == null || !day.isWorking) continue
                val ws = timeToMinutes(day.startTime) ?: continue
                val we = timeToMinutes(day.endTime) ?: continue
                val start = maxOf(ws, alloc.startMinute)
                val end = minOf(we, alloc.endMinute)
                if (end <= start) continue
                byDate.getOrPut(alloc.date) { mutableListOf() }.add(start to end)
            }
        }
        return byDate.mapValues { (_, intervals) -> mergePlanningIntervals(intervals) }
    }

    /**
     * Sorts intervals by start and merges overlaps. Touching intervals are merged too, because
     * only a start strictly after the current end opens a new interval. Example: (540,600),
     * (600,660), (700,720) become (540,660) and (700,720).
     */
    private fun mergePlanningIntervals(intervals: List<Pair<Int, Int>>): List<Pair<Int, Int>> {
        if (intervals.isEmpty()) return emptyList()
        val sorted = intervals.sortedBy { it.first }
        val out = mutableListOf<Pair<Int, Int>>()
        for (cur in sorted) {
            val last = out.lastOrNull()
            if (last == null || cur.first > last.second) out.add(cur)
            else out[out.lastIndex] = last.first to maxOf(last.second, cur.second)
        }
        return out
    }

    /**
     * Expects intervals sorted by start and not overlapping, as mergePlanningIntervals returns
     * them. Returns 0 when the start falls inside an interval, otherwise the gap to the first
     * interval starting at or after it, or else the rest of the working day. Example: with
     * (540,630) and (700,760), a start of 600 gives 0 and a start of 640 gives 60.
     */
    private fun continuousFreeMinutes(startMinute: Int, workEnd: Int, occupiedIntervals: List<Pair<Int, Int>>): Int {
        if (startMinute >= workEnd) return 0
        for ((s, e) in occupiedIntervals) {
            if (startMinute in s until e) return 0
            if (s >= startMinute) return (s - startMinute).coerceAtLeast(0)
        }
        return (workEnd - startMinute).coerceAtLeast(0)
    }

    /** Заявки, которые реально занимают указанный день (с учётом времени и перетекания). */
    suspend fun requestsOccupyingDate(
        date: String,
        requests: List<RepairRequest>,
        assignedPhone: String? = null
    ): List<RepairRequest> {
        // An unparsable date yields an empty list rather than an error.
        val day = parseDate(date) ?: return emptyList()
        val cached = settingsRepository.getCachedOrDefaults()
        val defaultDuration = cached.defaultRequestDurationMinutes.coerceAtLeast(5)
        val active = requests.filter { !it.isDeleted && isPlanningStatus(it.status) }
        // Allocation runs over all passed active requests, whatever assignedPhone is. The phone
        // filter below therefore does not change how any worker's time is split.
        val allocationsById = buildCapacityAwareAllocations(active, cached, defaultDuration)
        // With a phone given, requests of other workers are dropped, but unassigned ones are kept.
        // A null phone keeps every request.
        val affecting = active.mapNotNull { request ->
            if (assignedPhone != null &&
                request.assignedTo.isNotBlank() &&
                !PhoneUtils.equalsPhone(request.assignedTo, assignedPhone)
            ) return@mapNotNull null
            val alloc = allocationsById[request.requestId].orEmpty().firstOrNull { it.date == day } ?: return@mapNotNull null
            request to alloc.startMinute
        }
        // Ordered by the start minute on that date, with requestId breaking ties so equal starts
        // always come out in the same order.
        return affecting.sortedWith(compareBy({ it.second }, { it.first.requestId })).map { it.first }
    }

    /** % занятости по дням (только занятые даты). */
    suspend fun loadLocalMonthPercent(ctx: Context, monthStart: LocalDate): Map<String, Double> {
        val cached = settingsRepository.getCachedOrDefaults()
        val defaultDuration = cached.defaultRequestDurationMinutes.coerceAtLeast(5)
        // Any date within the month may be passed; it is normalized to the first day.
        val first = monthStart.withDayOfMonth(1)
        val last = first.plusMonths(1).minusDays(1)
        // The scanned range covers the month plus seven days before and seven days after it.
        val rangeStart = first.minusDays(7)
        val rangeEnd = last.plusDays(7)
        val bookedByDate = mutableMapOf<LocalDate, Int>()
        val active = requestDao.getAllRequestsOnce().filter { !it.isDeleted && isPlanningStatus(it.status) }
        val allocationsById = buildCapacityAwareAllocations(active, cached, defaultDuration)
        for (request in active) {
            for (alloc in allocationsById[request.requestId].orEmpty()) {
                // Only allocations inside the widened range are summed; the bounds are inclusive
                // on both ends.
                if (!alloc.date.isBefore(rangeStart) && !alloc.date.isAfter(rangeEnd)) {
                    bookedByDate[alloc.date] = (bookedByDate[alloc.date] ?: 0) + alloc.bookedMinutes
                }
            }
        }
        val result = mutableMapOf<String, Double>()
        var cursor = rangeStart
        while (!cursor.isAfter(rangeEnd)) {
            val booked = bookedByDate[cursor] ?: 0
            // A date gets an entry only if it has booked minutes and positive schedule capacity.
            // Bookings on a day off therefore do not appear, since that day's capacity is 0.
            if (booked > 0) {
                val schedule = cached.days.firstOrNull { it.weekday == cursor.dayOfWeek.value }
                val capacity = scheduleCapacityMinutes(schedule)
                if (capacity > 0) result[cursor.toString()] = percent(booked, capacity)
            }
            cursor = cursor.plusDays(1)
        }
        return result
    }

    suspend fun loadDay(api: ApiService, ctx: Context, date: String): WorkloadDaySnapshot {
        // The local snapshot is always built first. It is the answer outside server mode or on any
        // API failure, and it is merged into a successful server answer.
        val localDay = buildLocalDay(ctx, date)
        if (!UserSession.isServerMode(ctx)) return localDay
        // Any error or lack of network falls back to local data, so this call returns a snapshot
        // instead of throwing for these results.
        return when (val result = safeApiCall { api.getWorkloadDay(date) }) {
            is ApiResult.Success -> reconcileServerCapacityWithLocalPlanning(result.data.toDomain(), localDay)
            is ApiResult.Error, ApiResult.NoNetwork -> localDay
        }
    }

    suspend fun checkConflicts(
        api: ApiService,
        ctx: Context,
        date: String,
        startTime: String,
        durationMinutes: Int,
        assignedTo: String,
        excludeLocalRequestId: Long? = null
    ): List<PlanningConflictInfo> {
        // Returns overlaps with the proposed slot for the given worker. Blank arguments or a
        // non-positive duration give no conflicts at all.
        if (assignedTo.isBlank() || date.isBlank() || startTime.isBlank() || durationMinutes <= 0) return emptyList()
        val exclude = excludeLocalRequestId ?: -1L
        val localConflicts = localConflicts(date, startTime, durationMinutes, assignedTo, exclude)
        if (!UserSession.isServerMode(ctx)) return localConflicts
        // The excluded local request is translated to its server id. A missing or non-positive id
        // becomes 0.
        val serverRequestId = excludeLocalRequestId
            ?.let { requestDao.getServerIdByLocalId(it) }
            ?.takeIf { it > 0L }
            ?: 0L
        val result = safeApiCall {
            api.checkConflictsResult(
                WorkloadConflictRequest(
                assignedTo = assignedTo,
                scheduledDate = date,
                scheduledTimeSlot = startTime,
                plannedDurationMinutes = durationMinutes,
                excludeRequestId = serverRequestId
                )
            )
        }
        return when (result) {
            is ApiResult.Success -> {
                val settings = settingsRepository.getCachedOrDefaults()
                val zone = resolveZone(settings.timezone)
                val localRequests = requestDao.getAllRequestsOnce()
                val localNumbers = localConflicts.map { it.requestNumber }.filter { it > 0 }.toSet()
                // A server conflict is dropped when it refers to a request also stored locally,
                // matched by serverId or requestNumber, unless the local check reported that same
                // number. For requests known locally, the local overlap check then decides.
                val serverConflicts = result.data.conflicts.map { it.toConflict(zone) }
                    .filterNot { conflict ->
                        localRequests.any { local ->
                            (local.serverId > 0L && local.serverId == conflict.requestId) ||
                                (conflict.requestNumber > 0 && local.requestNumber == conflict.requestNumber)
                        } && conflict.requestNumber !in localNumbers
                    }
                (localConflicts + serverConflicts)
                    .distinctBy { if (it.requestNumber > 0) "number:${it.requestNumber}" else "id:${it.requestId}" }
            }
            is ApiResult.Error, ApiResult.NoNetwork -> localConflicts
        }
    }

    /**
     * Checks overlap using the plain schedule split for both the proposed slot and each existing
     * request, not the capacity-aware allocation.
     */
    private suspend fun localConflicts(
        date: String,
        startTime: String,
        durationMinutes: Int,
        assignedTo: String,
        excludeLocalRequestId: Long
    ): List<PlanningConflictInfo> {
        val cached = settingsRepository.getCachedOrDefaults()
        val defaultDuration = cached.defaultRequestDurationMinutes.coerceAtLeast(5)
        val startDate = parseDate(date) ?: return emptyList()
        val requestedAllocations = allocateDurationAcrossWorkingDays(
            startDate = startDate,
            startTime = startTime,
            durationMinutes = durationMinutes.coerceAtLeast(5),
            settings = cached
        )
        // The proposed split is empty only if the date fails to parse or no working day with valid
        // hours occurs within the 370-day window.
        if (requestedAllocations.isEmpty()) return emptyList()
        return requestDao.getAllRequestsOnce()
            .filter {
                it.requestId != excludeLocalRequestId &&
                    !it.isDeleted &&
                    isPlanningStatus(it.status) &&
                    PhoneUtils.equalsPhone(it.assignedTo, assignedTo)
            }
            .mapNotNull { request ->
                val existingAllocations = allocationsForRequest(request, cached, defaultDuration)
                // Overlap uses half-open spans on the same date, so an existing block ending at
                // 10:00 does not conflict with one starting at 10:00. The reported times belong to
                // the first overlapping existing block, not to the whole request.
                val firstOverlap = existingAllocations.firstOrNull { existing ->
                    requestedAllocations.any { requested ->
                        requested.date == existing.date &&
                            requested.startMinute < existing.endMinute &&
                            requested.endMinute > existing.startMinute
                    }
                } ?: return@mapNotNull null
                // The duration shown is the request's planned total, or the default when none is
                // set, not the overlapping block's length.
                val displayDuration = request.plannedDurationMinutes.takeIf { it > 0 } ?: defaultDuration
                PlanningConflictInfo(
                    requestId = request.requestId,
                    requestNumber = request.requestNumber,
                    carMake = request.vehicleDisplayName.ifBlank { request.carMake },
                    startTime = minutesToTime(firstOverlap.startMinute),
                    endTime = minutesToTime(firstOverlap.endMinute),
                    plannedDurationMinutes = displayDuration
                )
            }
    }

    private suspend fun buildLocalDay(ctx: Context, date: String): WorkloadDaySnapshot {
        val settings = settingsRepository.getCachedOrDefaults()
        // An unparsable date becomes today for the schedule and allocation lookups, while the
        // returned snapshot keeps the original string.
        val parsedDate = parseDate(date) ?: LocalDate.now()
        val daySettings = settings.days.firstOrNull { it.weekday == parsedDate.dayOfWeek.value }
        val availableMinutes = scheduleCapacityMinutes(daySettings)
        val defaultDuration = settings.defaultRequestDurationMinutes.coerceAtLeast(5)
        val ownerPhone = UserSession.getPhone(ctx).trim()
        val ownerName = UserSession.getName(ctx).ifBlank { ownerPhone.ifBlank { "Мастер" } }
        val role = UserSession.getRole(ctx)

        val workers = mutableListOf<LocalWorker>()
        // The signed-in user is listed as a worker when they are an employee, or when settings
        // count the owner as a worker.
        if (role == UserSession.Role.EMPLOYEE || settings.ownerCountsAsWorker) {
            workers += LocalWorker(
                id = UserSession.getServerId(ctx),
                phone = ownerPhone,
                name = ownerName
            )
        }
        // Admins also get each team member with a non-blank phone who is not already listed. These
        // members receive ids built from their list index.
        if (role == UserSession.Role.ADMIN) {
            UserSession.getTeamMembers(ctx).forEachIndexed { index, member ->
                if (member.phone.isBlank()) return@forEachIndexed
                if (workers.none { PhoneUtils.equalsPhone(it.phone, member.phone) }) {
                    workers += LocalWorker(
                        id = "local-team-$index",
                        phone = member.phone,
                        name = member.fullName.ifBlank { member.phone }
                    )
                }
            }
        }

        // Allocation covers all active requests of every worker, so each worker's split on this
        // date reflects their bookings on earlier days too.
        val active = requestDao.getAllRequestsOnce().filter { !it.isDeleted && isPlanningStatus(it.status) }
        val allocationsById = buildCapacityAwareAllocations(active, settings, defaultDuration)
        val activeForDate = active.mapNotNull { request ->
            val alloc = allocationsById[request.requestId].orEmpty().firstOrNull { it.date == parsedDate }
            if (alloc != null) AllocatedRequest(request, alloc) else null
        }

        // Rows are matched to workers by phone. Each row's booked minutes are only this date's
        // share of its request.
        val workerSnapshots = workers.map { worker ->
            val rows = activeForDate
                .filter { it.request.assignedTo.isNotBlank() && PhoneUtils.equalsPhone(it.request.assignedTo, worker.phone) }
                .map { it.request.toLocalWorkload(defaultDuration, it.allocation) }
            val booked = rows.sumOf { it.bookedMinutes }
            WorkloadWorkerSnapshot(
                userId = worker.id,
                name = worker.name,
                phone = worker.phone,
                availableMinutes = availableMinutes,
                bookedMinutes = booked,
                requestCount = rows.size,
                conflictCount = rows.conflictIds().size,
                percent = percent(booked, availableMinutes),
                isDayOff = availableMinutes == 0,
                isOverloaded = booked > availableMinutes,
                requests = rows
            )
        }

        // Unassigned covers requests with a blank assignee and also requests assigned to a phone
        // that matches none of the listed workers.
        val unassignedAllocations = activeForDate
            .filter { allocated -> workerSnapshots.none { it.requests.any { snapshot -> snapshot.requestId == allocated.request.requestId } } }
        val unassignedRows = unassignedAllocations.map { it.request.toLocalWorkload(defaultDuration, it.allocation) }
        val unassignedBooked = unassignedRows.sumOf { it.bookedMinutes }
        val unassigned = WorkloadUnassignedSnapshot(
            requestCount = unassignedRows.size,
            bookedMinutes = unassignedBooked,
            conflictCount = unassignedRows.conflictIds().size,
            requests = unassignedRows
        )

        // Workspace totals add up the workers and the unassigned group, so a request is counted
        // once, in whichever group holds it.
        val totalBooked = workerSnapshots.sumOf { it.bookedMinutes } + unassigned.bookedMinutes
        val conflictCount = workerSnapshots.sumOf { it.conflictCount } + unassigned.conflictCount

        return WorkloadDaySnapshot(
            date = date,
            timezone = settings.timezone,
            scheduleConfigured = settings.configured,
            workspace = WorkloadWorkspaceSnapshot(
                availableMinutes = availableMinutes,
                bookedMinutes = totalBooked,
                freeMinutes = maxOf(0, availableMinutes - totalBooked),
                percent = percent(totalBooked, availableMinutes),
                requestCount = activeForDate.size,
                conflictCount = conflictCount,
                isOverloaded = totalBooked > availableMinutes
            ),
            workers = workerSnapshots,
            unassigned = unassigned,
            loadedFromServer = false,
            isDayOff = daySettings?.isWorking != true
        )
    }

    /**
     * Turns a request and its allocation on the day into a display row. Start and end come from
     * the allocation, while plannedDurationMinutes is the whole request's duration, not this day's
     * share. clientName is always left empty.
     */
    private fun RepairRequest.toLocalWorkload(
        defaultDuration: Int,
        allocation: RequestDayAllocation
    ): WorkloadRequestSnapshot =
        WorkloadRequestSnapshot(
            requestId = requestId,
            requestNumber = requestNumber,
            status = status.name,
            clientName = "",
            carMake = vehicleDisplayName.ifBlank { carMake },
            startTime = minutesToTime(allocation.startMinute),
            endTime = minutesToTime(allocation.endMinute),
            plannedDurationMinutes = plannedDurationMinutes.takeIf { it > 0 } ?: defaultDuration,
            bookedMinutes = allocation.bookedMinutes,
            usedDefaultDuration = plannedDurationMinutes <= 0
        )

    /** Объединяет серверную загрузку с локальным планированием: локальные записи заменяют свои серверные копии. */
    private fun reconcileServerCapacityWithLocalPlanning(
        server: WorkloadDaySnapshot,
        local: WorkloadDaySnapshot
    ): WorkloadDaySnapshot {
        // With no local requests on the day, the server snapshot is used unchanged except for the
        // day-off flag, which always follows the local schedule.
        if (local.workspace.requestCount <= 0) {
            return server.copy(isDayOff = local.isDayOff)
        }
        // Rows are matched across the two sources by requestNumber only. Rows without a positive
        // number are never treated as duplicates.
        val localRequestIds = (local.workers.flatMap { it.requests } + local.unassigned.requests)
            .map { it.requestNumber }
            .filter { it > 0 }
            .toSet()
        fun isLocalRequest(r: WorkloadRequestSnapshot) = r.requestNumber > 0 && localRequestIds.contains(r.requestNumber)

        fun mergeRequests(
            serverRequests: List<WorkloadRequestSnapshot>,
            localRequests: List<WorkloadRequestSnapshot>
        ): List<WorkloadRequestSnapshot> =
            serverRequests.filterNot { isLocalRequest(it) } + localRequests

        // Серверные записи, пришедшие без списка и не перекрытые локальными.
        fun remainingHiddenCount(
            serverRequestCount: Int,
            serverRequests: List<WorkloadRequestSnapshot>,
            localRequestCount: Int
        ): Int {
            // Hidden means requests the server counted but did not list. Each local request
            // missing from the server list is assumed to be one of them. Example: a server count
            // of 5 with 3 listed and 2 new local requests leaves 0 hidden.
            val hidden = (serverRequestCount - serverRequests.size).coerceAtLeast(0)
            return hidden - minOf(hidden, localRequestCount)
        }

        // Минуты скрытых серверных записей учитываются пропорционально оставшимся из них.
        fun mergeBooked(
            serverRequestCount: Int,
            serverRequests: List<WorkloadRequestSnapshot>,
            serverOccupied: Int,
            remainingHidden: Int,
            mergedRequests: List<WorkloadRequestSnapshot>
        ): Int {
            val hidden = (serverRequestCount - serverRequests.size).coerceAtLeast(0)
            // Hidden minutes are the server total minus the minutes of its listed rows, shared out
            // evenly per hidden request. Example: 4 hidden, 240 hidden minutes and 1 still hidden
            // give 60, plus the merged rows' minutes. The product is computed in Long so large
            // totals do not overflow Int.
            val hiddenBooked = (serverOccupied - serverRequests.sumOf { it.bookedMinutes }).coerceAtLeast(0)
            val remainingBooked = if (hidden > 0 && remainingHidden > 0) {
                (hiddenBooked.toLong() * remainingHidden / hidden).toInt()
            } else {
                0
            }
            return remainingBooked + mergedRequests.sumOf { it.bookedMinutes }
        }

        val workers = server.workers.map { sw ->
            val lw = local.workers.firstOrNull {
                it.phone.isNotBlank() && sw.phone.isNotBlank() && PhoneUtils.equalsPhone(it.phone, sw.phone)
            }
            val localRequests = lw?.requests.orEmpty()
            val mergedRequests = mergeRequests(sw.requests, localRequests)
            val remainingHidden = remainingHiddenCount(
                sw.requestCount,
                sw.requests,
                localRequests.count { l -> sw.requests.none { it.requestNumber > 0 && it.requestNumber == l.requestNumber } }
            )
            val booked = mergeBooked(sw.requestCount, sw.requests, sw.bookedMinutes, remainingHidden, mergedRequests)
            sw.copy(
                bookedMinutes = booked,
                requestCount = remainingHidden + mergedRequests.size,
                conflictCount = mergedRequests.conflictIds().size + (sw.conflictCount - sw.requests.conflictIds().size).coerceAtLeast(0),
                percent = percent(booked, sw.availableMinutes),
                isOverloaded = booked > sw.availableMinutes,
                requests = mergedRequests
            )
        }.toMutableList()
        // Local workers that have requests on the day but no server counterpart are appended
        // unchanged, so their bookings still reach the totals.
        local.workers.filter { lw ->
            lw.requests.isNotEmpty() && workers.none { sw ->
                lw.phone.isNotBlank() && sw.phone.isNotBlank() && PhoneUtils.equalsPhone(lw.phone, sw.phone)
            }
        }.forEach { workers += it }

        val mergedUnassigned = server.unassigned.requests.filterNot { isLocalRequest(it) } + local.unassigned.requests
        val unassignedHidden = remainingHiddenCount(
            server.unassigned.requestCount,
            server.unassigned.requests,
            local.unassigned.requests.count { l ->
                server.unassigned.requests.none { it.requestNumber > 0 && it.requestNumber == l.requestNumber }
            }
        )
        val unassigned = WorkloadUnassignedSnapshot(
            requestCount = unassignedHidden + mergedUnassigned.size,
            bookedMinutes = mergeBooked(
                server.unassigned.requestCount,
                server.unassigned.requests,
                server.unassigned.bookedMinutes,
                unassignedHidden,
                mergedUnassigned
            ),
            conflictCount = mergedUnassigned.conflictIds().size,
            requests = mergedUnassigned
        )

        // Server capacity is kept when it is positive or when the server returned any workers;
        // otherwise the local schedule capacity is used.
        val availableMinutes = if (server.workspace.availableMinutes > 0 || server.workers.isNotEmpty()) {
            server.workspace.availableMinutes
        } else {
            local.workspace.availableMinutes
        }
        // Workspace totals are recomputed from the merged workers and unassigned group instead of
        // taking the server aggregates.
        val bookedMinutes = workers.sumOf { it.bookedMinutes } + unassigned.bookedMinutes
        return server.copy(
            isDayOff = local.isDayOff,
            workspace = WorkloadWorkspaceSnapshot(
                availableMinutes = availableMinutes,
                bookedMinutes = bookedMinutes,
                freeMinutes = maxOf(0, availableMinutes - bookedMinutes),
                percent = percent(bookedMinutes, availableMinutes),
                requestCount = workers.sumOf { it.requestCount } + unassigned.requestCount,
                conflictCount = workers.sumOf { it.conflictCount } + unassigned.conflictCount,
                isOverloaded = bookedMinutes > availableMinutes
            ),
            workers = workers,
            unassigned = unassigned
        )
    }

    /**
     * Assigned requests are grouped by worker key and placed in order of createdAt, then
     * requestId. Earlier requests therefore take capacity first, and later ones move to later
     * minutes or days.
     */
    private fun buildCapacityAwareAllocations(
        requests: List<RepairRequest>,
        settings: WorkloadSettingsSnapshot,
        defaultDuration: Int
    ): Map<Long, List<RequestDayAllocation>> {
        val result = mutableMapOf<Long, List<RequestDayAllocation>>()
        // The key is the last ten digits of the phone, or the trimmed raw string when it has no
        // digits. Phones that differ only in formatting, or in digits before the last ten, share a
        // key.
        fun workerKey(phone: String): String {
            val digits = phone.filter { it.isDigit() }
            return digits.takeLast(10).ifBlank { phone.trim() }
        }

        val assigned = requests.filter { it.assignedTo.isNotBlank() }
        val byWorker = assigned.groupBy { workerKey(it.assignedTo) }
        for ((_, workerRequests) in byWorker) {
            val bookedByDate = mutableMapOf<LocalDate, Int>()
            val ordered = workerRequests.sortedWith(compareBy({ it.createdAt }, { it.requestId }))
            for (request in ordered) {
                val allocations = allocateRequestWithReservedCapacity(
                    request = request,
                    settings = settings,
                    defaultDuration = defaultDuration,
                    bookedByDate = bookedByDate
                )
                // Each request's allocations are stored before the next request of the same worker
                // is placed. bookedByDate is updated here, not inside
                // allocateRequestWithReservedCapacity.
                result[request.requestId] = allocations
                for (allocation in allocations) {
                    val ds = settings.days.firstOrNull { it.weekday == allocation.date.dayOfWeek.value }
                    // Only working dates add to bookedByDate, so a request kept on a day off takes
                    // no capacity from the worker's other requests.
                    if (ds?.isWorking == true) {
                        bookedByDate[allocation.date] = (bookedByDate[allocation.date] ?: 0) + allocation.bookedMinutes
                    }
                }
            }
        }

        // Не назначенные на мастера распределяются без учёта уже занятого времени.
        for (request in requests.filter { it.assignedTo.isBlank() }) {
            result[request.requestId] = allocationsForRequest(request, settings, defaultDuration)
        }
        return result
    }

    /**
     * Splits one request over working days from its scheduled date. Each day's part is placed
     * after the minutes already booked for that worker on that day.
     */
    private fun allocateRequestWithReservedCapacity(
        request: RepairRequest,
        settings: WorkloadSettingsSnapshot,
        defaultDuration: Int,
        bookedByDate: Map<LocalDate, Int>
    ): List<RequestDayAllocation> {
        // A request with an unparsable date gets no allocation and so appears on no date.
        var date = parseDate(request.scheduledDate) ?: return emptyList()
        val duration = request.plannedDurationMinutes.takeIf { it > 0 } ?: defaultDuration
        val firstDay = settings.days.firstOrNull { it.weekday == date.dayOfWeek.value }
        // A request planned on a day off, or on a weekday missing from settings, keeps one block
        // on that date and is not moved. The block starts at its time slot (00:00 if unparsable)
        // and its end is capped at 23:59. Example: 23:00 with 120 minutes gives 1380–1439, while
        // bookedMinutes stays 120.
        if (firstDay?.isWorking != true) {
            val start = timeToMinutes(request.scheduledTimeSlot) ?: 0
            return listOf(RequestDayAllocation(date, duration, start, (start + duration).coerceAtMost(23 * 60 + 59)))
        }
        var remaining = duration.coerceAtLeast(0)
        if (remaining <= 0) return emptyList()
        val requestedStart = timeToMinutes(request.scheduledTimeSlot)
        val allocations = mutableListOf<RequestDayAllocation>()
        var guard = 0
        var isFirstDay = true
        while (remaining > 0 && guard < 370) {
            val day = settings.days.firstOrNull { it.weekday == date.dayOfWeek.value }
            if (day != null && day.isWorking) {
                val wStart = timeToMinutes(day.startTime)
                val wEnd = timeToMinutes(day.endTime)
                if (wStart != null && wEnd != null && wEnd > wStart) {
                    val dayCapacity = wEnd - wStart
                    val booked = (bookedByDate[date] ?: 0).coerceAtLeast(0)
                    val free = (dayCapacity - booked).coerceAtLeast(0)
                    val start = if (isFirstDay) maxOf(wStart, requestedStart ?: wStart) else wStart
                    val available = (wEnd - start).coerceAtLeast(0)
                    // The day's share is limited by the remaining duration, the capacity left
                    // after bookings and the minutes from the start until closing.
                    val amount = minOf(remaining, free, available)
                    if (amount > 0) {
                        // Earlier bookings are treated as packed from opening time, so the block
                        // starts at the later of the requested start and opening plus booked
                        // minutes. Example: 09:00–18:00 with 180 minutes booked and a 10:00
                        // request starts at 12:00, and up to 360 minutes fit.
                        val startMinute = maxOf(start, wStart + booked).coerceAtMost(wEnd)
                        val endMinute = (startMinute + amount).coerceAtMost(wEnd)
                        allocations += RequestDayAllocation(date, amount, startMinute, endMinute)
                        remaining -= amount
                    }
                }
            }
            date = date.plusDays(1)
            guard += 1
            isFirstDay = false
        }
        return allocations
    }

    /**
     * Uses the plain schedule split, ignoring any other bookings. A day-off date gets the same
     * single capped block as in allocateRequestWithReservedCapacity.
     */
    private fun allocationsForRequest(
        request: RepairRequest,
        settings: WorkloadSettingsSnapshot,
        defaultDuration: Int
    ): List<RequestDayAllocation> {
        val date = parseDate(request.scheduledDate) ?: return emptyList()
        val duration = request.plannedDurationMinutes.takeIf { it > 0 } ?: defaultDuration
        val settingsDay = settings.days.firstOrNull { it.weekday == date.dayOfWeek.value }
        if (settingsDay?.isWorking == true) {
            return allocateDurationAcrossWorkingDays(date, request.scheduledTimeSlot, duration, settings)
        }
        val start = timeToMinutes(request.scheduledTimeSlot) ?: 0
        return listOf(RequestDayAllocation(date, duration, start, (start + duration).coerceAtMost(23 * 60 + 59)))
    }

    /**
     * Fills working hours day by day from the start, ignoring bookings. A first-day start at or
     * after closing moves to the next working day's opening. Splitting stops after 370 calendar
     * days, so the total may fall short of the duration.
     */
    private fun allocateDurationAcrossWorkingDays(
        startDate: LocalDate,
        startTime: String,
        durationMinutes: Int,
        settings: WorkloadSettingsSnapshot
    ): List<RequestDayAllocation> {
        var remaining = durationMinutes.coerceAtLeast(0)
        if (remaining <= 0) return emptyList()
        var date = startDate
        val allocations = mutableListOf<RequestDayAllocation>()
        var guard = 0
        var isFirstDay = true
        while (remaining > 0 && guard < 370) {
            val settingsDay = settings.days.firstOrNull { it.weekday == date.dayOfWeek.value }
            // The preferred start applies only to the first day; an unparsable startTime falls
            // back to opening time. Example: 09:00–18:00, a start at 07:30 and 600 minutes give
            // 09:00–18:00 (540) and then 09:00–10:00 (60).
            val preferredStart = if (isFirstDay) timeToMinutes(startTime) else null
            val startMinute = workingStartMinute(settingsDay, preferredStart)
            if (startMinute != null) {
                val available = workingMinutesFrom(settingsDay, startMinute)
                if (available > 0) {
                    val amount = minOf(remaining, available)
                    allocations += RequestDayAllocation(
                        date = date,
                        bookedMinutes = amount,
                        startMinute = startMinute,
                        endMinute = workingEndMinute(settingsDay, startMinute, amount)
                    )
                    remaining -= amount
                }
            }
            date = date.plusDays(1)
            guard += 1
            isFirstDay = false
        }
        return allocations
    }

    /**
     * Returns null on a day off, for unparsable hours, or when the clamped start is at or after
     * closing. Callers then skip the day.
     */
    private fun workingStartMinute(day: WorkloadDaySchedule?, requestedStart: Int?): Int? {
        if (day == null || !day.isWorking) return null
        val workStart = timeToMinutes(day.startTime) ?: return null
        val workEnd = timeToMinutes(day.endTime) ?: return null
        val start = maxOf(workStart, requestedStart ?: workStart)
        return start.takeIf { it < workEnd }
    }

    /**
     * Counts the minutes from start to closing time, and 0 on a day off, for an unparsable end or
     * for a start after closing.
     */
    private fun workingMinutesFrom(day: WorkloadDaySchedule?, start: Int): Int {
        if (day == null || !day.isWorking) return 0
        val end = timeToMinutes(day.endTime) ?: return 0
        return (end - start).coerceAtLeast(0)
    }

    /**
     * The end is capped at closing time. Without a parsable end time, the uncapped sum of start
     * and minutes is returned.
     */
    private fun workingEndMinute(day: WorkloadDaySchedule?, start: Int, minutes: Int): Int {
        val end = timeToMinutes(day?.endTime) ?: return start + minutes.coerceAtLeast(0)
        return (start + minutes.coerceAtLeast(0)).coerceAtMost(end)
    }

    /**
     * Full working span of the day in minutes, and 0 on a day off, for unparsable hours or for an
     * inverted span.
     */
    private fun scheduleCapacityMinutes(day: WorkloadDaySchedule?): Int {
        if (day == null || !day.isWorking) return 0
        val start = timeToMinutes(day.startTime) ?: return 0
        val end = timeToMinutes(day.endTime) ?: return 0
        return (end - start).coerceAtLeast(0)
    }

    private fun scheduleCapacityMinutesFrom(day: WorkloadDaySchedule?, requestedStart: Int?): Int {
        if (day == null || !day.isWorking) return 0
        val workStart = timeToMinutes(day.startTime) ?: return 0
        val workEnd = timeToMinutes(day.endTime) ?: return 0
        return (workEnd - maxOf(workStart, requestedStart ?: workStart)).coerceAtLeast(0)
    }

    /**
     * Converts a server day into a snapshot that keeps only rows in a planning status. When every
     * list is complete, the minutes and counts of other rows are subtracted from the server
     * totals. Otherwise the server aggregates are copied unchanged and rows of every status are
     * kept.
     */
    private fun WorkloadDayResponse.toDomain(): WorkloadDaySnapshot {
        val zone = resolveZone(timezone)
        val exactWorkerSnapshots = workers.map { worker ->
            val capacityRows = worker
                .requests
                .filter { isPlanningStatus(it.status) }
            // capacityBooked holds the minutes of the rows not in a planning status, which are
            // removed from the worker's total. Example: 300 booked minutes with a 60-minute
            // non-planning row give 240.
            val capacityBooked = worker
                .requests
                .filterNot { isPlanningStatus(it.status) }
                .sumOf { it.bookedMinutes }
            val reconciledBooked = (worker.bookedMinutes - capacityBooked).coerceAtLeast(0)
            val displayRows = capacityRows.map { it.toSnapshot(zone) }
            WorkloadWorkerSnapshot(
                userId = worker.userId,
                name = worker.name,
                phone = worker.phone,
                availableMinutes = worker.availableMinutes,
                bookedMinutes = reconciledBooked,
                requestCount = displayRows.size,
                conflictCount = displayRows.conflictIds().size,
                percent = percent(reconciledBooked, worker.availableMinutes),
                isDayOff = worker.availableMinutes <= 0,
                isOverloaded = reconciledBooked > worker.availableMinutes,
                requests = displayRows
            )
        }
        val unassignedCapacityRows = unassigned.requests.filter { isPlanningStatus(it.status) }
        val unassignedCapacityBooked = unassigned.requests
            .filterNot { isPlanningStatus(it.status) }
            .sumOf { it.bookedMinutes }
        val exactUnassigned = WorkloadUnassignedSnapshot(
            requestCount = unassignedCapacityRows.size,
            bookedMinutes = (unassigned.bookedMinutes - unassignedCapacityBooked).coerceAtLeast(0),
            conflictCount = unassignedCapacityRows.map { it.toSnapshot(zone) }.conflictIds().size,
            requests = unassignedCapacityRows.map { it.toSnapshot(zone) }
        )
        // Totals are corrected only when each worker's list and the unassigned list contain as
        // many rows as the server counted, since otherwise the missing rows' statuses are not
        // known.
        val exactCapacityIsVisible = workers.all { it.requests.size == it.requestCount } &&
            unassigned.requests.size == unassigned.requestCount

        if (exactCapacityIsVisible) {
            val nonCapacityRows = workers.flatMap { it.requests }.filterNot { isPlanningStatus(it.status) } +
                unassigned.requests.filterNot { isPlanningStatus(it.status) }
            val displayBooked = (workspace.bookedMinutes - nonCapacityRows.sumOf { it.bookedMinutes }).coerceAtLeast(0)
            // Server request counts drop the non-planning rows, floored at 0.
            val capacityRequestCount = (workspace.requestCount - nonCapacityRows.size).coerceAtLeast(0)
            return WorkloadDaySnapshot(
                date = date,
                timezone = timezone,
                scheduleConfigured = scheduleConfigured,
                workspace = WorkloadWorkspaceSnapshot(
                    availableMinutes = workspace.availableMinutes,
                    bookedMinutes = displayBooked,
                    freeMinutes = maxOf(0, workspace.availableMinutes - displayBooked),
                    percent = percent(displayBooked, workspace.availableMinutes),
                    requestCount = capacityRequestCount,
                    conflictCount = exactWorkerSnapshots.sumOf { it.conflictCount } + exactUnassigned.conflictCount,
                    isOverloaded = displayBooked > workspace.availableMinutes
                ),
                workers = exactWorkerSnapshots,
                unassigned = exactUnassigned,
                loadedFromServer = true
            )
        }

        // Сервер прислал не все записи — его агрегаты показываются как есть.
        return WorkloadDaySnapshot(
            date = date,
            timezone = timezone,
            scheduleConfigured = scheduleConfigured,
            workspace = WorkloadWorkspaceSnapshot(
                availableMinutes = workspace.availableMinutes,
                bookedMinutes = workspace.bookedMinutes,
                freeMinutes = workspace.freeMinutes,
                percent = workspace.percent,
                requestCount = workspace.requestCount,
                conflictCount = workspace.conflictCount,
                isOverloaded = workspace.isOverloaded
            ),
            workers = workers.map { worker ->
                WorkloadWorkerSnapshot(
                    userId = worker.userId,
                    name = worker.name,
                    phone = worker.phone,
                    availableMinutes = worker.availableMinutes,
                    bookedMinutes = worker.bookedMinutes,
                    requestCount = worker.requestCount,
                    conflictCount = worker.conflictCount,
                    percent = worker.percent,
                    isDayOff = worker.isDayOff,
                    isOverloaded = worker.isOverloaded,
                    requests = worker.requests.map { it.toSnapshot(zone) }
                )
            },
            unassigned = WorkloadUnassignedSnapshot(
                requestCount = unassigned.requestCount,
                bookedMinutes = unassigned.bookedMinutes,
                conflictCount = unassigned.conflictCount,
                requests = unassigned.requests.map { it.toSnapshot(zone) }
            ),
            loadedFromServer = true
        )
    }

    /**
     * Start and end become local HH:mm strings in the given zone. They are empty when the server
     * value is missing or does not parse.
     */
    private fun ApiWorkloadRequestItem.toSnapshot(zone: ZoneId): WorkloadRequestSnapshot =
        WorkloadRequestSnapshot(
            requestId = requestId,
            requestNumber = requestNumber,
            status = status,
            clientName = clientName,
            carMake = carMake,
            startTime = scheduledStartAt.isoToTime(zone),
            endTime = scheduledEndAt.isoToTime(zone),
            plannedDurationMinutes = plannedDurationMinutes,
            bookedMinutes = bookedMinutes,
            usedDefaultDuration = usedDefaultDuration
        )

    private fun ApiWorkloadRequestItem.toConflict(zone: ZoneId): PlanningConflictInfo =
        PlanningConflictInfo(
            requestId = requestId,
            requestNumber = requestNumber,
            carMake = carMake,
            startTime = scheduledStartAt.isoToTime(zone),
            endTime = scheduledEndAt.isoToTime(zone),
            plannedDurationMinutes = plannedDurationMinutes
        )

    private data class LocalWorker(
        val id: String,
        val phone: String,
        val name: String
    )

    /**
     * One day's share of a request. bookedMinutes is the share counted against capacity, and
     * startMinute and endMinute are minutes since midnight on that date. endMinute may be capped,
     * so the span can be shorter than bookedMinutes.
     */
    data class RequestDayAllocation(
        val date: LocalDate,
        val bookedMinutes: Int,
        val startMinute: Int,
        val endMinute: Int
    )

    /**
     * Returns the ids of rows whose time spans overlap another row. A row without a parsable start
     * is ignored, and a missing or non-increasing end is replaced by start plus bookedMinutes.
     */
    private fun List<WorkloadRequestSnapshot>.conflictIds(): Set<Long> {
        val busy = mapNotNull { request ->
            val start = timeToMinutes(request.startTime) ?: return@mapNotNull null
            val end = timeToMinutes(request.endTime).takeIf { it != null && it > start }
                ?: (start + request.bookedMinutes.coerceAtLeast(0))
            Triple(request, start, end)
        }.sortedBy { it.second }
        val conflicts = mutableSetOf<Long>()
        for (i in busy.indices) {
            var j = i + 1
            // Rows are sorted by start, so the scan can stop at the first later row that does not
            // start before this row's end. Touching spans do not count. Example: 09:00–11:00,
            // 10:00–10:30 and 12:00–13:00 mark only the first two.
            while (j < busy.size && busy[j].second < busy[i].third) {
                conflicts += busy[i].first.requestId
                conflicts += busy[j].first.requestId
                j++
            }
        }
        return conflicts
    }

    companion object {
        fun timeToMinutes(value: String?): Int? {
            // Only the first five characters after trimming are read, so "09:30:00" gives 570, and
            // "9:30" also parses to 570. A null value becomes an empty string and yields null.
            val parts = value.orEmpty().trim().take(5).split(':')
            val hours = parts.getOrNull(0)?.toIntOrNull() ?: return null
            val minutes = parts.getOrNull(1)?.toIntOrNull() ?: return null
            return if (hours in 0..23 && minutes in 0..59) hours * 60 + minutes else null
        }

        fun minutesToTime(value: Int): String {
            // Wraps into one day, negatives included: 1500 gives "01:00" and -30 gives "23:30".
            val normalized = ((value % (24 * 60)) + 24 * 60) % (24 * 60)
            return "%02d:%02d".format(normalized / 60, normalized % 60)
        }

        /**
         * Pure clock arithmetic that ignores the work schedule. Example: 22:00 plus 180 minutes is
         * 1500, shown as "01:00" with the next day as day.month. An unparsable date shows only the
         * time.
         */
        fun plannedEndDisplay(date: String, startTime: String, durationMinutes: Int): String {
            val start = timeToMinutes(startTime) ?: return "—"
            val end = start + durationMinutes.coerceAtLeast(0)
            val endTime = minutesToTime(end)
            val dayOffset = end / (24 * 60)
            if (dayOffset <= 0) return endTime
            val endDate = runCatching { LocalDate.parse(date).plusDays(dayOffset.toLong()) }.getOrNull()
            return if (endDate != null) {
                "$endTime, ${endDate.dayOfMonth.toString().padStart(2, '0')}.${endDate.monthValue.toString().padStart(2, '0')}"
            } else {
                endTime
            }
        }
    }

    private fun percent(booked: Int, available: Int): Double =
        when {
            // Rounded to two decimals, for example 123 of 540 gives 22.78. With no capacity, any
            // booking reads as 100 and none reads as 0.
            available > 0 -> (booked.toDouble() / available * 10_000.0).roundToInt() / 100.0
            booked > 0 -> 100.0
            else -> 0.0
        }

    private fun resolveZone(value: String): ZoneId =
        runCatching { ZoneId.of(value) }.getOrNull() ?: ZoneId.systemDefault()

    private fun isPlanningStatus(status: RequestStatus): Boolean =
        status == RequestStatus.PLANNED ||
            status == RequestStatus.IN_PROGRESS ||
            status == RequestStatus.PAUSED

    /**
     * The server's status string is compared after trimming and uppercasing. Both the English
     * codes and the Russian labels listed here are accepted.
     */
    private fun isPlanningStatus(status: String): Boolean =
        when (status.trim().uppercase()) {
            "PLANNED", "ПЛАН", "IN_PROGRESS", "В РАБОТЕ",
            "PAUSED", "ПАУЗА" -> true
            else -> false
        }

    private fun String?.isoToTime(zone: ZoneId): String =
        this?.takeIf { it.isNotBlank() }
            ?.let {
                // Tries an instant with a zone designator first, then an offset date-time. Seconds
                // and nanos are cleared so LocalTime.toString yields HH:mm, and an empty string is
                // returned when neither form parses.
                runCatching { Instant.parse(it).atZone(zone).toLocalTime() }
                    .recoverCatching { _ -> OffsetDateTime.parse(it).atZoneSameInstant(zone).toLocalTime() }
                    .getOrNull()
                    ?.withSecond(0)
                    ?.withNano(0)
                    ?.toString()
            }
            .orEmpty()

    private fun parseDate(value: String): LocalDate? =
        runCatching { LocalDate.parse(value) }.getOrNull()
}
