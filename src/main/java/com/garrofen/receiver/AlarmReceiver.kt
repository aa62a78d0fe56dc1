/*
 * Turns a fired alarm intent into one of two actions for a repair request. Start alarms are handed
 * to StartWorkWorker. Any other alarm posts a reminder notification and stores the same wording in
 * UserNotificationInbox. onReceive reads everything from intent extras and drops intents that have
 * no request ID, and the reminder text is built with formatDate and daysBefore-dependent wording.
 */
package com.garrofen.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.garrofen.R
import com.garrofen.data.repository.UserNotificationInbox
import com.garrofen.worker.StartWorkWorker

class AlarmReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG              = "AlarmReceiver"
        const val EXTRA_REQUEST_ID         = "extra_request_id"
        const val EXTRA_DAYS_BEFORE        = "extra_days_before"
        const val EXTRA_CAR_MAKE           = "extra_car_make"
        const val EXTRA_SCHEDULED_DATE     = "extra_scheduled_date"
        const val EXTRA_SCHEDULED_TIME     = "extra_scheduled_time"
        const val EXTRA_IS_START           = "extra_is_start"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Missing extras fall back to defaults: request ID -1, one day before, a generic car
        // label, an empty date and time, and a non-start alarm.
        val requestId   = intent.getLongExtra(EXTRA_REQUEST_ID, -1L)
        val daysBefore  = intent.getIntExtra(EXTRA_DAYS_BEFORE, 1)
        val carMake     = intent.getStringExtra(EXTRA_CAR_MAKE) ?: "Автомобиль"
        val date        = intent.getStringExtra(EXTRA_SCHEDULED_DATE) ?: ""
        val time        = intent.getStringExtra(EXTRA_SCHEDULED_TIME) ?: ""
        val isStart     = intent.getBooleanExtra(EXTRA_IS_START, false)

        // -1 means the ID extra was absent, so the alarm is dropped with only a log entry.
        if (requestId == -1L) {
            Log.e(TAG, "Received alarm with invalid requestId")
            return
        }

        Log.i(TAG, "Alarm received: requestId=$requestId isStart=$isStart car=$carMake")

        // The start path passes the raw date and time strings on and never uses daysBefore.
        if (isStart) {
            // День ремонта — запускаем автостарт через WorkManager
            StartWorkWorker.enqueue(context, requestId, carMake, date, time)
        } else {
            // За N дней — просто показываем напоминание
            showReminderNotification(context, requestId, daysBefore, carMake, date, time)
        }
    }

    private fun showReminderNotification(
        context: Context,
        requestId: Long,
        daysBefore: Int,
        carMake: String,
        date: String,
        time: String
    ) {
        val formattedDate = formatDate(date)
        // Days 1 and 2 get fixed words, and any other count becomes a number plus the agreeing
        // noun, e.g. 5 gives "через 5 дней".
        val headline = when (daysBefore) {
            1    -> "завтра"
            2    -> "послезавтра"
            else -> "через $daysBefore ${daysWord(daysBefore)}"
        }
        val title = "Ремонт $headline — $carMake"
        val text  = "Запланирован ремонт $carMake $headline ($formattedDate в $time).\nПодготовьте рабочее место."
        val inboxText = "Запланирован ремонт $carMake $headline ($formattedDate в $time). Подготовьте рабочее место."

        // The collapsed view shows only the date and time, and the expanded BigTextStyle shows the
        // full sentence. Vibration waits 0 ms, buzzes 300, pauses 200, then buzzes 300.
        val notification = NotificationCompat.Builder(context, "pdr_reminders")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText("$formattedDate  $time")
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 300, 200, 300))
            .setOnlyAlertOnce(true)
            .build()

        // ID уникален для каждого (requestId, daysBefore)
        val notifId = (requestId * 10 + daysBefore).toInt()
        // With notifId from above, requestId 42 and daysBefore 3 give 423. Pairs stay apart only
        // while daysBefore is within 0..9, and toInt keeps the low 32 bits of the Long.
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(notifId, notification)

        // Сохраняем во входящие уведомления
        UserNotificationInbox.recordLocal(
            context = context,
            eventType = "repair_reminder",
            title = title,
            body = inboxText,
            localRequestId = requestId
        )

        Log.i(TAG, "Reminder notification shown: id=$notifId, -${daysBefore}d, $carMake")
    }

    /**
     * Reorders a hyphen-separated year-month-day string into day.month.year, e.g. "a-b-c" becomes
     * "c.b.a". Input with fewer than three parts throws on p[2] and is returned unchanged, and any
     * parts beyond the third are dropped.
     */
    private fun formatDate(iso: String): String {
        return try { val p = iso.split("-"); "${p[2]}.${p[1]}.${p[0]}" }
        catch (e: Throwable) { iso }
    }

    /**
     * Picks the Russian noun form that agrees with n. A last digit of 1, except 11, gives "день"
     * (21). A last digit of 2–4, except 12–14, gives "дня" (3, 22). Everything else gives "дней"
     * (5, 12, 0).
     */
    private fun daysWord(n: Int) = when {
        n % 10 == 1 && n % 100 != 11   -> "день"
        n % 10 in 2..4 && (n % 100 !in 12..14) -> "дня"
        else -> "дней"
    }
}
