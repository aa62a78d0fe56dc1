/*
 * Posts local notifications for PLANNED repair requests due a configured number of days ahead, and
 * keeps a self-rescheduling alarm that triggers them. scheduleNext sets an alarm at the configured
 * hour and minute whose PendingIntent targets this receiver. On each fire, onReceive reads every
 * configured day offset, loads that date's requests and posts one notification plus one inbox
 * record per planned request. It then arms the next alarm. cancel removes the pending alarm by
 * rebuilding the identical PendingIntent.
 */
package com.garrofen.receiver

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.UserNotificationInbox
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Sends "запланирован ремонт завтра / послезавтра" notifications to the
 * worker. Time-of-day is user-configurable in settings.
 */
class DailyReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // goAsync keeps the broadcast alive past onReceive's return, so the IO coroutine can
        // finish; finish() must be called exactly once, which the finally block guarantees.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                showDailyReminders(context.applicationContext)
            } catch (t: Throwable) {
                Log.e(TAG, "Daily reminder failed", t)
            } finally {
                // Rescheduling sits in finally so a failed run still arms tomorrow's alarm;
                // otherwise the daily chain would stop.
                scheduleNext(context.applicationContext)
                pendingResult.finish()
            }
        }
    }

    private suspend fun showDailyReminders(context: Context) {
        val app = context.applicationContext as PDRApplication
        val prefs = app.preferences
        val repo = app.requestRepository
        val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val today = LocalDate.now()
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        for (daysAhead in prefs.getWorkerReminderDays()) {
            // Uses the same yyyy-MM-dd form that sendRequestNotification splits apart; offset 1 on
            // 2024-03-31 gives "2024-04-01".
            val target = today.plusDays(daysAhead.toLong()).format(fmt)
            // first() takes only the flow's current snapshot instead of collecting updates.
            val reqs = repo.getRequestsByDate(target).first()
                .filter { it.status == RequestStatus.PLANNED }
            for (req in reqs) {
                sendRequestNotification(context, nm, req, daysAhead)
            }
        }
    }

    private fun sendRequestNotification(
        context: Context,
        nm: NotificationManager,
        req: RepairRequest,
        daysAhead: Int,
    ) {
        val dateLabel = runCatching {
            // Fewer than three parts makes the destructuring throw, and runCatching then falls
            // back to the raw stored date; "2024-04-01" becomes "01.04.2024".
            val (yyyy, mm, dd) = req.scheduledDate.split("-")
            "$dd.$mm.$yyyy"
        }.getOrElse { req.scheduledDate }
        val whenLabel = when (daysAhead) {
            1 -> "завтра"
            2 -> "послезавтра"
            else -> "через $daysAhead ${daysWord(daysAhead)}"
        }
        val notif = NotificationCompat.Builder(
            context,
            "pdr_reminders"
        )
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Ремонт $whenLabel — ${req.carMake}")
            .setContentText(
                "$dateLabel  ${req.scheduledTimeSlot}  •  ${req.carMake}"
            )
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    "Запланирован ремонт ${req.carMake} $whenLabel " +
                    "($dateLabel в ${req.scheduledTimeSlot})."
                )
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .build()
        // Offsets below 100 keep ids distinct per request and offset; request 7 at offset 2 gets
        // id 702.
        nm.notify((req.requestId * 100 + daysAhead).toInt(), notif)
        UserNotificationInbox.recordLocal(
            context = context,
            eventType = "repair_reminder",
            title = "Ремонт $whenLabel — ${req.carMake}",
            body = "Запланирован ремонт ${req.carMake} $whenLabel " +
                "($dateLabel в ${req.scheduledTimeSlot}).",
            localRequestId = req.requestId
        )
    }

    /**
     * Russian plural form for the count: 21 gives "день", 22 gives "дня", while 11 and 12 fall to
     * "дней" through the teen exclusions.
     */
    private fun daysWord(n: Int): String = when {
        n % 10 == 1 && n % 100 != 11 -> "день"
        n % 10 in 2..4 && (n % 100) !in 12..14 -> "дня"
        else -> "дней"
    }

    companion object {
        private const val TAG = "DailyReminderReceiver"
        private const val ACTION_DAILY_REMINDER = "com.garrofen.action.DAILY_REMINDER"
        private const val REQUEST_CODE = 240801

        /**
         * Plan the next fire at the configured daily time. If now is already past
         * today's slot, schedules for tomorrow.
         */
        fun scheduleNext(context: Context) {
            val ctx = context.applicationContext
            val app = ctx as PDRApplication
            val prefs = app.preferences
            val alarmManager = app.getSystemService(AlarmManager::class.java)
            val now = LocalDateTime.now()
            var target = LocalDateTime.of(
                LocalDate.now(),
                LocalTime.of(prefs.getWorkerReminderHour(), prefs.getWorkerReminderMinute())
            )
            // isAfter is false when target equals now, so an exact match also moves to the next
            // day; with 09:00 configured and now 10:30, the alarm lands tomorrow at 09:00.
            if (!target.isAfter(now)) target = target.plusDays(1)
            val triggerMs = target.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            val pi = buildPendingIntent(ctx)
            // Below Android 12 exact alarms need no runtime grant; from Android 12 on, the exact
            // path is taken only when the app is allowed to schedule exact alarms.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, triggerMs, pi
                )
                Log.i(TAG, "Daily reminder scheduled exactly @ $target")
            } else {
                // Without exact-alarm permission the alarm may fire anywhere in a 15-minute window
                // starting at the target time.
                alarmManager.setWindow(
                    AlarmManager.RTC_WAKEUP, triggerMs,
                    15 * 60 * 1000L, pi
                )
                Log.i(TAG, "Daily reminder scheduled with 15 min window @ $target")
            }
        }

        fun cancel(context: Context) {
            val ctx = context.applicationContext
            val am = ctx.getSystemService(AlarmManager::class.java)
            am.cancel(buildPendingIntent(ctx))
        }

        /**
         * Intent, action and request code are fixed, so every call yields a PendingIntent that
         * matches the scheduled one; this lets scheduleNext replace the prior alarm and lets
         * cancel find it.
         */
        private fun buildPendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, DailyReminderReceiver::class.java)
                .setAction(ACTION_DAILY_REMINDER)
            return PendingIntent.getBroadcast(
                context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }
}
