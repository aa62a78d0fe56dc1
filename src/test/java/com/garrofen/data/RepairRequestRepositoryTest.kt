package com.garrofen.data

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.CreateRequestBody
import com.garrofen.data.dao.ClientDao
import com.garrofen.data.db.AppDatabase
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.entity.RequestStatus.CANCELLED
import com.garrofen.data.entity.RequestStatus.DONE
import com.garrofen.data.entity.RequestStatus.DRAFT
import com.garrofen.data.entity.RequestStatus.IN_PROGRESS
import com.garrofen.data.entity.RequestStatus.PLANNED
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.jobs.Stub
import com.garrofen.jobs.app
import com.garrofen.jobs.freshApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** RepairRequestRepository as PDRApplication builds it: numbering, drafts, status times, busy dates, sync. */
@RunWith(RobolectricTestRunner::class)
class RepairRequestRepositoryTest {

    private val repo get() = app.requestRepository

    // Also after: the next app's start must not pick up this test's database.
    @Before fun setUp() = freshApp()
    @After fun tearDown() = freshApp()

    private suspend fun client() = app.clientRepository.insert(Client(fullName = "Иван", phoneNumber = "+79990000001"))

    private fun req(clientId: Long, status: RequestStatus = PLANNED, date: String = "2030-01-10", assignedTo: String = "") =
        RepairRequest(clientId = clientId, carMake = "Lada", damageDescription = "вмятина", scheduledDate = date,
            scheduledTimeSlot = "10:00", status = status, selectedZoneIds = "", assignedTo = assignedTo)

    @Test fun requestReadsBackAfterDatabaseReopen() = runBlocking {
        val id = repo.insert(req(client()))
        app.database.close()
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val db = AppDatabase.getInstance(app)
        val back = RepairRequestRepository(db.repairRequestDao(), db.requestCompletionDao(), db.clientVehicleDao()).getById(id)!!
        assertEquals(Triple("вмятина", 1, true), Triple(back.damageDescription, back.requestNumber, back.needsSync))
        db.close()
    }

    @Test fun requestsAndDraftsAreNumberedAndAConvertedDraftGetsANumber() = runBlocking {
        val c = client()
        val ids = listOf(repo.insert(req(c)), repo.insert(req(c)), repo.insert(req(c, DRAFT, date = "")))
        assertEquals(listOf(1, 2, 0), ids.map { repo.getById(it)!!.requestNumber })
        assertEquals(1 to 2, repo.getById(ids[2])!!.draftNumber to repo.getNextDraftNumber())

        repo.update(repo.getById(ids[2])!!.copy(status = PLANNED, scheduledDate = "2030-01-11"))
        val converted = repo.getById(ids[2])!!
        assertEquals(3 to 4, converted.requestNumber to repo.getNextRequestNumber())
        assertNotNull(converted.draftConvertedAt)
    }

    @Test fun statusTimestampsAndBusyDates() = runBlocking {
        val c = client()
        val planned = repo.insert(req(c, date = "2030-02-01", assignedTo = "+79990000002"))
        val done = repo.insert(req(c, date = "2030-02-02"))
        val other = repo.insert(req(c, date = "2030-02-03"))

        repo.updateStatus(planned, IN_PROGRESS)
        assertNotNull(repo.getById(planned)!!.workStartedAt)
        repo.updateStatus(done, DONE, "2030-02-02T12:00:00")
        assertEquals("2030-02-02T12:00:00", repo.getById(done)!!.completedAt)
        repo.updateStatus(other, CANCELLED)
        assertNotNull(repo.getById(other)!!.completedAt)
        repo.updateStatus(other, PLANNED)
        assertNull(repo.getById(other)!!.completedAt)

        // A request never sent to the server is removed at once and frees its date.
        repo.delete(repo.getById(other)!!)
        assertNull(repo.getById(other))
        assertEquals(listOf("2030-02-01"), repo.getBusyDates().first())
        assertEquals(listOf("2030-02-01"), repo.getBusyDatesByEmployee("+79990000002").first())
        assertTrue(repo.getBusyDatesByEmployee("+79990000009").first().isEmpty())
    }

    @Test fun syncPushesPullsAndDeletesThroughTheServer() = runBlocking {
        Stub().use { stub ->
            stub.owner()
            val api = ApiClient.get(app)
            // Push: the client goes up first, the server numbers the request.
            val id = repo.insertAndSync(req(client()), api, app, app.clientRepository)
            val pushed = repo.getById(id)!!
            assertTrue(pushed.serverId != 0L && !pushed.needsSync)
            assertEquals(1, pushed.requestNumber)
            // A copy read before that push's answer (no server id yet), pushed again, files no second request.
            repo.syncPendingOne(pushed.copy(serverId = 0L, needsSync = true), api, app, app.clientRepository)
            assertEquals(1, api.getRequests().body()!!.requests.size)

            // A status written while the answer to a push is stored (here: during its client lookup) stays and is sent next.
            val clientDao = app.database.clientDao()
            val racing = ClientRepository(object : ClientDao by clientDao {
                override suspend fun getLocalIdByServerId(serverId: Long) =
                    clientDao.getLocalIdByServerId(serverId).also { repo.updateStatus(id, IN_PROGRESS) }
            })
            repo.update(pushed.copy(assignedTo = "+79990000002"))
            repo.syncPendingOne(repo.getById(id)!!, api, app, racing)
            assertEquals(IN_PROGRESS to true, repo.getById(id)!!.run { status to needsSync })

            // Pull: a request made elsewhere arrives, its client mapped to the local one.
            val serverClientId = app.clientRepository.getById(pushed.clientId)!!.serverId
            val other = api.createRequest(CreateRequestBody(clientId = serverClientId, carMake = "Kia",
                damageDescription = "капот", scheduledDate = "2030-03-01", scheduledTimeSlot = "12:00")).body()!!.request
            repo.syncWithServer(api, app, app.clientRepository)
            assertEquals(IN_PROGRESS.name, api.getRequest(pushed.serverId).body()!!.request.status)
            val pulled = repo.getById(repo.getLocalIdByServerId(other.requestId)!!)!!
            assertEquals(pushed.clientId to 2, pulled.clientId to pulled.requestNumber)

            // A soft delete waits for the sync, which deletes on the server, then locally.
            repo.delete(pushed)
            repo.syncWithServer(api, app, app.clientRepository)
            assertNull(repo.getById(id))
            assertEquals(404, api.getRequest(pushed.serverId).code())
        }
    }
}
