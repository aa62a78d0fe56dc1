/*
 * Builds the state that UI tests of the detail, clients and finance screens start from, and drives
 * widgets that have no plain click path. ownerWithClient must run first: it resets the application
 * through freshApp, empties the tables, logs an owner in locally and returns a new client's id,
 * which request uses to insert repair requests straight into the repository. open launches
 * MainActivity and navigates to a destination; dialog, pick, tap and confirm then act on what that
 * screen shows, tap and confirm reaching private members of the calendar and date picker by
 * reflection.
 */
package com.garrofen.ui

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.garrofen.MainActivity
import com.garrofen.R
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.jobs.app
import com.garrofen.jobs.freshApp
import com.garrofen.jobs.launch
import com.garrofen.jobs.waitFor
import com.garrofen.util.UserSession
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowDialog

/** Detail, clients and finance screens: an owner with a client, the app started, views and dialogs. */
object ScreenKit {
    fun ownerWithClient(): Long {
        freshApp()
        // The database file outlives the test before it; start from empty tables.
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
        // The login is local only; nothing here talks to a server, so all data goes in through the
        // repositories.
        UserSession.loginAsAdmin(app, "+79990000001", UserSession.hashPassword("secret1"), "Владелец")
        // The id the database assigned to the client, for request() to link requests to.
        return runBlocking { app.clientRepository.insert(Client(fullName = "Иван Петров", phoneNumber = "+79991112233")) }
    }

    /**
     * By default one planned request whose prepayment is below its cost; a test passes only the
     * fields it checks.
     */
    fun request(clientId: Long, date: String, status: RequestStatus = RequestStatus.PLANNED, cost: Double = 10000.0,
                prepayment: Double = 3000.0, created: String = "2026-01-05T10:00:00", car: String = "Kia Rio",
                code: String = "", name: String = ""): Long =
        runBlocking {
            app.requestRepository.insert(RepairRequest(clientId = clientId, carMake = car, damageDescription = "Вмятина",
                scheduledDate = date, scheduledTimeSlot = "10:00", status = status, estimatedCost = cost,
                prepaymentAmount = prepayment, createdAt = created, serviceTypeCode = code, serviceTypeName = name))
        }

    /**
     * Fails the test at once when no request has that id.
     */
    fun get(id: Long) = runBlocking { app.requestRepository.getById(id)!! }

    /**
     * waitFor with one generic label, for callers that need no message of their own.
     */
    fun idleUntil(timeoutMs: Long = 10000, cond: () -> Boolean) = waitFor("condition", timeoutMs, cond)

    val MainActivity.nav: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * The primary navigation fragment of the nav host's child manager is the fragment of the
     * current destination.
     */
    val MainActivity.shown get() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    /** The app started by its launcher intent, then the screen opened by its destination id. */
    fun open(dest: Int, args: android.os.Bundle? = null): MainActivity = launch().also { it.nav.navigate(dest, args) }

    fun dialog(): AlertDialog {
        // Any showing dialog ends the wait; one that is not an AlertDialog then fails the cast
        // below.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * performItemClick returns whether a listener took the click; check fails the test when none
     * did.
     */
    fun AlertDialog.pick(i: Int) = check(listView.performItemClick(null, i, i.toLong()))

    /** A tap on [day] in a calendar view, as the calendar's own click handling takes it. */
    fun MaterialCalendarView.tap(day: LocalDate) {
        // Calls the calendar's own click handler, so selection and listeners behave as for a real
        // tap; monthValue minus one is passed, so March (3) goes in as 2.
        MaterialCalendarView::class.java.getDeclaredMethod("onDateClicked", CalendarDay::class.java, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(this, CalendarDay.from(day.year, day.monthValue - 1, day.dayOfMonth), true)
    }

    /** [day] confirmed in a date picker, as its OK button hands it on. */
    @Suppress("UNCHECKED_CAST")
    fun MaterialDatePicker<Long>.confirm(day: LocalDate) =
        (MaterialDatePicker::class.java.getDeclaredField("onPositiveButtonClickListeners").apply { isAccessible = true }
            .get(this) as Set<MaterialPickerOnPositiveButtonClickListener<Long>>)
            .forEach { it.onPositiveButtonClick(day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()) }

    /**
     * Depth first, the root first; the same walk as the views helper of the jobs tests.
     */
    fun descendants(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } } ?: emptyList())
}
