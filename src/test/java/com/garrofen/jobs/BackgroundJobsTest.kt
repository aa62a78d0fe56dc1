package com.garrofen.jobs

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.garrofen.MainActivity
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.UserNotificationInbox
import com.garrofen.service.PdrMessagingService
import com.garrofen.util.FcmHelper
import com.garrofen.util.UserSession
import com.garrofen.worker.AlarmScheduler
import com.garrofen.worker.ReminderNotificationService
import com.garrofen.worker.SmsReminderWorker
import com.google.firebase.messaging.RemoteMessage
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** B1-B5, B7: each job started as Android starts it (alarm, boot broadcast, WorkManager, push). */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private val nm get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Before fun setUp() = freshApp()

    private fun localOwner() = UserSession.loginAsAdmin(app, "+79990001122", UserSession.hashPassword("secret1"), "Мастер")

    private fun request(days: Long, car: String = "Kia Rio", phone: String = "+79991112233") = runBlocking {
        val client = app.clientRepository.insert(Client(fullName = "Иван Петров", phoneNumber = phone))
        app.requestRepository.insert(RepairRequest(clientId = client, carMake = car, damageDescription = "Вмятина",
            scheduledDate = LocalDate.now().plusDays(days).toString(), scheduledTimeSlot = "10:00"))
    }

    private fun get(id: Long) = runBlocking { app.requestRepository.getById(id) }
    private fun titled(prefix: String) = nm.allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE).orEmpty().startsWith(prefix) }
    private fun extras(a: org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm) = shadowOf(a.operation).savedIntent

    @Test fun reminderAlarmThenAutoStartThenPostpone() {
        localOwner()
        val id = request(4)
        AlarmScheduler.scheduleReminders(app, get(id)!!)
        val (start, reminders) = alarms.scheduledAlarms.partition { extras(it).getBooleanExtra("extra_is_start", false) }
        assertEquals(listOf(1, 2, 3), reminders.map { extras(it).getIntExtra("extra_days_before", 0) }.sorted())

        alarms.fireAlarm(reminders.first { extras(it).getIntExtra("extra_days_before", 0) == 1 })
        waitFor("reminder") { titled("Ремонт завтра — Kia Rio") != null }
        waitFor("inbox entry") { runBlocking { UserNotificationInbox.load(app, false) }.any { it.localRequestId == id } }

        alarms.fireAlarm(start.single())
        waitFor("auto start") { get(id)!!.status == RequestStatus.IN_PROGRESS && titled("В работе — Kia Rio") != null }
        val started = titled("В работе — Kia Rio")!!
        val postpone = started.actions.first { it.title == "Отложить" }.actionIntent
        // the action opens the app itself, as Android 12+ blocks an activity started by a receiver
        assertTrue(shadowOf(postpone).isActivityIntent)
        postpone.send()
        idle()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(id, open.getLongExtra("postpone_request_id", 0))
        Robolectric.buildActivity(MainActivity::class.java, open).setup()
        assertTrue(nm.allNotifications.none { it === started })
        waitFor("date picker") { ShadowDialog.getLatestDialog() is DatePickerDialog }
        val moved = LocalDate.now().plusDays(5)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(moved.year, moved.monthValue - 1, moved.dayOfMonth); getButton(DatePickerDialog.BUTTON_POSITIVE).performClick() }
        waitFor("request moved") { get(id)!!.scheduledDate == moved.toString() }
    }

    @Test fun bootRestoresAlarmsStartsOverdueAndDigestRuns() {
        localOwner()
        val overdue = request(-1)
        val future = request(5)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        waitFor("overdue started") { get(overdue)!!.status == RequestStatus.IN_PROGRESS }
        waitFor("alarms restored") { alarms.scheduledAlarms.any { extras(it).getLongExtra("extra_request_id", 0) == future } }
        val daily = alarms.scheduledAlarms.single { extras(it).action == "com.garrofen.action.DAILY_REMINDER" }

        request(1, car = "Lada Vesta")
        alarms.fireAlarm(daily)
        waitFor("digest") { titled("Ремонт завтра — Lada Vesta") != null }
        waitFor("digest rescheduled") { alarms.scheduledAlarms.any { extras(it).action == "com.garrofen.action.DAILY_REMINDER" } }
    }

    @Test fun smsWorkerNotificationOpensSmsAppWithTemplateText() {
        localOwner()
        val id = request(2)
        SmsReminderWorker.schedule(app)
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("pdr_sms_reminder").get().size)
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(SmsReminderWorker::class.java))
        waitFor("sms notification") { titled("SMS клиенту: Иван Петров") != null }
        val sms = shadowOf(titled("SMS клиенту: Иван Петров")!!.actions.single().actionIntent).savedIntent
        val r = get(id)!!
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals(app.preferences.buildSmsText("Иван Петров", r.carMake, r.scheduledDate, r.scheduledTimeSlot), sms.getStringExtra("sms_body"))
    }

    @Test fun pushAddsAndDeletesRequestAndTokenIsRegistered() = Stub().use { stub ->
        val serverId = stub.employeeRequest(stub.owner(), LocalDate.now().plusDays(4).toString())

        val service = Robolectric.buildService(PdrMessagingService::class.java).create().get()
        fun push(type: String) = service.onMessageReceived(RemoteMessage.Builder("app").setData(
            mapOf("type" to type, "request_id" to "$serverId", "title" to "Заявка", "body" to type)).build())
        push("new_request")
        waitFor("pushed request stored") { runBlocking { app.requestRepository.getLocalIdByServerId(serverId) } != null }
        assertTrue(nm.allNotifications.any { it.extras.getString(Notification.EXTRA_TEXT) == "new_request" })
        push("request_deleted")
        waitFor("pushed delete") { runBlocking { app.requestRepository.getLocalIdByServerId(serverId) } == null }

        service.onNewToken("fcm-token-1")
        runBlocking { FcmHelper.registerToken(app) }
        val ws = stub.state().getJSONObject("workspaces").let { it.getJSONObject(it.keys().asSequence().first { k -> it.getJSONObject(k).getJSONObject("fcm_tokens").length() > 0 }) }
        assertTrue(ws.getJSONObject("fcm_tokens").has("fcm-token-1"))
        runBlocking { FcmHelper.unregisterToken(app) }
        assertTrue(stub.state().getJSONObject("workspaces").let { w -> w.keys().asSequence().none { w.getJSONObject(it).getJSONObject("fcm_tokens").length() > 0 } })
    }

    @Test fun appOpenSyncsRequestMadeOffline() = Stub().use { stub ->
        val token = stub.owner()
        request(6, car = "Offline Car")
        Robolectric.buildService(PdrMessagingService::class.java).create().get().onNewToken("fcm-token-2")
        launch()
        waitFor("request on server", 20000) {
            stub.call("GET", "/api/requests", token = token).getJSONArray("requests").let { a ->
                (0 until a.length()).any { a.getJSONObject(it).optString("carMake") == "Offline Car" }
            }
        }
        waitFor("new token on server") { stub.state().getJSONObject("workspaces").let { w -> w.keys().asSequence().any { w.getJSONObject(it).getJSONObject("fcm_tokens").has("fcm-token-2") } } }
        // the started reminder service is declared, and running it sets the daily alarm
        val reminders = shadowOf(app).nextStartedService
        assertEquals(ReminderNotificationService::class.java.name, app.packageManager.resolveService(reminders, 0)?.serviceInfo?.name)
        Robolectric.buildService(ReminderNotificationService::class.java, reminders).create().startCommand(0, 1)
        waitFor("daily alarm") { alarms.scheduledAlarms.any { extras(it).action == "com.garrofen.action.DAILY_REMINDER" } }
    }
}
