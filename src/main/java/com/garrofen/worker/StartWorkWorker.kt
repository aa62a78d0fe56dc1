/*
 * Runs as a WorkManager job that moves one locally stored request from planned to in progress,
 * logs the change to history, and posts a notification with a postpone action and an optional dial
 * action. In server mode it then pushes the new status to the API. The companion's enqueue packs
 * the request id, car make, date and time into input Data under the same keys that doWork reads
 * back. cancel removes the job by the same per-request unique name. doWork reloads the request
 * from PDRApplication's repositories before changing anything. After the local update, server
 * errors are logged and swallowed.
 */
package com.garrofen.worker

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.garrofen.MainActivity
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.UserNotificationInbox
import com.garrofen.util.UserSession

/**
 * Переводит заявку PLANNED → IN_PROGRESS когда придёт время начала работы.
 *
 * На входе request_id, car_make, date и time; саму заявку перечитываем из БД.
 *
 * Идемпотентность: если заявка уже не PLANNED — тихо выходим без уведомления.
 *
 * При постановке в очередь мы используем WorkManager APIs:
 *  - OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST — на случай, если
 *    квота expedited quota исчерпана.
 *  - ExistingWorkPolicy.REPLACE — повторный enqueue переопределит расписание
 *    вместо того чтобы дублировать job.
 */
class StartWorkWorker(
    private val context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // -1 marks an absent id, since getLong returns the default when the key is missing.
        val requestId = inputData.getLong(KEY_REQUEST_ID, -1L)
        // Missing strings get fallbacks so the notification text still renders. An empty date
        // passes through the date formatting unchanged.
        val carMake = inputData.getString(KEY_CAR_MAKE) ?: "Автомобиль"
        val date = inputData.getString(KEY_DATE) ?: ""
        val time = inputData.getString(KEY_TIME) ?: ""

        if (requestId == -1L) {
            Log.e(TAG, "Invalid requestId")
            // failure is final, so WorkManager does not retry a job that has no usable id.
            return Result.failure()
        }

        // The cast requires the process's Application to be PDRApplication and throws
        // ClassCastException otherwise.
        val app = context.applicationContext as PDRApplication
        val requestRepository = app.requestRepository

        // Перечитываем заявку — может быть удалена/изменена между enqueue и
        // исполнением. Если статус уже не PLANNED — ничего не делаем.
        val request = requestRepository.getById(requestId)
        if (request == null) {
            Log.w(TAG, "Request $requestId not found in DB")
            // Returning success rather than retry ends the unique work for a request that no
            // longer exists.
            return Result.success()
        }
        if (request.status != RequestStatus.PLANNED) {
            Log.i(TAG, "Request $requestId already has status ${request.status}, skip auto-start")
            return Result.success()
        }
        // needsSync is read before updateStatus, so the sync decision below uses the row as it was
        // loaded.
        val needsSync = request.needsSync
        requestRepository.updateStatus(requestId, RequestStatus.IN_PROGRESS)

        Log.i(TAG, "Request $requestId ($carMake) → IN_PROGRESS")

        // Записываем смену статуса в историю.
        app.historyRepository.logStatusChange(
            requestId    = requestId,
            from         = RequestStatus.PLANNED.displayName,
            to           = RequestStatus.IN_PROGRESS.displayName,
        )

        val prettyDate = runCatching {
            // A date like "a-b-c" becomes "c.b.a". With fewer than three parts, destructuring
            // throws and runCatching keeps the raw string. Extra parts are ignored.
            val (y, m, d) = date.split("-")
            "$d.$m.$y"
        }.getOrDefault(date)

        val clientPhone = runCatching {
            // Lookup errors are caught so the notification still posts. An empty phone means the
            // dial action is omitted.
            app.clientRepository.getById(request.clientId)?.phoneNumber ?: ""
        }.getOrDefault("")

        // Push как доп-слой.
        showStartNotification(requestId, carMake, prettyDate, time, clientPhone)

        // На server-mode сразу отправляем статус в API.
        if (!UserSession.isServerMode(context)) return Result.success()

        return try {
            val api = ApiClient.get(context.applicationContext)
            // A serverId of 0 sends this request through the full syncWithServer path instead of
            // the single-request status push.
            if (request.serverId == 0L) {
                requestRepository.syncWithServer(
                    api,
                    context.applicationContext,
                    app.clientRepository,
                    app.photoRepository
                )
            } else {
                // When the row had pending unsynced changes, pushSync is false. The returned flag
                // then decides whether a full sync follows.
                val syncedLocallyOnly = requestRepository.syncAutomaticStartStatusById(
                    requestId = requestId,
                    api = api,
                    pushSync = !needsSync
                )
                // The full sync runs only when the status call reports it stayed local and the row
                // had pending changes.
                if (syncedLocallyOnly && needsSync) {
                    requestRepository.syncWithServer(
                        api,
                        context.applicationContext,
                        app.clientRepository,
                        app.photoRepository
                    )
                }
            }
            Result.success()
        } catch (t: Throwable) {
            // Local БД уже переведена в IN_PROGRESS — это главное.
            Log.w(TAG, "Auto-start synced locally but server status sync failed: ${t.message}")
            // Success on any Throwable means WorkManager never retries, so the server status may
            // lag behind the local row.
            Result.success()
        }
    }

    private fun showStartNotification(
        requestId: Long,
        carMake: String,
        prettyDate: String,
        time: String,
        clientPhone: String,
    ) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // For requestId 5, the notification id is 59, and the postpone and call request codes are
        // 58 and 57. Distinct codes keep the two PendingIntents from matching each other, and
        // across requests the ids stay apart.
        val notifId = (10 * requestId + 9).toInt()

        // The action opens the app itself: Android 12+ blocks an activity started by a receiver
        // that a notification action triggered. MainActivity dismisses the notification.
        val postponeIntent = Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("postpone_request_id", requestId)
            putExtra("extra_notif_id", notifId)
        }
        // FLAG_UPDATE_CURRENT refreshes the extras if a PendingIntent with this code already
        // exists.
        val postponePi = PendingIntent.getActivity(
            context, (10 * requestId + 8).toInt(), postponeIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // On Android 8+ the notification shows only if a channel with this id has been created.
        val builder = NotificationCompat.Builder(context, "pdr_reminders")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("В работе — $carMake")
            .setContentText("$prettyDate  $time  •  Заявка взята в работу")
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    "Заявка по $carMake ($prettyDate в $time) автоматически переведена в статус «В работе»."
                )
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(false)
            .setVibrate(longArrayOf(0, 400, 200, 400))
            .setColor(0xFFBA7517.toInt())
            .addAction(R.drawable.ic_calendar, "Отложить", postponePi)

        if (clientPhone.isNotBlank()) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", clientPhone.trim(), null))
            val callPi = PendingIntent.getActivity(
                context, (10 * requestId + 7).toInt(), callIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            builder.addAction(R.drawable.ic_phone, "Позвонить", callPi)
        }

        // Re-posting with the same id replaces the earlier notification for this request.
        nm.notify(notifId, builder.build())

        // Дублируем в локальную inbox-историю.
        UserNotificationInbox.recordLocal(
            context   = context,
            eventType      = "work_started_auto",
            title     = "В работе — $carMake",
            body      = "Заявка по $carMake ($prettyDate в $time) автоматически переведена в статус «В работе».",
            localRequestId = requestId
        )
    }

    companion object {
        private const val TAG = "StartWorkWorker"

        /**
         * These keys link enqueue's input Data to the reads at the top of doWork.
         */
        const val KEY_REQUEST_ID = "request_id"
        const val KEY_CAR_MAKE   = "car_make"
        const val KEY_DATE       = "date"
        const val KEY_TIME       = "time"

        /** Уникальное имя работы в WorkManager — по одной на request. */
        fun workName(requestId: Long): String = "start_work_$requestId"

        /**
         * Ставит (или перезапускает) перевод заявки в работу.
         */
        fun enqueue(
            context: Context,
            requestId: Long,
            carMake: String,
            date: String,
            time: String,
        ) {
            val data = workDataOf(
                KEY_REQUEST_ID to requestId,
                KEY_CAR_MAKE   to carMake,
                KEY_DATE       to date,
                KEY_TIME       to time,
            )
            // No initial delay is set here, so the job becomes eligible to run as soon as it is
            // enqueued.
            val request = OneTimeWorkRequestBuilder<StartWorkWorker>()
                .setInputData(data)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()

            WorkManager.getInstance(context).enqueueUniqueWork(
                workName(requestId),
                ExistingWorkPolicy.REPLACE,
                request
            )
        }

        fun cancel(context: Context, requestId: Long) {
            // This uses the same unique name as enqueue, so it removes a pending job for this
            // request if there is one.
            WorkManager.getInstance(context).cancelUniqueWork(workName(requestId))
        }
    }
}
