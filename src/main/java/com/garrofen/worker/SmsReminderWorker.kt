/*
 * Builds a daily prompt to send a client an SMS about a planned repair. The worker never sends the
 * message itself. schedule reads the SMS hour and minute from preferences. It then enqueues a
 * one-day periodic request whose first run is delayed until that time, using
 * ReminderWorker.calculateDelayTo. doWork looks at the date a configured number of days ahead and
 * filters PLANNED requests. For each one it resolves the client, checks the phone and builds the
 * message from the preferences template. showSmsNotification then posts a notification whose
 * action carries a PendingIntent from SmsHelper, and records an inbox entry.
 */
package com.garrofen.worker

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.UserNotificationInbox
import com.garrofen.util.SmsHelper
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first

/**
 * SmsReminderWorker
 *
 * Runs once per day at the client-SMS time configured in prefs.
 * Checks planned requests scheduled for the configured number of days from now
 * and shows a notification with a "Отправить SMS" button for each matching request.
 */
class SmsReminderWorker(
    private val context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    companion object {
        private const val TAG = "SmsReminderWorker"
        const val WORK_NAME = "pdr_sms_reminder"

        fun schedule(context: Context) {
            val prefs = (context.applicationContext as PDRApplication).preferences
            val hour = prefs.getSmsSendHour()
            val minute = prefs.getSmsSendMinute()

            // The initial delay lines the first run up with the configured time. Runs after that
            // follow the one-day period, not the clock time. Failed runs retry with exponential
            // backoff starting at 10 seconds.
            val request = PeriodicWorkRequest.Builder(SmsReminderWorker::class.java, 1, TimeUnit.DAYS)
                .setInitialDelay(
                    ReminderWorker.calculateDelayTo(hour, minute),
                    TimeUnit.MILLISECONDS
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10_000, TimeUnit.MILLISECONDS)
                .setConstraints(Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .build())
                .build()

            // CANCEL_AND_REENQUEUE replaces any existing request under WORK_NAME, so calling
            // schedule again after the SMS time changes resets the delay.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                request
            )
        }
    }

    override suspend fun doWork(): Result {
        val app = context.applicationContext as PDRApplication
        val prefs = app.preferences
        val requestRepo = app.requestRepository
        val clientRepo = app.clientRepository

        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val targetDate = LocalDate.now()
            .plusDays(prefs.getSmsDaysBefore().toLong())
            .format(formatter)

        Log.i(TAG, "SMS reminder check for $targetDate")

        // This takes one snapshot of the date's requests, as in ReminderWorker.
        val requests = requestRepo.getRequestsByDate(targetDate).first()
        val planned = requests.filter { it.status == RequestStatus.PLANNED }

        // When nothing is planned, the worker returns before it fetches the notification manager.
        if (planned.isEmpty()) {
            Log.i(TAG, "No planned requests for $targetDate")
            return Result.success()
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager

        for (request in planned) {
            // A request whose client cannot be found is skipped without a log.
            val client = clientRepo.getById(request.clientId) ?: continue

            if (!SmsHelper.isPhoneValid(client.phoneNumber)) {
                Log.w(TAG, "Invalid phone '${client.phoneNumber}' for ${client.fullName}, skip")
                continue
            }

            // The template receives the raw yyyy-MM-dd date, not the reformatted one shown in the
            // notification.
            val smsText = prefs.buildSmsText(
                client.fullName,
                request.carMake,
                request.scheduledDate,
                request.scheduledTimeSlot,
            )

            showSmsNotification(
                manager = notificationManager,
                requestId = request.requestId,
                clientName = client.fullName,
                clientPhone = client.phoneNumber,
                carMake = request.carMake,
                prettyDate = runCatching {
                    // This uses the same dd.MM.yyyy reordering as ReminderWorker, with a fallback
                    // to the raw value on malformed input.
                    request.scheduledDate.split("-").let { "${it[2]}.${it[1]}.${it[0]}" }
                }.getOrDefault(request.scheduledDate),
                timeSlot = request.scheduledTimeSlot,
                smsText = smsText,
            )
        }

        return Result.success()
    }

    private fun showSmsNotification(
        manager: NotificationManager,
        requestId: Long,
        clientName: String,
        clientPhone: String,
        carMake: String,
        prettyDate: String,
        timeSlot: String,
        smsText: String,
    ) {
        // Request 7 gives id 75. The id also serves as the PendingIntent request code, so each
        // notification's action keeps its own phone and text.
        val notifId = (requestId * 10 + 5).toInt()

        // PendingIntent for the notification's SMS action
        val smsPendingIntent = SmsHelper.buildSmsPendingIntent(
            context,
            clientPhone,
            smsText,
            notifId,
        )

        val bigText = "$carMake — $prettyDate в $timeSlot\n" +
                "Нажмите кнопку для отправки напоминания клиенту."

        val notification = NotificationCompat.Builder(context, "pdr_reminders")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("SMS клиенту: $clientName")
            .setContentText("$carMake — $prettyDate $timeSlot")
            .setStyle(NotificationCompat.BigTextStyle().bigText(bigText))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .addAction(R.drawable.ic_notification, "Отправить SMS", smsPendingIntent)
            .build()

        // Android identifies a notification by its tag and id together. Posting with TAG keeps
        // these ids apart from ReminderWorker's untagged ones.
        manager.notify(TAG, notifId, notification)
        // The inbox entry carries no action, so its text points the user to the button in the
        // system notification.
        UserNotificationInbox.recordLocal(
            context,
            "sms_reminder",
            "SMS клиенту: $clientName",
            "$carMake — $prettyDate в $timeSlot. Нажмите кнопку в системном уведомлении для отправки напоминания клиенту.",
            requestId,
        )
        Log.i(TAG, "SMS notification shown for $clientName | $carMake")
    }
}
