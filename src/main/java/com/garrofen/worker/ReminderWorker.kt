/*
 * Posts local reminders for planned repair requests that fall a configured number of days ahead.
 * doWork reads the day offsets from the application's preferences and turns each into a yyyy-MM-dd
 * date. For each offset it takes one snapshot of that date's requests from the repository and
 * keeps only PLANNED ones. Each kept request gets a system notification and a matching entry in
 * UserNotificationInbox. The companion cancels this class's unique work and hands scheduling to
 * DailyReminderReceiver, and calculateDelayTo computes the wait until a wall-clock time, which
 * SmsReminderWorker also uses.
 */
package com.garrofen.worker

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.UserNotificationInbox
import com.garrofen.receiver.DailyReminderReceiver
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import kotlinx.coroutines.flow.first

/**
 * Daily reminder worker.
 *
 * Checks for planned repair requests in the upcoming days (configured by user)
 * and shows local notifications for them.
 */
class ReminderWorker(
    private val context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    companion object {
        const val WORK_NAME = "pdr_daily_reminder"

        /**
         * Cancels the unique reminder work and schedules the next reminder via DailyReminderReceiver.
         */
        fun schedule(context: Context) {
            // Any queued unique work under WORK_NAME is dropped first, so daily timing comes only
            // from the receiver's next alarm.
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
            val appCtx = context.applicationContext
            DailyReminderReceiver.scheduleNext(appCtx)
        }

        /**
         * The result is milliseconds until the next hour:minute. At 21:30 with target 20:00, the
         * target is already past, so it moves to tomorrow and the delay is 22.5 hours. Only
         * seconds are zeroed, so the target keeps the current millisecond.
         */
        fun calculateDelayTo(hour: Int, minute: Int): Long {
            val now = Calendar.getInstance()
            val target = Calendar.getInstance()
            target.set(Calendar.HOUR_OF_DAY, hour)
            target.set(Calendar.MINUTE, minute)
            target.set(Calendar.SECOND, 0)
            if (target.before(now)) target.add(Calendar.DAY_OF_YEAR, 1)
            return target.timeInMillis - now.timeInMillis
        }
    }

    override suspend fun doWork(): Result {
        val application = context.applicationContext as PDRApplication
        val prefs = application.preferences
        val requestRepo = application.requestRepository
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

        val today = LocalDate.now()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Check each configured reminder day
        for (daysAhead in prefs.getWorkerReminderDays()) {
            // An offset of 3 gives the date three days after today, in the same yyyy-MM-dd form
            // that getRequestsByDate is queried with.
            val checkDate = today.plusDays(daysAhead.toLong()).format(formatter)
            // first() suspends for a single emission and returns it, so the worker reads the
            // current list and does not keep collecting.
            val requests = requestRepo.getRequestsByDate(checkDate).first()

            val plannedRequests = requests.filter { it.status == RequestStatus.PLANNED }

            plannedRequests.forEachIndexed { index, request ->
                showReminderNotification(notificationManager, request, daysAhead, index)
            }
        }

        return Result.success()
    }

    private fun showReminderNotification(
        manager: NotificationManager,
        request: RepairRequest,
        daysAhead: Int,
        index: Int,
    ) {
        // Offsets 1 and 2 have their own words. Every other offset gets the number followed by the
        // form chosen by daysWord.
        val when_ = when (daysAhead) {
            1 -> "завтра"
            2 -> "послезавтра"
            else -> "через $daysAhead ${daysWord(daysAhead)}"
        }

        // Format date as dd.MM.yyyy, falling back to the raw value
        val datePretty = runCatching {
            // A yyyy-MM-dd value is reordered to dd.MM.yyyy. If there are fewer than three
            // dash-separated parts, the index error is caught and the raw value is shown.
            request.scheduledDate.split("-").let { "${it[2]}.${it[1]}.${it[0]}" }
        }.getOrDefault(request.scheduledDate)

        val notification = NotificationCompat.Builder(context, "pdr_reminders")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Ремонт $when_ — ${request.carMake}")
            .setContentText("$datePretty  ${request.scheduledTimeSlot}  •  ${request.carMake}")
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText("Запланирован ремонт ${request.carMake} $when_ ($datePretty в ${request.scheduledTimeSlot}).")
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .build()

        // For request 7 three days ahead, the id is 703. The same request reminded at different
        // offsets therefore gets separate notifications.
        val notifId = (request.requestId * 100 + daysAhead).toInt()
        manager.notify(notifId, notification)
        // The same title and text are saved in the in-app inbox under the "repair_reminder" type,
        // linked to the request id.
        UserNotificationInbox.recordLocal(
            context,
            "repair_reminder",
            "Ремонт $when_ — ${request.carMake}",
            "Запланирован ремонт ${request.carMake} $when_ ($datePretty в ${request.scheduledTimeSlot}).",
            request.requestId,
        )
    }

    /**
     * Picks the Russian plural form for n. Both 1 and 21 give "день", and 2–4 and 22 give "дня".
     * Numbers ending in 11–14 and all others give "дней", so 11 gives "дней" even though mod10 is
     * 1.
     */
    private fun daysWord(n: Int): String {
        val mod10 = n % 10
        val mod100 = n % 100
        return when {
            mod10 == 1 && mod100 != 11 -> "день"
            mod10 in 2..4 && mod100 !in 12..14 -> "дня"
            else -> "дней"
        }
    }
}
