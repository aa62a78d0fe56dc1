/*
 * Checks the clients tab and the client profile under Robolectric. openClients seeds an owner with
 * one client and opens the list, addClient opens and submits the add dialog from the list, and
 * search types into the SearchView and returns the row count. Results are checked in the
 * repositories and through the navigation controller's current destination. The first test covers
 * form checks, legal clients, a first car and duplicate phones, then search. The second pushes
 * clients, cars and a deletion to a Stub server through pull-to-refresh, and the third covers the
 * profile's history, editing, garage, contact buttons, finance link and deletion.
 */
package com.garrofen.ui.clients

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garrofen.MainActivity
import com.garrofen.R
import com.garrofen.jobs.Stub
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.ui.ScreenKit
import com.garrofen.ui.ScreenKit.descendants
import com.garrofen.ui.ScreenKit.dialog
import com.garrofen.ui.ScreenKit.idleUntil
import com.garrofen.ui.ScreenKit.nav
import com.garrofen.ui.ScreenKit.open
import com.garrofen.util.UserSession
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** C1-C5: the clients tab and the client profile. */
@RunWith(RobolectricTestRunner::class)
class ClientsScreenTest {
    /**
     * Read on each access instead of being captured when the test object is built.
     */
    private val app get() = com.garrofen.jobs.app
    /**
     * Set by openClients, which every test calls first.
     */
    private lateinit var a: MainActivity
    private val nav get() = a.nav
    /**
     * Finds a button by its visible label among all views of the dialog window.
     */
    private fun AlertDialog.button(label: String) = descendants(window!!.decorView).first { it is Button && it.text == label }
    /**
     * The first emission of the clients flow serves as a snapshot of the current rows.
     */
    private fun clients() = runBlocking { app.clientRepository.allClients.first() }
    private fun client(name: String) = clients().first { it.fullName == name }
    private fun vehicles(id: Long) = runBlocking { app.clientVehicleRepository.getByClient(id) }

    /**
     * Expects exactly one row, the client seeded by ownerWithClient.
     */
    private fun openClients(): ClientsScreenTest {
        ScreenKit.ownerWithClient()
        a = open(R.id.clientsFragment)
        idleUntil { a.findViewById<RecyclerView>(R.id.rv_clients)?.adapter?.itemCount == 1 }
        return this
    }

    private fun addClient(name: String, phone: String, fill: AlertDialog.() -> Unit = {}) {
        // Each add starts from the list: after a save the profile is on top, and popping with
        // inclusive = false keeps the list itself.
        nav.popBackStack(R.id.clientsFragment, false)
        idleUntil { a.findViewById<View>(R.id.fab_add_client) != null }
        a.findViewById<View>(R.id.fab_add_client).performClick()
        val d = dialog()
        d.findViewById<EditText>(R.id.et_client_name)!!.setText(name)
        d.findViewById<EditText>(R.id.et_client_phone)!!.setText(phone)
        // fill runs on the open dialog before the positive button, for fields beyond name and
        // phone.
        d.fill()
        // The positive button is pressed directly. On invalid input the dialog stays open, which
        // the first test relies on.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun search(q: String): Int {
        a.findViewById<SearchView>(R.id.search_view).setQuery(q, false)
        Thread.sleep(100)
        // idleUntil with a condition that is already true amounts to one idle pass, so the count
        // is read right after.
        idleUntil { true }
        return a.findViewById<RecyclerView>(R.id.rv_clients).adapter!!.itemCount
    }

    @Test
    fun addClientsWithFormCheckLegalFirstCarAndDuplicateThenSearch() {
        openClients()
        // An empty name sets an error on the name layout and keeps the dialog showing.
        addClient("", "+79990001122")
        assertEquals("Укажите ФИО", dialog().findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_client_name)!!.error)
        assertTrue(dialog().isShowing)
        dialog().dismiss()

        addClient("ООО Вектор", "+79990001122") {
            findViewById<View>(R.id.btn_client_type_legal)!!.performClick()
            findViewById<EditText>(R.id.et_client_name)!!.setText("ООО Вектор")
            findViewById<EditText>(R.id.et_client_inn)!!.setText("7701234567")
        }
        // Saving a new client navigates to that client's profile.
        idleUntil { nav.currentDestination?.id == R.id.clientProfileFragment }
        assertEquals("7701234567", client("ООО Вектор").inn)
        assertTrue(client("ООО Вектор").isLegalEntity)

        addClient("Анна Смирнова", "+79990003344") {
            // The car make field opens a picker. Its manual-entry button reveals a text field, the
            // first visible EditText receives the make, and the select button confirms it.
            findViewById<View>(R.id.et_client_car_make)!!.performClick()
            val picker = dialog()
            picker.button("Вручную").performClick()
            descendants(picker.window!!.decorView).filterIsInstance<EditText>().first { it.isShown }.setText("Lada Vesta")
            picker.button("Выбрать").performClick()
        }
        idleUntil { nav.currentDestination?.id == R.id.clientProfileFragment && vehicles(client("Анна Смирнова").clientId).isNotEmpty() }
        // The only car a new client has is flagged primary.
        assertTrue(vehicles(client("Анна Смирнова").clientId).single().isPrimary)

        // This phone matches the legal client's, so saving raises the duplicate dialog instead of
        // adding.
        addClient("Третий", "+79990001122")
        idleUntil { dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == "Клиент с таким телефоном уже есть" }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the duplicate dialog opens a profile but creates no client: the count stays
        // at 3, the seeded client plus the two added above.
        idleUntil { nav.currentDestination?.id == R.id.clientProfileFragment }
        assertEquals(3, clients().size)

        nav.popBackStack(R.id.clientsFragment, false)
        idleUntil { a.findViewById<View>(R.id.search_view) != null }
        assertEquals(1, search("Анна"))
        // The phone fragment matches only the legal client, since the third client was never
        // saved.
        assertEquals(1, search("0001122"))
        // An empty query brings back all 3 rows.
        assertEquals(3, search(""))
    }

    @Test
    fun pullToRefreshInServerModePutsClientsAndCarsOnTheServer() {
        Stub().use { server ->
            val token = server.owner("+79990000001", "secret1")
            openClients()
            runBlocking { app.clientVehicleRepository.add(client("Иван Петров").clientId, ClientVehicle(clientId = 0, makeName = "Kia", displayName = "Kia Rio")) }
            // Same reflection trick as a swipe: calls the private refresh listener, then waits up
            // to 15 s for the layout to stop refreshing.
            fun refresh() {
                val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
                swipe.isRefreshing = true
                (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
                    as SwipeRefreshLayout.OnRefreshListener).onRefresh()
                idleUntil(15000) { !swipe.isRefreshing }
            }
            refresh()
            val onServer = server.call("GET", "/api/clients", token = token).getJSONArray("clients")
            // The server holds the single client together with the car added locally before the
            // refresh.
            assertEquals(1, onServer.length())
            assertEquals("Kia Rio", onServer.getJSONObject(0).getJSONArray("vehicles").getJSONObject(0).getString("displayName"))

            // A client deleted in the profile is deleted on the server too and stays away after a refresh.
            UserSession.savePlan(app, "pro", active = true, maxEmployees = 0)
            a.findViewById<RecyclerView>(R.id.rv_clients).getChildAt(0).performClick()
            idleUntil { a.findViewById<View>(R.id.btn_delete) != null }
            a.findViewById<View>(R.id.btn_delete).performClick()
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Waits until the client is gone locally and the list screen with its refresh layout
            // is back.
            idleUntil { clients().isEmpty() && a.findViewById<View>(R.id.swipe_refresh) != null }
            refresh()
            assertEquals(0, clients().size)
            // After another refresh the client stays deleted on both sides.
            assertEquals(0, server.call("GET", "/api/clients", token = token).getJSONArray("clients").length())
        }
    }

    @Test
    fun profileShowsHistoryEditsPhoneManagesCarsContactsFinanceAndDeletes() {
        openClients()
        val id = client("Иван Петров").clientId
        // One request for this client, which the profile history shows as one row.
        ScreenKit.request(id, "2026-01-10")
        runBlocking {
            app.clientVehicleRepository.add(id, ClientVehicle(clientId = id, displayName = "Kia Rio", isPrimary = true))
            app.clientVehicleRepository.add(id, ClientVehicle(clientId = id, displayName = "BMW X5"))
        }
        // Waits for the single list row to be laid out before clicking it.
        a.findViewById<RecyclerView>(R.id.rv_clients).let { rv -> idleUntil { rv.childCount == 1 }; rv.getChildAt(0).performClick() }
        idleUntil { nav.currentDestination?.id == R.id.clientProfileFragment && a.findViewById<RecyclerView>(R.id.rv_history)?.adapter?.itemCount == 1 }

        a.findViewById<View>(R.id.btn_edit).performClick()
        a.findViewById<EditText>(R.id.et_phone).setText("+79997776655")
        a.findViewById<View>(R.id.btn_save).performClick()
        // The edited phone is saved to the repository, which is polled until it matches.
        idleUntil { runBlocking { app.clientRepository.getById(id) }!!.phoneNumber == "+79997776655" }

        val garage = a.findViewById<android.view.ViewGroup>(R.id.layout_garage_list)
        idleUntil { garage.childCount == 2 }
        // The make-primary button is the one on the non-primary BMW row, as the next wait
        // confirms.
        descendants(garage).first { it is Button && it.text == "Сделать основным" }.performClick()
        idleUntil { vehicles(id).first { it.displayName == "BMW X5" }.isPrimary }
        idleUntil { descendants(garage).any { it is TextView && it.text == "Kia Rio" } }
        // The row is found by its text instead of by position after the primary switch.
        val kiaRow = (0 until garage.childCount).map { garage.getChildAt(it) }.first { r -> descendants(r).any { it is TextView && it.text == "Kia Rio" } }
        descendants(kiaRow).first { it is Button && it.text == "Удалить" }.performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { vehicles(id).none { it.displayName == "Kia Rio" } }

        a.findViewById<View>(R.id.btn_call_client).performClick()
        // The call button starts a dial intent, read from the activity shadow.
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).nextStartedActivity.action)
        a.findViewById<View>(R.id.btn_sms_client).performClick()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(a).nextStartedActivity.action)
        a.findViewById<View>(R.id.btn_finance_documents).performClick()
        idleUntil { nav.currentDestination?.id == R.id.financeDocumentsFragment }
        // The profile passes the client id to the finance screen as the finance_client_id
        // argument.
        assertEquals(id, nav.currentBackStackEntry!!.arguments!!.getLong("finance_client_id"))
        nav.navigateUp()
        idleUntil { a.findViewById<View>(R.id.btn_delete) != null }
        a.findViewById<View>(R.id.btn_delete).performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting removes the client and returns to the list.
        idleUntil { clients().none { it.clientId == id } && nav.currentDestination?.id == R.id.clientsFragment }
    }
}
