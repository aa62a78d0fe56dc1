/*
 * After a device boot, reschedules the daily reminder and then walks every PLANNED repair request
 * on a background coroutine. A request whose planned start has passed is started at once, and any
 * other request has its alarms rebuilt through AlarmScheduler. goAsync keeps the broadcast alive
 * while the coroutine reads the repositories, and the finally block releases it however the loop
 * ends. A missed start updates the local status, optionally syncs to the server, then writes a
 * history entry, in that order.
 */
package com.garrofen.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.RequestStatus
import com.garrofen.util.UserSession
import com.garrofen.worker.AlarmScheduler
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * BootReceiver — срабатывает при загрузке устройства.
 *
 * При перезагрузке все AlarmManager-будильники стираются.
 * Этот receiver восстанавливает их для всех запланированных заявок.
 *
 * Также проверяет: если старт был ПРОПУЩЕН (заявка в состоянии PLANNED,
 * а scheduledTimeSlot уже прошёл) — стартует СРАЗУ.
 *
 * Сценарий "пропущенный старт":
 *   - День ремонта 13.03, старт в 6 часов (слот scheduledTimeSlot = "06:00")
 *   - Телефон выключен в 6 утра
 *   - Телефон включён в 9:00
 *   - BootReceiver проверяет: старт был в 06:00, сейчас 09:00 — ПРОПУЩЕН
 *   - Немедленно переводит в IN_PROGRESS и логирует
 */
class BootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BootReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // For any other action nothing is rescheduled.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return

        Log.i(TAG, "BOOT_COMPLETED — restoring alarms")

        // ── 1. Восстанавливаем ежедневное напоминание ───────────────────────
        DailyReminderReceiver.scheduleNext(context.applicationContext)

        // The cast requires the application class to be PDRApplication, whose repositories the
        // coroutine uses.
        val app = context.applicationContext as PDRApplication
        val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

        // goAsync() — receiver остаётся активным до завершения корутины
        val pendingResult = goAsync()

        // The coroutine runs in a fresh scope on Dispatchers.IO. finish() runs even if a
        // repository call throws, but such an exception ends the loop for the remaining requests.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // now is taken once, so every request in this pass is compared against the same
                // moment.
                val now   = LocalDateTime.now()
                val today = LocalDate.now().format(dateFormatter)

                // first() takes a single snapshot of the request list rather than observing later
                // changes.
                val requests = app.requestRepository.getAllRequests().first()
                val planned  = requests.filter { it.status == RequestStatus.PLANNED }

                for (request in planned) {
                    // Парсим плановый старт
                    val timeParts = request.scheduledTimeSlot.split(":") // "06:00" → ["06", "00"]
                    // A missing or non-numeric part defaults to hour 9 or minute 0, so "7" gives
                    // 07:00 and an empty slot gives 09:00.
                    val hour      = timeParts.getOrNull(0)?.toIntOrNull() ?: 9
                    val minute    = timeParts.getOrNull(1)?.toIntOrNull() ?: 0
                    // LocalTime.of throws for out-of-range values such as "25:00", and
                    // LocalDate.parse throws for a date not in yyyy-MM-dd. Either way the result
                    // is null and the request is skipped.
                    val scheduledStart = try {
                        LocalDateTime.of(
                            LocalDate.parse(request.scheduledDate, dateFormatter),
                            LocalTime.of(hour, minute)
                        )
                    } catch (e: Throwable) { null }

                    if (scheduledStart == null) {
                        Log.w(TAG, "Invalid date for request ${request.requestId}")
                        continue
                    }

                    // A start exactly equal to now is not before it, so it falls to the
                    // rescheduling branch.
                    if (scheduledStart.isBefore(now)) {
                        // Старт был в прошлом — стартуем СРАЗУ
                        app.requestRepository.updateStatus(request.requestId, RequestStatus.IN_PROGRESS)
                        // Sync happens only in server mode for requests that already have a server
                        // ID. pushSync is true only when needsSync is false.
                        if (UserSession.isServerMode(context) && request.serverId != 0L) {
                            val api = ApiClient.get(context.applicationContext)
                            app.requestRepository.syncAutomaticStartStatusById(
                                request.requestId,
                                api,
                                pushSync = !request.needsSync
                            )
                        }
                        app.historyRepository.logStatusChange(
                            request.requestId,
                            RequestStatus.PLANNED.displayName,
                            RequestStatus.IN_PROGRESS.displayName
                        )
                        Log.i(TAG, "Auto-started missed request: ${request.requestId} ${request.carMake}")
                    } else {
                        // Запланировано на будущее — восстанавливаем будильники
                        val reqDate = try {
                            LocalDate.parse(request.scheduledDate, dateFormatter)
                        } catch (e: Throwable) { null }

                        // Alarms are rebuilt only for requests dated today or later, with the date
                        // parsed again using the same formatter.
                        if (reqDate != null && reqDate >= LocalDate.now()) {
                            AlarmScheduler.scheduleReminders(context, request)
                            Log.i(TAG, "Restored alarms for: ${request.requestId} ${request.carMake}")
                        }
                    }
                }
            } finally {
                pendingResult.finish()
            }
        }
    }
}
