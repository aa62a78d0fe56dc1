package com.garrofen.data

import com.garrofen.data.db.AppDatabase
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.Expense
import com.garrofen.data.entity.PaymentAllocation
import com.garrofen.data.entity.PaymentRecord
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.entity.UserNotification
import com.garrofen.data.entity.WorkScheduleDay
import com.garrofen.data.repository.AnalyticsRepository
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.RequestHistoryRepository
import com.garrofen.data.repository.UserNotificationInbox
import com.garrofen.data.repository.WorkScheduleRepository
import com.garrofen.data.repository.WorkScheduleUiSettings
import com.garrofen.util.UserSession
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The four hand-written DAOs (history, inbox, work schedule, analytics) through their repositories,
 * built on AppDatabase.getInstance as PDRApplication builds them.
 */
@RunWith(RobolectricTestRunner::class)
class DataRepositoriesTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase

    // AppDatabase keeps its instance in a static field that outlives the app of one test.
    private fun forgetDatabase() =
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)

    @Before fun setUp() { forgetDatabase(); db = AppDatabase.getInstance(app) }

    @After fun tearDown() { db.close(); forgetDatabase() }

    private suspend fun request(clientId: Long, status: RequestStatus, date: String, cost: Double,
                                completedAt: String? = null, actual: Double? = null, draft: Int = 0) =
        db.repairRequestDao().insertRequest(RepairRequest(clientId = clientId, carMake = "Lada",
            damageDescription = "", scheduledDate = date, scheduledTimeSlot = "10:00", status = status,
            estimatedCost = cost, actualCost = actual, completedAt = completedAt, source = "Авито",
            draftNumber = draft, createdAt = "2030-01-05T09:00:00"))

    @Test fun historyInboxScheduleAndAnalytics() = runBlocking {
        val clientId = ClientRepository(db.clientDao()).insert(Client(fullName = "Иван", phoneNumber = "+79990000001"))
        val r1 = request(clientId, RequestStatus.DONE, "2030-01-09", 5000.0, "2030-01-10T12:00:00", actual = 4000.0)
        request(clientId, RequestStatus.DONE, "2030-01-11", 3000.0)
        request(clientId, RequestStatus.DONE, "2030-01-20", 9000.0, "2030-02-01T10:00:00")
        request(clientId, RequestStatus.PLANNED, "2030-01-12", 7000.0)
        request(clientId, RequestStatus.DRAFT, "", 0.0, draft = 1)

        // History: events of one request, oldest first.
        val history = RequestHistoryRepository(db.requestHistoryDao())
        history.logCreated(r1, "Lada", "2030-01-09", "10:00")
        history.logStatusChange(r1, "PLANNED", "DONE")
        assertEquals(listOf("CREATED", "STATUS_CHANGED"), history.getHistory(r1).first().map { it.eventType })

        // Inbox: a local event and a server row; clearing drops the local one and queues the
        // server one for deletion; a sync's cleanup keeps local-only rows.
        UserSession.saveServerId(app, "u1")
        UserNotificationInbox.recordLocal(app, "repair_reminder", "Напоминание", "Завтра")
        repeat(100) { if (UserNotificationInbox.load(app, false).isEmpty()) delay(20) }
        val dao = db.userNotificationDao()
        dao.upsert(UserNotification(userKey = "server:u1", serverId = 7, eventType = "x", title = "t", body = "b",
            createdAt = "2030-01-01T00:00:00Z", source = "server"))
        dao.deleteCleanServerRowsForUser("server:u1")
        assertEquals(listOf("local"), UserNotificationInbox.load(app, false).map { it.source })
        dao.upsert(UserNotification(userKey = "server:u1", serverId = 7, eventType = "x", title = "t", body = "b",
            createdAt = "2030-01-01T00:00:00Z", source = "server"))
        UserNotificationInbox.markRead(app, UserNotificationInbox.load(app, false).first { it.serverId == 7L })
        assertEquals(listOf("read"), dao.getPendingServerActions("server:u1").map { it.pendingAction })
        UserNotificationInbox.clear(app)
        assertEquals(listOf(7L to "delete"), UserNotificationInbox.load(app, false).map { it.serverId to it.pendingAction })
        UserNotificationInbox.markRead(app, UserNotificationInbox.load(app, false).single())
        assertEquals(listOf("delete"), dao.getPendingServerActions("server:u1").map { it.pendingAction })

        // Work schedule: a deleted day stays as a pending tombstone, hidden from the lists.
        val schedule = WorkScheduleRepository(db.workScheduleDao())
        schedule.upsert(WorkScheduleDay("2030-01-10", "work"))
        schedule.upsert(WorkScheduleDay("2030-01-11", "off"))
        schedule.delete("2030-01-11")
        schedule.saveUiSettings(WorkScheduleUiSettings(pattern = "2x2"))
        assertEquals(listOf("2030-01-10"), schedule.getAll().first().map { it.date })
        assertEquals("2x2", schedule.getUiSettingsOnce()!!.pattern)
        assertEquals(3, db.workScheduleDao().getPendingSync().size)

        // Analytics for January: two done requests (4000 actual, 3000 estimate), one paid in full.
        db.financeDocumentsDao().createPayment(PaymentRecord(clientId = clientId, amount = 4000.0,
            paidAt = "2030-01-10", method = "cash", createdAt = "2030-01-10"), listOf(PaymentAllocation(0, r1, 4000.0)))
        val analytics = AnalyticsRepository(db.analyticsDao(), app)
        analytics.addExpense(Expense(date = "2030-01-12", amount = 500.0, needsSync = true))
        assertEquals(1, analytics.getPendingExpenses().size)
        val s = analytics.getPeriodStats("2030-01-01", "2030-01-31").first()
        assertEquals(listOf(7000.0, 500.0, 6500.0, 4000.0, 3000.0), listOf(s.revenue, s.expenses, s.netProfit, s.receivedPayments, s.outstandingAmount))
        assertEquals(listOf(2, 2, 1, 1, 0, 1, 1), listOf(s.doneCount, s.workDays, s.fullyPaidCount, s.unpaidCount, s.partiallyPaidCount, s.draftsCreatedCount, s.activeDraftsCount))
        assertEquals(listOf(Triple("Авито", 2, 7000.0)), s.sourceStats.map { Triple(it.source, it.count, it.revenue) })

        // The server's list replaces synced server rows only: a local row not waiting for upload stays.
        db.analyticsDao().insertExpense(Expense(date = "2030-01-13", amount = 100.0, serverId = 3))
        db.analyticsDao().insertExpense(Expense(date = "2030-01-14", amount = 200.0))
        db.analyticsDao().replaceSyncedExpensesFromServer(listOf(Expense(date = "2030-01-15", amount = 300.0, serverId = 4)))
        assertEquals(listOf(200.0, 300.0, 500.0), db.analyticsDao().getAllExpensesOnce().map { it.amount }.sorted())
    }
}
