/*
 * Checks the analytics screen under Robolectric by seeding an owner, a team member and requests,
 * opening the analytics destination, and reading the pager's child fragments through view bindings
 * bound to their views. The first test covers month totals, the employee filter, adding and
 * deleting an expense, and the revenue calendar. The second runs against a Stub server and covers
 * the server summary after pull-to-refresh, identical expenses being stored twice, and the message
 * for an expense saved while the server is unreachable. The screen updates asynchronously, so
 * checks wait for the expected value with idleUntil instead of reading it once.
 */
package com.garrofen.ui.analytics

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garrofen.R
import com.garrofen.data.entity.RequestStatus.DONE
import com.garrofen.data.entity.RequestStatus.PLANNED
import com.garrofen.databinding.FragmentAnalyticsBinding
import com.garrofen.databinding.FragmentAnalyticsCalendarBinding
import com.garrofen.databinding.FragmentAnalyticsStatsBinding
import com.garrofen.databinding.ItemAnalyticsMetricBinding
import com.garrofen.databinding.ItemExpenseBinding
import com.garrofen.data.entity.Client
import com.garrofen.jobs.Stub
import com.garrofen.jobs.app
import com.garrofen.jobs.freshApp
import com.garrofen.ui.ScreenKit
import com.garrofen.ui.ScreenKit.idleUntil
import com.garrofen.ui.ScreenKit.shown
import com.garrofen.ui.ScreenKit.tap
import com.garrofen.util.UserSession
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Аналитика (Y1), расходы (Y2) и календарь аналитики (Y3) по заявкам, созданным через приложение. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsScreenTest {
    /**
     * Seeded dates are offsets from the first day of the current month. Day 3, day 10 and day 13
     * always fall inside this month, and three days before it always falls in the previous month,
     * whatever today's date is.
     */
    private val first = LocalDate.now().withDayOfMonth(1)
    /**
     * The same phone is later passed to updateAssignedTo, so the master's filter entry and the
     * assigned request refer to the same person.
     */
    private val master = "+79990000002"

    /**
     * Runs every task queued on the main looper, so work posted by a click finishes before the
     * next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun click(v: View) { v.performClick(); idle() }
    private fun dialog() = ScreenKit.dialog()
    /**
     * Keeps only the digit characters, so a formatted amount such as 12 000 with a currency sign
     * compares as "12000" whatever the separators are. A fractional part would merge into the
     * digits, but every amount here is whole.
     */
    private fun ItemAnalyticsMetricBinding.digits() = tvMetricValue.text.filter(Char::isDigit).toString()

    @Test fun monthCardsEmployeeFilterExpenseAndCalendar() {
        val clientId = ScreenKit.ownerWithClient()
        UserSession.addTeamMember(app, master, "Мастер", 40.0)
        val d1 = first.plusDays(2)
        val d2 = first.plusDays(9)
        // Only this request is assigned to the master below, so filtering by the master must leave
        // just its 5000.
        val byMaster = ScreenKit.request(clientId, "$d1", DONE, 5000.0, prepayment = 0.0)
        ScreenKit.request(clientId, "$d2", DONE, 7000.0, prepayment = 0.0)
        ScreenKit.request(clientId, "${first.plusDays(12)}", PLANNED, 3000.0, prepayment = 0.0)
        // This one is done but dated before the month starts, so it must not count toward the
        // month's figures.
        ScreenKit.request(clientId, "${first.minusDays(3)}", DONE, 9000.0, prepayment = 0.0)
        // The reassignment goes straight through the repository before the screen opens, so the
        // first load already sees it.
        runBlocking { app.requestRepository.updateAssignedTo(byMaster, master, "Мастер") }

        val activity = ScreenKit.open(R.id.analyticsFragment)
        // Waits until the pager has created the stats child fragment and its view. requireView on
        // it throws before then.
        idleUntil { (activity.shown as? AnalyticsPagerFragment)?.childFragmentManager?.fragments?.any { it is AnalyticsStatsFragment && it.view != null } == true }
        val pager = activity.shown as AnalyticsPagerFragment
        val p = FragmentAnalyticsBinding.bind(pager.requireView())
        val s = FragmentAnalyticsStatsBinding.bind(pager.childFragmentManager.fragments.first { it is AnalyticsStatsFragment }.requireView())

        // Месяц: две закрытые заявки этого месяца; запланированная и прошлого месяца не входят.
        // Прибыль = 12 000 − выплата мастеру 40 % от 5 000.
        idleUntil { s.metricRevenue.digits() == "12000" }
        // Count 2, average 12000 / 2 = 6000, and profit 12000 − 2000 = 10000.
        assertEquals(listOf("2", "6000", "10000"), listOf(s.metricCount.digits(), s.metricAvg.digits(), s.metricProfit.digits()))

        // Y2: расход 1 500 через диалог уменьшает прибыль
        click(s.btnAddExpense)
        // The expense dialog's amount field receives 1500 before the positive button confirms it.
        dialog().findViewById<android.widget.EditText>(R.id.et_expense_amount)!!.setText("1500")
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        idleUntil { s.metricExpenses.digits() == "1500" }
        // The expense comes off the profit that already excludes the payout: 10000 − 1500 = 8500.
        idleUntil { s.metricProfit.digits() == "8500" }

        // Фильтр по мастеру оставляет только его заявку
        p.actvEmployeeFilter.onItemClickListener.onItemClick(null, null, 2, 2L)
        idleUntil { s.metricRevenue.digits() == "5000" }
        // The unassigned 7000 request drops out, leaving one.
        assertEquals("1", s.metricCount.digits())
        p.actvEmployeeFilter.onItemClickListener.onItemClick(null, null, 0, 0L)
        idleUntil { s.metricRevenue.digits() == "12000" }

        // Y3: календарь по выручке отмечает оба дня
        p.viewPager.currentItem = 1
        idleUntil { pager.childFragmentManager.fragments.any { it is AnalyticsCalendarFragment && it.view != null } }
        val c = FragmentAnalyticsCalendarBinding.bind(pager.childFragmentManager.fragments.first { it is AnalyticsCalendarFragment }.requireView())
        click(c.chipFilterRevenue)
        // The decorators list is read from a private field by reflection, hence the unchecked
        // cast. CalendarDay.from is given a zero-based month, which is why monthValue − 1 is
        // passed.
        @Suppress("UNCHECKED_CAST")
        fun decorated(d: LocalDate) = (MaterialCalendarView::class.java.getDeclaredField("dayViewDecorators").apply { isAccessible = true }
            .get(c.analyticsCalendar) as List<DayViewDecorator>)
            .any { it is DayAnalyticsDecorator && it.shouldDecorate(CalendarDay.from(d.year, d.monthValue - 1, d.dayOfMonth)) }
        // Both done days must be marked once the revenue chip is selected.
        idleUntil { decorated(d1) && decorated(d2) }
        // The planned request's day stays unmarked.
        assertFalse(decorated(first.plusDays(12)))
        // a day's requests
        c.analyticsCalendar.tap(d1)
        // Tapping day 3 lists exactly the one request dated that day.
        idleUntil { c.rvDayRequests.adapter?.itemCount == 1 }

        // Удаление расхода возвращает прибыль
        p.viewPager.currentItem = 0
        // After switching back to page 0, waits until the expense list has bound its first row.
        // Its delete button is reached through that view holder.
        idleUntil { (s.rvExpenses.findViewHolderForAdapterPosition(0) as RecyclerView.ViewHolder?) != null }
        click(ItemExpenseBinding.bind(s.rvExpenses.findViewHolderForAdapterPosition(0)!!.itemView).btnDeleteExpense)
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        // With the 1500 expense gone, profit returns to 12000 − 2000 = 10000.
        idleUntil { s.metricProfit.digits() == "10000" }
        assertTrue(s.metricExpenses.digits() == "0")
    }

    /**
     * freshApp resets the app before the Stub starts, and use closes the stub when the test ends.
     */
    @Test fun serverSummaryAfterPullToRefresh() = run { freshApp(); Stub() }.use { stub ->
        Thread { app.database.clearAllTables() }.apply { start(); join() }
        // The owner's token is used only for direct calls to the server below.
        val token = stub.owner()
        val clientId = runBlocking { app.clientRepository.insert(Client(fullName = "Иван Петров", phoneNumber = "+79991112233")) }
        ScreenKit.request(clientId, "${first.plusDays(2)}", DONE, 5000.0, prepayment = 0.0)
        ScreenKit.request(clientId, "${first.plusDays(9)}", DONE, 7000.0, prepayment = 0.0)
        val activity = ScreenKit.open(R.id.analyticsFragment)
        idleUntil { (activity.shown as? AnalyticsPagerFragment)?.childFragmentManager?.fragments?.any { it is AnalyticsStatsFragment && it.view != null } == true }
        val pager = activity.shown as AnalyticsPagerFragment
        val s = FragmentAnalyticsStatsBinding.bind(pager.childFragmentManager.fragments.first { it is AnalyticsStatsFragment }.requireView())
        val swipe = FragmentAnalyticsBinding.bind(pager.requireView()).swipeRefresh
        // Setting isRefreshing and then calling the layout's private listener by reflection
        // reproduces a swipe. The wait below ends when the screen clears isRefreshing.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The requests reach the server, which sums them in its summary.
        idleUntil { !swipe.isRefreshing && s.tvProAnalyticsKpi.text.contains("12\u00A0000 ₽") }
        // The summary's count text for the two requests is checked after the amount.
        assertTrue(s.tvProAnalyticsKpi.text.contains("2 заявки"))

        // The same expense entered twice is two expenses on the server.
        repeat(2) { n ->
            click(s.btnAddExpense)
            dialog().findViewById<android.widget.EditText>(R.id.et_expense_amount)!!.setText("300")
            click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
            // Polls the server's expense list for up to 20 s until it holds n + 1 entries. This
            // shows each identical 300 expense adds a separate record instead of replacing the
            // previous one.
            idleUntil(20000) { stub.call("GET", "/api/analytics/expenses", token = token).getJSONArray("expenses").length() == n + 1 }
        }

        // With the server gone, an expense is kept to be sent later, and the screen says so.
        stub.close()
        // The stub is closed now, so this expense cannot reach the server.
        click(s.btnAddExpense)
        dialog().findViewById<android.widget.EditText>(R.id.et_expense_amount)!!.setText("800")
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        // The latest toast must be the message saying the expense was saved for a later sync.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Расход сохранён. Будет выгружен при следующей синхронизации." }
    }
}
