/*
 * Turns a planned repair request into wake-up alarms delivered to AlarmReceiver: one per
 * configured reminder day before the repair date at the configured reminder time, plus a start
 * alarm on the repair day at the request's time slot. Each alarm's PendingIntent is keyed by the
 * request id and a day offset, so cancelling rebuilds the same keys instead of storing them.
 * rescheduleAllReminders walks the stored PLANNED requests, clears their alarms first, then either
 * schedules new ones or hands past-due requests to StartWorkWorker.
 */
package com.garrofen.worker

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.garrofen.PDRApplication
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.receiver.AlarmReceiver
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Alarm scheduling using [AlarmManager.setExactAndAllowWhileIdle].
 *
 *   - -Nd reminder alarms for each configured reminder day,
 *   - 0d start alarm fired at the request's scheduled time slot (09:00 if it cannot be parsed).
 */
object AlarmScheduler {

    private const val TAG = "AlarmScheduler"
    /**
     * Dates are stored as text, and scheduledDate must match this pattern or LocalDate.parse
     * throws.
     */
    private val dateFmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val timeFmt = DateTimeFormatter.ofPattern("HH:mm")

    /** Sentinel value of `daysBefore` representing the day-of-work start alarm. */
    const val DAY_OF_WORK: Int = 0

    /**
     * Precondition: scheduledDate is in yyyy-MM-dd form, because a malformed date throws before
     * any alarm is set. Setting an alarm again with an equal PendingIntent replaces the earlier
     * one, so repeated calls do not duplicate alarms.
     */
    fun scheduleReminders(context: Context, request: RepairRequest) {
        val app = context.applicationContext as PDRApplication
        val prefs = app.preferences
        val alarmMgr = context.getSystemService(AlarmManager::class.java)

        val repairDate = LocalDate.parse(request.scheduledDate, dateFmt)
        val now = System.currentTimeMillis()

        // -Nd reminders for each configured reminder day
        for (daysBefore in prefs.getWorkerReminderDays().sorted()) {
            // Example: with reminder time 18:30 and daysBefore 2, the alarm fires at 18:30 two
            // days before the repair date.
            val triggerDateTime = LocalDateTime.of(
                repairDate.minusDays(daysBefore.toLong()),
                LocalTime.of(prefs.getWorkerReminderHour(), prefs.getWorkerReminderMinute())
            )
            val triggerMillis = triggerDateTime
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
            // An offset whose moment has passed, including one exactly equal to now, is skipped,
            // and later offsets are still tried.
            if (triggerMillis <= now) {
                Log.d(TAG, "Skip past reminder alarm: daysBefore=$daysBefore for ${request.scheduledDate} @ $triggerDateTime")
                continue
            }
            setAlarm(
                alarmMgr = alarmMgr,
                triggerMillis = triggerMillis,
                pi = buildPendingIntent(context, request, daysBefore)
            )
            Log.i(TAG, "Reminder alarm set: -${daysBefore}d for ${request.carMake} @ $triggerDateTime")
        }

        // 0d start alarm at scheduledTimeSlot (default 09:00)
        scheduleStartAlarm(context, alarmMgr, request, repairDate)
    }

    /**
     * Cancel only the day-of-work start alarm and its companion [StartWorkWorker].
     */
    fun cancelStartAlarm(context: Context, request: RepairRequest) {
        val alarmMgr = context.getSystemService(AlarmManager::class.java)
        // Only the offset-0 key is cancelled, so the -Nd reminders stay armed.
        alarmMgr.cancel(buildPendingIntent(context, request, DAY_OF_WORK))
        StartWorkWorker.cancel(context, request.requestId)
        Log.i(TAG, "Cancelled start alarm for requestId=${request.requestId}")
    }

    fun cancelReminders(context: Context, request: RepairRequest) {
        val alarmMgr = context.getSystemService(AlarmManager::class.java)
        // Offsets 1 to 7 are cleared whichever days are configured, and cancelling a key with no
        // alarm has no effect.
        for (daysBefore in 1..7) {
            alarmMgr.cancel(buildPendingIntent(context, request, daysBefore))
        }
        alarmMgr.cancel(buildPendingIntent(context, request, DAY_OF_WORK))
        StartWorkWorker.cancel(context, request.requestId)
        Log.i(TAG, "Cancelled all alarms for requestId=${request.requestId}")
    }

    /**
     * Rebuild alarms for every PLANNED request.
     * Requests whose scheduled date/time has already passed are handed
     * directly to [StartWorkWorker] instead of getting alarms.
     */
    fun rescheduleAllReminders(context: Context) {
        val app = context.applicationContext as PDRApplication
        val appContext = context.applicationContext
        // Work runs in a new IO scope, so the method returns before any alarm is touched and
        // callers cannot wait for it to finish.
        CoroutineScope(Dispatchers.IO).launch {
            val now = LocalDateTime.now()
            val all = app.database.repairRequestDao().getAllRequestsOnce()
            val planned = all.filter { it.status == RequestStatus.PLANNED }
            var scheduled = 0
            var autoStarted = 0
            planned.forEach { request ->
                val requestStart = parseRequestStart(request) ?: run {
                    Log.w(TAG, "Skip reschedule: invalid date/time for requestId=${request.requestId}")
                    return@forEach
                }
                // Clearing first removes alarms for offsets that are no longer configured before
                // new ones are set.
                cancelReminders(appContext, request)
                // A start exactly equal to now counts as past and goes to the worker.
                if (requestStart.isAfter(now)) {
                    scheduleReminders(appContext, request)
                    scheduled++
                } else {
                    StartWorkWorker.enqueue(
                        appContext,
                        request.requestId,
                        request.carMake,
                        request.scheduledDate,
                        request.scheduledTimeSlot
                    )
                    autoStarted++
                }
            }
            Log.i(TAG, "Rescheduled request alarms: scheduled=$scheduled, autoStarted=$autoStarted")
        }
    }

    /**
     * Returns null instead of throwing: a bad date, or a slot like "25:00" that LocalTime.of
     * rejects, is caught by runCatching. A missing or non-numeric hour falls back to 9 and a
     * missing minute to 0, so "14" gives 14:00.
     */
    private fun parseRequestStart(request: RepairRequest): LocalDateTime? = runCatching {
        val date = LocalDate.parse(request.scheduledDate, dateFmt)
        val parts = request.scheduledTimeSlot.split(":")
        val hour = parts.getOrNull(0)?.toIntOrNull() ?: 9
        val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
        LocalDateTime.of(date, LocalTime.of(hour, minute))
    }.getOrNull()

    private fun scheduleStartAlarm(
        context: Context,
        alarmMgr: AlarmManager,
        request: RepairRequest,
        repairDate: LocalDate
    ) {
        // Same fallback as parseRequestStart: "14:30" gives 14:30 and "morning" gives 09:00.
        val parts = request.scheduledTimeSlot.split(":")
        val hour = parts.getOrNull(0)?.toIntOrNull() ?: 9
        val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
        val triggerDateTime = LocalDateTime.of(repairDate, LocalTime.of(hour, minute))
        val triggerMillis = triggerDateTime
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
        // When the start time has already passed, no start alarm is set.
        if (triggerMillis <= System.currentTimeMillis()) {
            Log.d(TAG, "Skip past start alarm for ${request.carMake} @ $triggerDateTime")
            return
        }
        setAlarm(
            alarmMgr = alarmMgr,
            triggerMillis = triggerMillis,
            pi = buildPendingIntent(context, request, DAY_OF_WORK)
        )
        Log.i(TAG, "Start alarm set: ${request.carMake} @ $triggerDateTime")
    }

    /**
     * Use exact alarms. Fall back to a 15-min inexact window if exact alarms
     * are not permitted on Android 12+.
     */
    private fun setAlarm(alarmMgr: AlarmManager, triggerMillis: Long, pi: PendingIntent) {
        // canScheduleExactAlarms exists only from Android 12, so exact alarms are always used
        // below it. The window lets the system fire at any time within 15 minutes after
        // triggerMillis.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmMgr.canScheduleExactAlarms()) {
            alarmMgr.setWindow(
                AlarmManager.RTC_WAKEUP,
                triggerMillis,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                pi
            )
        } else {
            alarmMgr.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerMillis,
                pi
            )
        }
    }

    private fun buildPendingIntent(
        context: Context,
        request: RepairRequest,
        daysBefore: Int
    ): PendingIntent {
        // The extras tell AlarmReceiver which request and offset fired, and extra_is_start is true
        // only for offset 0.
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            putExtra("extra_request_id", request.requestId)
            putExtra("extra_days_before", daysBefore)
            putExtra("extra_car_make", request.carMake)
            putExtra("extra_scheduled_date", request.scheduledDate)
            putExtra("extra_scheduled_time", request.scheduledTimeSlot)
            putExtra("extra_is_start", daysBefore == DAY_OF_WORK)
        }
        // The request code is requestId*10 + offset, so request 42 gives 420 for its start alarm
        // and 423 for -3d. Extras play no part in PendingIntent equality, so cancel matches on
        // this code and the receiver component. FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing PendingIntent.
        return PendingIntent.getBroadcast(
            context,
            (request.requestId * 10 + daysBefore).toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
