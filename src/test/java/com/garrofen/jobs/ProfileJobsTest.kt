/*
 * Drives the profile area of the started app through its screens, one test per flow, and checks
 * each result both in the views and on the stub server through direct HTTP calls. Every test
 * starts from freshApp; most open a Stub, whose owner() registers an owner and puts his tokens
 * into the app session before the activity is launched and the profile tab selected. The private
 * helpers poll with waitFor, which idles the main looper between checks, so clicks, dialogs and
 * list rows are only used once they exist. Dialog answers always act on the latest AlertDialog
 * that ShadowDialog reports.
 */
package com.garrofen.jobs

import android.app.Activity
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.MainActivity
import com.garrofen.R
import com.garrofen.data.entity.Client
import com.garrofen.util.SyncMigrationHelper
import com.garrofen.util.UserSession
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A7, P1-P5 through the screens of the started app, against the stubs/ server. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    /**
     * Runs before every test, so no database, WorkManager, API client or sync lock carries over
     * from the test before.
     */
    @Before fun setUp() = freshApp()

    /**
     * Null before the nav graph is set, which at() simply treats as not yet arrived.
     */
    private fun MainActivity.dest() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.currentDestination?.id
    /**
     * The resource entry name only labels the timeout message.
     */
    private fun MainActivity.at(id: Int) = waitFor(resources.getResourceEntryName(id)) { dest() == id }
    /**
     * The click is retried inside waitFor and counts only once the view exists, is shown and
     * enabled and performClick reports it handled, so a button still disabled while a screen loads
     * is never tapped too early.
     */
    private fun MainActivity.click(id: Int) = waitFor("click ${resources.getResourceEntryName(id)}") { findViewById<View>(id)?.let { it.isShown && it.isEnabled && it.performClick() } == true }
    private fun MainActivity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    /**
     * Setting selectedItemId goes through the bar's own listener as a tap would; the menu item id
     * must equal the destination id, since at() waits for that id.
     */
    private fun MainActivity.tab(id: Int) { findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id; at(id) }
    /**
     * Waits until the adapter position has a bound view holder; before the first layout pass, or
     * while the list is empty, findViewHolderForAdapterPosition gives null. The lateinit is
     * assigned only inside the condition, so it is set by the time waitFor returns.
     */
    private fun MainActivity.row(rv: Int, pos: Int = 0): View { lateinit var v: View
        waitFor("row $pos") { findViewById<RecyclerView>(rv).findViewHolderForAdapterPosition(pos)?.itemView?.also { v = it } != null }; return v }
    /**
     * Depth first, the view itself first; used to find inputs and texts inside dialogs and rows.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
    /**
     * A dismissed dialog stays the latest until another opens, hence the isShowing check.
     */
    private fun dialog(): AlertDialog { waitFor("dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }; return ShadowDialog.getLatestDialog() as AlertDialog }
    private fun answer(text: String? = null, button: Int = DialogInterface.BUTTON_POSITIVE) = dialog().run {
        // Only the first EditText in the dialog's view tree is filled, so a dialog with several
        // inputs gets just the first one.
        text?.let { t -> views(window!!.decorView).filterIsInstance<EditText>().first().setText(t) }
        // idle runs the work the button's handler posted before the test goes on.
        getButton(button).performClick(); idle()
    }
    /**
     * Tells whose token this is; after logout the test expects 401 here.
     */
    private fun Stub.me(token: String) = call("GET", "/api/auth/me", token = token)

    @Test fun profileNameEmailUpdateCheckAndLogout() {
        val apk = File.createTempFile("app", ".apk").apply { writeText("apk") }
        // The stub is told of a higher app version code and given an APK, so the update check
        // finds a newer build and offers a download; the file only has to exist.
        Stub("--app-version-code", "25", "--apk", apk.path).use { stub ->
            val token = stub.owner()
            val a = launch()
            a.tab(R.id.profileFragment)
            a.click(R.id.btn_edit_profile); answer("Пётр Иванов")
            waitFor("name on server") { stub.me(token).getJSONObject("user").getString("full_name") == "Пётр Иванов" }

            a.type(R.id.et_account_email, "petr@mail.example")
            a.click(R.id.btn_request_email_code)
            lateinit var code: String
            // The code is sent asynchronously, so the stub's debug endpoint is polled until it
            // answers 200, and the code is taken from that same answer.
            waitFor("code issued") { stub.call("GET", "/debug/last-code?purpose=email_verify&email=petr@mail.example").run { code = optString("code"); getInt("_status") == 200 } }
            a.type(R.id.et_email_code, code)
            a.click(R.id.btn_verify_email_code)
            waitFor("email verified") { a.findViewById<TextView>(R.id.tv_email_status).text.toString() == "Email подтверждён: petr@mail.example" }
            assertTrue(stub.call("GET", "/api/auth/email/status", token = token).getBoolean("email_verified"))

            a.click(R.id.btn_check_update)
            waitFor("update dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.text == "Скачать APK" }
            answer()
            // The shadow DownloadManager records enqueued requests; the test takes id 1 as the one
            // the update dialog enqueued.
            val dm = shadowOf(a.getSystemService(DownloadManager::class.java))
            val download = shadowOf(dm.getRequest(1))
            assertTrue(download.uri.toString().endsWith("/downloads/app.apk"))
            // The file is put at the request's destination and the status set to successful, so
            // the app sees a finished download with its file in place.
            File(download.destination.path!!).apply { parentFile!!.mkdirs(); writeText("apk") }
            download.status = DownloadManager.STATUS_SUCCESSFUL
            // idleFor moves the main looper's clock a second per poll, so work the app posts with
            // a delay also runs; plain idle would leave it waiting.
            waitFor("install prompt") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.text == "Установить" }
            // The negative button declines the install, so no package installer is started.
            answer(button = DialogInterface.BUTTON_NEGATIVE)

            a.findViewById<View>(R.id.btn_logout).performClick(); answer()
            a.at(R.id.loginFragment)
            // Logout must have ended the session on the server too, not only locally.
            assertEquals(401, stub.me(token).getInt("_status"))
            assertTrue(!UserSession.isLoggedIn(app))
        }
    }

    /**
     * Needs no server: the session and one client are set up locally, so the reset has a row to
     * delete.
     */
    @Test fun resetAllDataEmptiesTheDatabase() {
        UserSession.loginAsAdmin(app, "+79990001122", UserSession.hashPassword("secret1"), "Мастер")
        runBlocking { app.clientRepository.insert(Client(fullName = "Иван", phoneNumber = "+79991112233")) }
        val a = launch()
        a.tab(R.id.profileFragment)
        a.findViewById<View>(R.id.btn_full_reset).performClick(); answer()
        // The longer timeout covers the reset and the onboarding the app passes through before it
        // settles on login.
        waitFor("reset, onboarding, login", 30000) { a.dest() == R.id.loginFragment }
        assertTrue(!UserSession.isLoggedIn(app))
        assertEquals(0, runBlocking { app.database.clientDao().getAllClientsOnce() }.size)
    }

    @Test fun migrationUploadsLocalData() = Stub().use { stub ->
        val token = stub.owner()
        // insertLocalOnly keeps the client on the device only, so it reaches the server solely
        // through the migration.
        runBlocking { app.clientRepository.insertLocalOnly(Client(fullName = "Старый клиент", phoneNumber = "+79991112244")) }
        UserSession.savePlan(app, "pro", true, 0)
        val a = launch()
        a.tab(R.id.profileFragment)
        a.click(R.id.row_sync); answer()
        // Migration counts as done once the helper no longer reports it needed; the server's first
        // client must then be the local one.
        waitFor("migrated") { !SyncMigrationHelper.isMigrationNeeded(app) }
        assertEquals("Старый клиент", stub.call("GET", "/api/clients", token = token).getJSONArray("clients").getJSONObject(0).getString("full_name"))
    }

    @Test fun teamInviteJoinPercentPasswordAndRevoke() = Stub().use { stub ->
        val admin = stub.owner()
        val invite = stub.call("GET", "/api/team/invite", token = admin).getString("invite_code")
        // The employee joins with the owner's invite through the API, so the team list already has
        // a member when the screen opens.
        stub.call("POST", "/api/auth/invite/join", JSONObject().put("invite_code", invite).put("phone", "+79995556677")
            .put("password", "emp123").put("full_name", "Сотрудник Сидоров"))
        UserSession.savePlan(app, "team", true, 10, teamActive = true)
        val a = launch()
        a.tab(R.id.profileFragment)
        a.click(R.id.btn_manage_team)
        a.at(R.id.teamFragment)
        waitFor("invite code") { a.findViewById<TextView>(R.id.tv_team_invite_code).text.toString() == invite }
        val member = a.row(R.id.rv_team)
        // Read anew on each call so the waits see fresh server state; the first member is taken as
        // the employee.
        fun team() = stub.call("GET", "/api/team", token = admin).getJSONArray("members").getJSONObject(0)

        member.findViewById<View>(R.id.btn_member_percent).performClick(); answer("40")
        // The server keeps the percent as a number, compared here as 40.0.
        waitFor("40 % on server") { team().getDouble("revenue_percent") == 40.0 }
        // The row is looked up again instead of reusing member, since the list can be redrawn
        // after the percent change.
        a.row(R.id.rv_team).findViewById<View>(R.id.btn_reset_password).performClick(); answer("newpass7")
        waitFor("password delivery dialog") { dialog().getButton(DialogInterface.BUTTON_POSITIVE).text == "Отправить по SMS" }
        val login = JSONObject().put("phone", "+79995556677").put("password", "newpass7")
        // The new password must already work on the server while the delivery dialog is still
        // open.
        assertEquals(200, stub.call("POST", "/api/auth/login", login).getInt("_status"))
        // Declining skips sending the password by SMS.
        answer(button = DialogInterface.BUTTON_NEGATIVE)

        a.row(R.id.rv_team).findViewById<View>(R.id.btn_remove_member).performClick(); answer()
        // The member stays listed but marked inactive, and the same credentials then get 403 at
        // login.
        waitFor("access revoked") { !team().getBoolean("is_active") }
        assertEquals(403, stub.call("POST", "/api/auth/login", login).getInt("_status"))
    }

    @Test fun supportTicketWithScreenshotAnsweredClosedDeleted() = Stub().use { stub ->
        val token = stub.owner()
        val a = launch()
        a.tab(R.id.profileFragment)
        a.click(R.id.row_contact_dev)
        a.at(R.id.supportFragment)
        a.click(R.id.btn_new_ticket)
        a.at(R.id.newTicketFragment)
        a.type(R.id.et_message, "Не открывается календарь")
        // The attach button starts an activity for a result; the next lines answer it as if the
        // user had picked a file.
        a.click(R.id.btn_attach)
        val shot = File(app.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The result is RESULT_OK with a file URI to a small file in the cache; its three bytes
        // only need to exist.
        shadowOf(a).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(shot))) }
        waitFor("attached") { a.findViewById<TextView>(R.id.tv_attach_count).text.toString() == "Прикреплено: 1/5" }
        a.click(R.id.btn_send)
        a.at(R.id.supportFragment)
        val ticket = stub.call("GET", "/api/support/tickets", token = token).getJSONArray("tickets").getJSONObject(0)
        // The ticket id is read with get() so its JSON type does not matter; the first message
        // must carry exactly one attachment.
        assertEquals(1, stub.call("GET", "/api/support/tickets/${ticket.get("ticket_id")}", token = token)
            .getJSONArray("messages").getJSONObject(0).getJSONArray("attachments").length())
        // The debug endpoint adds a staff reply to the ticket, which the thread screen must then
        // show.
        stub.call("POST", "/debug/support-reply", JSONObject().put("ticket_id", ticket.get("ticket_id")).put("body", "Обновите приложение"))

        // The tickets list has just the one ticket, so the first row opens it.
        a.row(R.id.rv_tickets).performClick()
        a.at(R.id.ticketThreadFragment)
        waitFor("reply shown") { views(a.findViewById(R.id.ll_messages)).any { (it as? TextView)?.text == "Обновите приложение" } }
        a.click(R.id.btn_close); answer()
        a.at(R.id.supportFragment)
        a.row(R.id.rv_tickets).performClick()
        // After closing, the same ticket is opened again and deleted, and the server list must end
        // up empty.
        a.click(R.id.btn_delete); answer()
        waitFor("deleted on server") { stub.call("GET", "/api/support/tickets", token = token).getJSONArray("tickets").length() == 0 }
    }

    @Test fun subscriptionListsServerPlansAndPromoIsRefused() = Stub().use { stub ->
        val token = stub.owner()
        val a = launch()
        a.tab(R.id.profileFragment)
        a.click(R.id.btn_manage_pro)
        a.at(R.id.subscriptionFragment)
        val plans = stub.call("GET", "/api/billing/plans", token = token).getJSONArray("plans")
        // One child per plan the server lists; then the first plan's title must be the one shown
        // at the top.
        waitFor("plans listed") { a.findViewById<ViewGroup>(R.id.plans_container).childCount == plans.length() }
        assertEquals(plans.getJSONObject(0).getString("title"), a.findViewById<TextView>(R.id.tv_plan_title).text.toString())
        a.type(R.id.et_promo_code, "FREE2026")
        a.click(R.id.btn_apply_promo)
        waitFor("promo refused") { a.findViewById<TextView>(R.id.tv_promo_status).text.toString() == "Промокоды на этом сервере не принимаются" }
        // The refused promo must leave the session without active access.
        assertTrue(!UserSession.hasActiveAccess(app))
    }

    @Test fun notificationCentreBadgeReadClearAndJump() = Stub().use { stub ->
        val admin = stub.owner()
        // An employee joins through the invite and files a request, which gives the owner server
        // notifications before launch; the badge is expected to read 2.
        stub.employeeRequest(admin, "2030-01-10")
        val a = launch()
        a.tab(R.id.profileFragment)
        waitFor("badge") { a.findViewById<TextView>(R.id.tv_notification_badge).run { visibility == View.VISIBLE && text.toString() == "2" } }
        a.click(R.id.btn_notifications)
        // A lambda, so each poll reads the list from the dialog showing at that moment.
        val rv = { ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_notifications) }
        lateinit var item: View
        // Only the first four positions are scanned for the row titled with the new request.
        waitFor("request notification") { (0 until 4).mapNotNull { rv().findViewHolderForAdapterPosition(it)?.itemView }
            .firstOrNull { v -> views(v).any { (it as? TextView)?.text == "Новая заявка" } }?.also { item = it } != null }
        item.performClick(); idle()
        // Tapping the row must mark the new_request notification as read on the server.
        waitFor("read on server") { stub.call("GET", "/api/notifications", token = admin).getJSONArray("notifications").let { n ->
            (0 until n.length()).any { n.getJSONObject(it).getString("event_type") == "new_request" && n.getJSONObject(it).getBoolean("is_read") } } }
        // The opened notification shows a text with a single ClickableSpan that links to the
        // request.
        val link = views(dialog().window!!.decorView).filterIsInstance<TextView>().first { it.text.contains("Объект: ") }
        val span = (link.text as android.text.Spanned).getSpans(0, link.text.length, android.text.style.ClickableSpan::class.java).single()
        // The request must have synced into the local repository first, so the detail screen has
        // it to show.
        waitFor("request synced") { runBlocking { app.requestRepository.getAllRequests().first() }.isNotEmpty() }
        span.onClick(link)
        a.at(R.id.detailFragment)

        a.click(R.id.btn_notifications)
        // The clear button is retried until enabled, since the notifications load after the dialog
        // opens.
        waitFor("clear") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_clear_notifications)?.let { it.isEnabled && it.performClick() } == true }
        answer()
        waitFor("cleared on server") { stub.call("GET", "/api/notifications", token = admin).getJSONArray("notifications").length() == 0 }
        // With the list cleared on the server, the badge must hide altogether, not show zero.
        waitFor("badge hidden") { a.findViewById<TextView>(R.id.tv_notification_badge).visibility == View.GONE }
    }
}
