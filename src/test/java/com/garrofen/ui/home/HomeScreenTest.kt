/*
 * Checks the home screen's month calendar and day list in Robolectric. setUp stores one client
 * with two requests, on the first and last weekday of the current month (the second IN_PROGRESS).
 * It also stores a team plan and a working-day entry for the first date, launches MainActivity and
 * waits until the request count reads 2. Tests then inspect the fragment's decorators and stats,
 * tap days through ScreenKit, and drive list buttons, dialogs and picker fragments, polling with
 * idleUntil until the repository or the navigation reflects each action. Results depend on the
 * date the tests run, since both days come from LocalDate.now().
 */
package com.garrofen.ui.home

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garrofen.R
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.entity.WorkScheduleDay
import androidx.core.view.children
import com.garrofen.jobs.app
import com.garrofen.jobs.launch
import com.garrofen.ui.ScreenKit
import com.garrofen.ui.ScreenKit.idleUntil
import com.garrofen.ui.ScreenKit.nav
import com.garrofen.ui.ScreenKit.shown
import com.garrofen.ui.ScreenKit.confirm
import com.garrofen.ui.ScreenKit.tap
import com.garrofen.util.UserSession
import com.google.android.material.datepicker.MaterialDatePicker
import com.prolificinteractive.materialcalendarview.CalendarDay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.DayOfWeek
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    // Два рабочих дня текущего месяца (первый и последний будний)
    private val weekdays = LocalDate.now().withDayOfMonth(1).let { f ->
        (0 until f.lengthOfMonth()).map { f.plusDays(it.toLong()) }
            .filter { it.dayOfWeek != DayOfWeek.SATURDAY && it.dayOfWeek != DayOfWeek.SUNDAY }
    }
    /**
     * Every month has more than one weekday, so dayA and dayB always differ.
     */
    private val dayA = weekdays.first()
    private val dayB = weekdays.last()
    /**
     * Ids of the two requests created in setUp; only idA is read by the tests.
     */
    private var idA = 0L
    private var idB = 0L
    private lateinit var home: HomeFragment
    private lateinit var activity: com.garrofen.MainActivity

    /**
     * Passes the month as monthValue − 1, so a date in March (3) becomes month 2 in CalendarDay.
     */
    private fun cal(d: LocalDate) = CalendarDay.from(d.year, d.monthValue - 1, d.dayOfMonth)

    /**
     * Taps the day in the fragment's own calendar through the ScreenKit extension.
     */
    private fun tap(d: LocalDate) = home.binding.calendarView.tap(d)

    @Before
    fun setUp() {
        val clientId = ScreenKit.ownerWithClient()
        idA = ScreenKit.request(clientId, dayA.toString(), cost = 1000.0)
        idB = ScreenKit.request(clientId, dayB.toString(), RequestStatus.IN_PROGRESS, cost = 3000.0)
        // A team plan with three employees is stored before launch, so the screen reads it on
        // start.
        UserSession.savePlan(app, "team", active = true, maxEmployees = 3, teamActive = true)
        // Only dayA gets a working-day entry in the schedule.
        runBlocking { app.workScheduleRepository.upsert(WorkScheduleDay(dayA.toString(), "work")) }
        activity = launch()
        home = activity.shown as HomeFragment
        // Both seeded requests must be counted before any test runs.
        idleUntil { home.binding.tvStatRequestsCount.text == "2" }
    }

    @Test
    fun monthCalendarShowsStatsRingsBusyDaysShiftsAndRefreshEnds() {
        // Only the dayB request is IN_PROGRESS.
        assertEquals("1", home.binding.tvStatInProgressCount.text)
        // The decorators are built asynchronously, so the test waits for two workload decorators,
        // a dot decorator and at least one schedule decorator.
        idleUntil { home.currentWorkloadDecorators.size == 2 && home.currentDotDecorator != null && home.currentScheduleDecorators.isNotEmpty() }
        val dots = home.currentDotDecorator!!
        // Dots mark the days that have requests; the day after dayA has none.
        assertTrue(dots.shouldDecorate(cal(dayA)) && dots.shouldDecorate(cal(dayB)))
        assertFalse(dots.shouldDecorate(cal(dayA.plusDays(1))))
        // At least one workload ring covers dayA.
        assertTrue(home.currentWorkloadDecorators.any { it.shouldDecorate(cal(dayA)) })

        val swipe = home.binding.swipeRefresh
        // The refreshing flag is set by hand, then the private mListener is invoked by reflection
        // as a swipe would. The check is that the fragment turns refreshing off again.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { !swipe.isRefreshing }

        // The next month has no seeded requests, so the count must drop to 0.
        home.binding.calendarView.goToNext()
        idleUntil { home.binding.tvStatRequestsCount.text == "0" }
    }

    @Test
    fun dayWorkloadPerMasterExpands() {
        tap(dayA)
        // The first click on the header expands the per-master details; the second click at the
        // end collapses them.
        home.binding.workloadHeader.performClick()
        assertEquals(View.VISIBLE, home.binding.workloadDetails.visibility)
        // Each row is rendered as name, colon and summary, e.g. a row whose summary is the
        // unassigned count and time.
        val rows = { home.binding.workloadWorkersContainer.children.toList().map {
            it.findViewById<TextView>(R.id.tv_worker_name).text.toString() + ": " + it.findViewById<TextView>(R.id.tv_worker_summary).text } }
        // The dayA request has no assignee, so it appears in the unassigned row and in the day's
        // busy summary.
        idleUntil { home.binding.tvWorkloadSummary.text.startsWith("Занято: 1 ч") && "Без исполнителя: 1 заявок · 1 ч" in rows() }
        // The owner's row comes first, ahead of the unassigned row.
        assertTrue(rows().first().startsWith("Владелец"))
        home.binding.workloadHeader.performClick()
        assertEquals(View.GONE, home.binding.workloadDetails.visibility)
    }

    @Test
    fun pickingDayListsItsRequestsOrOffersNewRequest() {
        tap(dayA)
        // Tapping dayA shows the list with its single request; the calendar handle becomes visible
        // as well.
        idleUntil { home.binding.rvRequests.visibility == View.VISIBLE && home.binding.rvRequests.adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, home.binding.calendarHandle.visibility)
        assertTrue(home.binding.tvListTitle.text.contains("1 заявка"))

        // A free, inactive plan is stored before an empty day is tapped.
        UserSession.savePlan(app, "free", active = false, maxEmployees = 0)
        // The first weekday with no request; it exists whenever the month has three or more
        // weekdays.
        val empty = weekdays.first { it != dayA && it != dayB }
        tap(empty)
        // Accepting the offer of a new request on this plan leads to the subscription screen, not
        // the request form.
        ScreenKit.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { activity.nav.currentDestination?.id == R.id.subscriptionFragment }
    }

    @Test
    fun startWorkAndPostpone() {
        tap(dayA)
        val rv = home.binding.rvRequests
        // Waiting for childCount as well as itemCount ensures the row view exists before its
        // buttons are clicked.
        idleUntil { rv.adapter!!.itemCount == 1 && rv.childCount == 1 }
        rv.getChildAt(0).findViewById<View>(R.id.btn_start_work).performClick()
        // Starting work changes the stored status to IN_PROGRESS.
        idleUntil { ScreenKit.get(idA).status == RequestStatus.IN_PROGRESS }

        rv.getChildAt(0).findViewById<View>(R.id.btn_postpone).performClick()
        // Postpone opens a date picker fragment tagged postpone_date; the test waits for its view.
        idleUntil { home.parentFragmentManager.findFragmentByTag("postpone_date")?.view != null }
        // a Tuesday ahead: a working day by the workshop's default hours, whatever today is
        val day = generateSequence(LocalDate.now().plusDays(7)) { it.plusDays(1) }.first { it.dayOfWeek == DayOfWeek.TUESDAY }
        // The cast is unchecked because the picker's generic type is erased at runtime.
        @Suppress("UNCHECKED_CAST")
        (home.parentFragmentManager.findFragmentByTag("postpone_date") as MaterialDatePicker<Long>).confirm(day)
        // Confirming the date opens the time picker, tagged postpone_time.
        idleUntil { home.parentFragmentManager.findFragmentByTag("postpone_time")?.view != null }
        // Pressing OK without changing the time must store 09:00 along with the chosen day.
        home.parentFragmentManager.findFragmentByTag("postpone_time")!!.requireView()
            .findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
        idleUntil { ScreenKit.get(idA).let { it.scheduledDate == day.toString() && it.scheduledTimeSlot == "09:00" } }
    }
}
