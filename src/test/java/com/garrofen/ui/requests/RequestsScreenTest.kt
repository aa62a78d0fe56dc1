/*
 * Exercises the requests list screen under Robolectric against seeded data: one planned request,
 * one in progress, one done and partly paid, plus one draft, with work items on two of them.
 * `setUp` writes all data before the activity opens, then waits until the six status counters and
 * the list have settled. Each test drives the screen through chips, popup menus, dialogs and
 * direct view-model calls. Each wait checks `filteredRequests` (the ids the view model would show)
 * rather than bound views. `row` bridges the two by scrolling the RecyclerView until the wanted
 * row is bound, so its buttons can be clicked.
 */
package com.garrofen.ui.requests

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garrofen.MainActivity
import com.garrofen.R
import com.garrofen.data.entity.RequestPaymentState
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.jobs.app
import com.garrofen.ui.ScreenKit
import com.garrofen.ui.ScreenKit.dialog
import com.garrofen.ui.ScreenKit.get
import com.garrofen.ui.ScreenKit.idleUntil
import com.garrofen.ui.ScreenKit.nav
import com.garrofen.ui.ScreenKit.shown
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class RequestsScreenTest {
    /**
     * JUnit builds a new instance for every test, so these ids are set fresh by `setUp` each time
     * and are zero only before it runs.
     */
    private var p = 0L   // план, 1000
    private var w = 0L   // в работе, 3000
    private var d = 0L   // готова, 2000, оплачено 500
    private lateinit var activity: MainActivity
    private lateinit var screen: RequestsFragment

    /**
     * Reads the view model's filtered list, so it reflects the current filter and sort at once,
     * even before the adapter catches up; a null value counts as empty.
     */
    private val shownIds get() = screen.viewModel.filteredRequests.value.orEmpty().map { it.requestId }
    /**
     * Order is all, planned, in progress, paused, done, cancelled, which is how the expected lists
     * such as 3,1,1,0,1,0 are read.
     */
    private fun counts() = with(screen.binding) {
        listOf(tvCountAll, tvCountPlanned, tvCountInProgress, tvCountPaused, tvCountDone, tvCountCancelled).map { it.text.toString() }
    }
    private fun row(id: Long): View {
        val rv = screen.binding.rvRequests
        // The index in `shownIds` equals the adapter position only once the adapter holds the same
        // number of items, hence the second condition.
        idleUntil { id in shownIds && rv.adapter!!.itemCount == shownIds.size }
        val i = shownIds.indexOf(id)
        rv.scrollToPosition(i)
        // `findViewHolderForAdapterPosition` returns null until the scrolled-to row is laid out,
        // so the wait must follow the scroll.
        idleUntil { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * Stores one manual work item priced 100, keeping the request's own service type, so the
     * request gets a work-type code for the work-type sort and filter.
     */
    private fun work(id: Long, code: String, name: String) = runBlocking {
        val r = get(id)
        app.requestWorkRepository.saveLocal(id, r.serviceTypeCode, r.serviceTypeName, "manual",
            listOf(RequestWorkItem(requestId = id, clientUid = "w$id", serviceCode = code, serviceName = name, totalPrice = 100.0)))
    }

    @Before
    fun setUp() {
        val c = ScreenKit.ownerWithClient()
        // Creation times run w, d, p, draft from earliest to latest, which fixes the
        // created-ascending order w, d, p.
        p = ScreenKit.request(c, "2026-03-10", cost = 1000.0, prepayment = 0.0, created = "2026-01-03T10:00:00", code = "pdr", name = "Покраска")
        w = ScreenKit.request(c, "2026-03-12", RequestStatus.IN_PROGRESS, 3000.0, 0.0, "2026-01-01T10:00:00", code = "straightening", name = "Кузовной ремонт")
        d = ScreenKit.request(c, "2026-03-05", RequestStatus.DONE, 2000.0, 0.0, "2026-01-02T10:00:00")
        // The draft has no date and is left out of the "all" counter, which stays at 3.
        ScreenKit.request(c, "", RequestStatus.DRAFT, prepayment = 0.0, created = "2026-01-04T10:00:00", car = "Mazda CX-5")
        runBlocking {
            // Only w gets this employee, so the employee filter later narrows to w.
            app.requestRepository.updateAssignedTo(w, "+79990000002")
            // Paying 500 of d's 2000 makes it partly paid with 1500 remaining, the only partial
            // payment in the data.
            app.financeDocumentsRepository.addPayment(get(d), 500.0, "2026-03-06T10:00:00", "cash", "")
        }
        work(p, "dent", "Удаление вмятин")
        work(w, "weld", "Сварка")
        activity = ScreenKit.open(R.id.requestsFragment)
        idleUntil { activity.shown is RequestsFragment }
        screen = activity.shown as RequestsFragment
        idleUntil { counts() == listOf("3", "1", "1", "0", "1", "0") && shownIds.size == 3 }
    }

    private fun expect(vararg ids: Long, change: RequestsViewModel.() -> Unit) {
        screen.viewModel.change()
        idleUntil { shownIds == ids.toList() }
    }

    @Test
    fun listCountsSortsFiltersAndDrafts() {
        screen.binding.chipPlanned.performClick()
        idleUntil { shownIds == listOf(p) }
        screen.binding.chipAll.performClick()

        screen.binding.btnSortMenu.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Picks the menu item by the enum's ordinal, so the popup's items must stay in `SortOrder`
        // declaration order.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(SortOrder.BY_CREATED_ASC.ordinal))
        idleUntil { shownIds == listOf(w, d, p) }
        assertEquals("↑", screen.binding.tvSortDirection.text.toString())
        // For example, by amount descending w (3000), d (2000), p (1000); by debt ascending p
        // (1000), d (1500), w (3000).
        val orders = mapOf(
            SortOrder.BY_CREATED_DESC to listOf(p, d, w), SortOrder.BY_SCHEDULED_DESC to listOf(w, p, d),
            SortOrder.BY_SCHEDULED_ASC to listOf(d, p, w), SortOrder.BY_AMOUNT_DESC to listOf(w, d, p),
            SortOrder.BY_AMOUNT_ASC to listOf(p, d, w), SortOrder.BY_NUMBER_DESC to listOf(d, w, p),
            SortOrder.BY_NUMBER_ASC to listOf(p, w, d), SortOrder.BY_PAYMENT_ASC to listOf(w, p, d),
            SortOrder.BY_PAYMENT_DESC to listOf(d, p, w), SortOrder.BY_DEBT_ASC to listOf(p, d, w),
            SortOrder.BY_DEBT_DESC to listOf(w, d, p), SortOrder.BY_SERVICE_ASC to listOf(w, p, d),
            SortOrder.BY_SERVICE_DESC to listOf(p, w, d), SortOrder.BY_WORK_TYPE_ASC to listOf(w, p, d),
            SortOrder.BY_WORK_TYPE_DESC to listOf(p, w, d)
        )
        // `mapOf` keeps insertion order, so the sorts are applied and checked one after another in
        // the listed sequence.
        orders.forEach { (order, ids) -> expect(*ids.toLongArray()) { setSortOrder(order) } }

        // The later bound is passed first, yet p and w both fall inside the range while d,
        // scheduled earliest, is excluded.
        expect(p, w) { setSortOrder(SortOrder.BY_CREATED_DESC); setDateRange("2026-03-12", "2026-03-09") }
        expect(w) { setEmployeeFilter("+79990000002") }
        expect(d) { setPaymentFilter(RequestPaymentState.PARTIAL) }
        // The active payment filter is shown in the sort label instead of the sort name.
        idleUntil { screen.binding.tvSortSelected.text.toString() == "Оплата: Оплачено частично" }
        expect(p, d, w) { setFilter(null); setSortOrder(SortOrder.BY_CREATED_DESC) }
        expect(w) { setServiceTypeFilter("straightening") }
        // Only d was created without a service code and name, and the legacy filter selects
        // exactly it.
        expect(d) { setServiceTypeFilter(RequestsViewModel.LEGACY_SERVICE_FILTER) }
        // The counters follow the service filter: one request in total, and it is done.
        idleUntil { counts() == listOf("1", "0", "0", "0", "1", "0") }
        expect(p) { setServiceTypeFilter(null); setWorkTypeFilter("dent") }
        // This calls the private helper below, which forwards to the view model without waiting.
        setWorkTypeFilter(null)

        activity.findViewById<View>(R.id.toolbar_tab_drafts).performClick()
        idleUntil { shownIds.size == 1 && screen.binding.tilDraftSearch.visibility == View.VISIBLE }
        // A lowercase query still finds the draft whose car is written with a capital, so the
        // search ignores case.
        screen.binding.etDraftSearch.setText("mazda")
        idleUntil { shownIds.size == 1 }
        screen.binding.etDraftSearch.setText("nissan")
        idleUntil { shownIds.isEmpty() }
        activity.findViewById<View>(R.id.toolbar_tab_requests).performClick()
        idleUntil { shownIds.size == 3 && screen.binding.scrollStatusFilters.visibility == View.VISIBLE }
        // a client renamed meanwhile shows in the rows
        runBlocking { app.clientRepository.update(app.clientRepository.getById(get(p).clientId)!!.copy(fullName = "Пётр Сидоров")) }
        // The row is looked up again on every check because rebinding may hand the item a
        // different view.
        idleUntil { row(p).findViewById<TextView>(R.id.tv_client_name).text.toString() == "Пётр Сидоров" }
        row(p).findViewById<View>(R.id.layout_content).performClick()
        idleUntil { activity.nav.currentDestination?.id == R.id.detailFragment }
        assertEquals(p, activity.nav.currentBackStackEntry!!.arguments!!.getLong("requestId"))
    }

    private fun setWorkTypeFilter(code: String?) = screen.viewModel.setWorkTypeFilter(code)

    @Test
    fun completingFromListWithPartialPaymentLeavesRemaining() {
        row(p).findViewById<View>(R.id.btn_status).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The item is found by its title, so the test does not depend on where "Готово" sits in
        // the status menu.
        val done = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == "Готово" }
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(done)
        val completion = dialog()
        completion.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // `dialog()` returns the latest dialog, so the wait ensures `payPartly` gets the payment
        // dialog rather than the completion one.
        idleUntil { ShadowDialog.getLatestDialog() !== completion }
        payPartly("400")
        idleUntil { get(p).status == RequestStatus.DONE }
        // 1000 cost minus the 400 paid here leaves 600.
        idleUntil { runBlocking { app.financeDocumentsRepository.paymentSummary(get(p)) }.remainingAmount == 600.0 }
    }

    /**
     * Acts on whatever dialog is newest, so call it only once the payment dialog is open.
     */
    private fun payPartly(amount: String) {
        val pay = dialog()
        pay.findViewById<RadioGroup>(R.id.rg_payment_action)!!.check(R.id.radio_payment_partial)
        pay.findViewById<EditText>(R.id.et_payment_amount)!!.setText(amount)
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun paymentForFinishedRequest() {
        // The done chip is clicked first so that `row(d)` waits on a list where d is still
        // present.
        screen.binding.chipDone.performClick()
        row(d).findViewById<View>(R.id.btn_payment).performClick()
        payPartly("500")
        // 2000 minus the 500 from `setUp` and the 500 paid here leaves 1000.
        idleUntil { runBlocking { app.financeDocumentsRepository.paymentSummary(get(d)) }.remainingAmount == 1000.0 }
    }

    @Test
    fun deleteAndEdit() {
        row(w).findViewById<View>(R.id.btn_delete).performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Deleting w drops the total to 2 and the in-progress counter to 0.
        idleUntil { w !in shownIds && counts()[0] == "2" && counts()[2] == "0" }

        row(p).findViewById<View>(R.id.btn_edit).performClick()
        idleUntil { activity.nav.currentDestination?.id == R.id.newRequestFragment }
        assertEquals(p, activity.nav.currentBackStackEntry!!.arguments!!.getLong("edit_request_id"))
    }
}
