/*
 * Checks the request detail screen under Robolectric. Before each test, setUp seeds an owner with
 * a client and one request dated today, opens the detail destination with its requestId, and waits
 * until the client name is shown. Tests act through the click helper, which fails on a control
 * that is not shown, and verify results with ScreenKit.get, the repositories and the navigation
 * controller. The tests cover displayed costs, completion with an hourly total, rescheduling and
 * reassignment, reassignment racing a server push, gallery photos, and the call, SMS, finance and
 * delete actions.
 */
package com.garrofen.ui.detail

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.MainActivity
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.RequestStatus
import com.garrofen.jobs.Stub
import com.garrofen.ui.ScreenKit
import com.garrofen.ui.ScreenKit.dialog
import com.garrofen.ui.ScreenKit.idleUntil
import com.garrofen.ui.ScreenKit.nav
import com.garrofen.ui.ScreenKit.open
import com.garrofen.ui.ScreenKit.pick
import com.garrofen.util.RequestCostDisplay.money
import com.garrofen.util.UserSession
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** D1-D6: the request detail screen. */
@RunWith(RobolectricTestRunner::class)
class DetailScreenTest {
    private val app get() = com.garrofen.jobs.app
    private lateinit var a: MainActivity
    /**
     * Id of the request created in setUp, used by every test and by history.
     */
    private var id = 0L

    private val nav get() = a.nav
    private fun text(v: Int) = a.findViewById<TextView>(v).text.toString()
    /**
     * check throws IllegalStateException carrying the view's resource entry name when the view is
     * not shown, so a test cannot press a control a user could not see.
     */
    private fun click(v: Int) = a.findViewById<View>(v).run { check(isShown) { resources.getResourceEntryName(v) }; performClick() }
    /**
     * The first emission of the history flow serves as a snapshot for this request.
     */
    private fun history() = runBlocking { app.historyRepository.getHistory(id).first() }

    @Before
    fun setUp() {
        val clientId = ScreenKit.ownerWithClient()
        // The seeded request's figures give the values the first test expects.
        id = ScreenKit.request(clientId, LocalDate.now().toString())
        a = open(R.id.detailFragment, bundleOf("requestId" to id))
        idleUntil { a.findViewById<TextView>(R.id.tv_client_name)?.text == "Иван Петров" }
    }

    @Test
    fun showsClientCarCostPrepaymentAndRemaining() {
        assertEquals("+79991112233", text(R.id.tv_client_phone))
        assertEquals("Kia Rio", text(R.id.tv_car_make))
        assertEquals(money(10000.0), text(R.id.tv_estimated_cost))
        assertEquals(money(3000.0), text(R.id.tv_prepayment_amount))
        // The remaining amount is 10000 − 3000 = 7000. It is waited for, unlike the other fields,
        // which are asserted at once.
        idleUntil { text(R.id.tv_remaining_amount) == money(7000.0) }
    }

    @Test
    fun doneWithHourlyTotalSetsCompletionAndHistoryShowsIt() {
        // Switches the request to hourly pricing at 1500 per hour through the repository, then
        // waits for the screen to show it.
        runBlocking { app.requestRepository.update(ScreenKit.get(id).copy(pricingMode = "hourly", hourlyRateRub = 1500.0)) }
        idleUntil { text(R.id.tv_estimated_cost).startsWith("Почасовая") }
        click(R.id.btn_status_done)
        dialog().findViewById<EditText>(R.id.et_hours)!!.setText("3")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { ScreenKit.get(id).status == RequestStatus.DONE }
        assertNotNull(ScreenKit.get(id).completedAt)
        // The final amount is 3 hours × 1500 = 4500, within a tolerance of 0.01.
        assertEquals(4500.0, runBlocking { app.requestRepository.getCompletion(id) }!!.completion.finalAmount, 0.01)
        // D5: the history card lists the status change.
        var events = history()
        // History is reread on each poll until the count label equals the number of events, and
        // the list must then show the same number.
        idleUntil { events = history(); events.isNotEmpty() && text(R.id.tv_history_count) == events.size.toString() }
        assertEquals(events.size, a.findViewById<RecyclerView>(R.id.rv_history).adapter!!.itemCount)
    }

    @Test
    fun rescheduleMovesTheDateWritesHistoryAndReassigns() {
        // Takes the first Tuesday at least 7 days ahead. For a Wednesday today, +7 is a Wednesday,
        // so the date lands at +13.
        val day = generateSequence(LocalDate.now().plusDays(7)) { it.plusDays(1) }
            .first { it.dayOfWeek == DayOfWeek.TUESDAY }
        // The planning section is expanded first, otherwise the date field is hidden and click
        // fails its check.
        click(R.id.layout_planning_toggle)
        click(R.id.et_planning_date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog takes a zero-based month, hence monthValue − 1.
            updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        click(R.id.btn_save_planning)
        idleUntil { ScreenKit.get(id).scheduledDate == day.toString() }
        idleUntil { history().any { it.eventType == "DATE_CHANGED" } }

        // The reassign dialog needs a team member, and pick(0) chooses this one.
        UserSession.addTeamMember(app, "+79995550011", "Мастер Олег")
        click(R.id.btn_reassign)
        dialog().pick(0)
        idleUntil { ScreenKit.get(id).assignedTo == "+79995550011" }
    }

    @Test
    fun reassignmentMadeWhileAPushIsAnsweredStaysAndReachesTheServer() = Stub().use { server ->
        val token = server.owner("+79990000001", "secret1")
        // Sets an active pro plan and two team members, who become choices 0 and 1 in the reassign
        // dialog.
        UserSession.savePlan(app, "pro", active = true, maxEmployees = 0)
        UserSession.addTeamMember(app, "+79995550011", "Мастер Олег")
        UserSession.addTeamMember(app, "+79995550022", "Мастер Пётр")
        // The client handed to the repository's manual sync calls.
        val api = ApiClient.get(app)
        // Waits for the request on the server with the given assignee, pushing it again while it is pending.
        fun synced(phone: String) = idleUntil(20000) {
            val r = ScreenKit.get(id)
            // A row that already has a server id but is still pending is pushed again on each
            // poll.
            if (r.serverId > 0 && r.needsSync) runBlocking { app.requestRepository.syncPendingById(id, api, app, app.clientRepository) }
            // The wait ends only when the row has a server id, the expected assignee and nothing
            // pending.
            r.serverId > 0 && r.assignedTo == phone && !r.needsSync
        }
        nav.navigate(R.id.detailFragment, bundleOf("requestId" to id))
        idleUntil { a.findViewById<TextView>(R.id.tv_client_name)?.text == "Иван Петров" }
        // An empty assignee first waits for the initial upload.
        synced("")
        click(R.id.btn_reassign)
        dialog().pick(0)
        synced("+79995550011")
        // A push of the row as read now is answered after the next reassignment.
        val read = ScreenKit.get(id)
        // The reassignment happens after the snapshot, so read still holds the previous assignee.
        click(R.id.btn_reassign)
        dialog().pick(1)
        synced("+79995550022")
        // Pushes the stale snapshot after the newer assignment has synced.
        runBlocking { app.requestRepository.syncPendingOne(read, api, app, app.clientRepository) }
        // The local row keeps the newer assignee despite the stale push.
        assertEquals("+79995550022", ScreenKit.get(id).assignedTo)
        synced("+79995550022")
        val onServer = server.call("GET", "/api/requests/${read.serverId}", token = token).getJSONObject("request")
        // The server also ends with the newer assignee.
        assertEquals("+79995550022", onServer.getString("assignedToPhone"))
    }

    @Test
    fun galleryPhotoIsAddedOpenedAndDeleted() {
        // A small file in app storage stands in for the gallery pick; only its URI is returned to
        // the screen.
        val file = File(app.filesDir, "dent.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        click(R.id.layout_photos_toggle)
        click(R.id.btn_add_gallery)
        val started = shadowOf(a).nextStartedActivityForResult
        // Answers the gallery intent with RESULT_OK and the file URI.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val rv = a.findViewById<RecyclerView>(R.id.rv_photos)
        // Waits for both the adapter item and a laid-out row, since the row's views are clicked
        // next.
        idleUntil { rv.adapter!!.itemCount == 1 && rv.childCount == 1 }
        rv.getChildAt(0).findViewById<View>(R.id.iv_photo).performClick()
        idleUntil { nav.currentDestination?.id == R.id.fullscreenPhotoFragment }
        click(R.id.btn_close)
        idleUntil { nav.currentDestination?.id == R.id.detailFragment && a.findViewById<View>(R.id.layout_photos_toggle) != null }
        // After returning from the fullscreen photo, the photos section is toggled again so its
        // list is shown.
        click(R.id.layout_photos_toggle)
        idleUntil { a.findViewById<RecyclerView>(R.id.rv_photos).childCount == 1 }
        a.findViewById<RecyclerView>(R.id.rv_photos).getChildAt(0).findViewById<View>(R.id.btn_delete).performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { runBlocking { app.photoRepository.getPhotosForRequest(id).first() }.isEmpty() }
    }

    @Test
    fun callSmsFinanceAndDelete() {
        click(R.id.btn_call_client)
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).nextStartedActivity.action)
        click(R.id.btn_sms_client)
        assertEquals(Intent.ACTION_SENDTO, shadowOf(a).nextStartedActivity.action)
        click(R.id.btn_finance_documents)
        idleUntil { nav.currentDestination?.id == R.id.financeDocumentsFragment }
        nav.navigateUp()
        idleUntil { a.findViewById<View>(R.id.btn_delete_request) != null }
        click(R.id.btn_delete_request)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Any destination other than the detail screen counts as leaving it.
        idleUntil { nav.currentDestination?.id != R.id.detailFragment }
        // Passes whether the row is marked deleted or no longer found, since null falls back to
        // true.
        assertTrue(runBlocking { app.requestRepository.getById(id) }?.isDeleted ?: true)
    }
}
