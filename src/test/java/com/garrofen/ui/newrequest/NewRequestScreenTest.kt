/*
 * Exercises the new-request screen of a started MainActivity. setUp clears AppDatabase's INSTANCE,
 * logs in an admin owner and inserts one client; each test then navigates to newRequestFragment
 * with arguments and drives fields, dialogs, pickers and gallery results by hand. The helpers
 * build on each other: open waits for the fragment's binding, fillRequest walks the catalog
 * dialog, source, direction, one work item, time, duration and price, and save clicks and drains
 * the looper. Results are read back from the repositories, the view model or the stub server,
 * polled by the local idleUntil. The test date is the first Tuesday at least seven days ahead.
 */
package com.garrofen.ui.newrequest

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.garrofen.MainActivity
import com.garrofen.R
import com.garrofen.data.entity.RequestStatus
import android.os.Looper
import com.garrofen.PDRApplication
import com.garrofen.data.db.AppDatabase
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest
import com.garrofen.jobs.Stub
import com.garrofen.util.RequestCostDisplay.money
import org.json.JSONObject
import com.garrofen.util.UserSession
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.google.android.material.textfield.TextInputLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.garrofen.util.WorkshopDirectionComplex
import com.garrofen.util.WorkshopProfilePrefs
import com.garrofen.ui.ScreenKit.tap
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import kotlinx.coroutines.job
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** N1-N4, N6, N7: the new-request screen of the started app. */
@RunWith(RobolectricTestRunner::class)
class NewRequestScreenTest {
    /**
     * The owner's phone serves as the login, as the assignee of seeded requests and as the account
     * on the stub server.
     */
    private val OWNER = "+79990000001"
    private val app get() = RuntimeEnvironment.getApplication() as PDRApplication
    private lateinit var a: MainActivity
    /**
     * Resolved on every read, so it always follows the current activity's navigation host.
     */
    private val nav get() = (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    /**
     * Starts seven days ahead and walks to the next Tuesday. For example, from a Monday, seven
     * days on is again a Monday, and the chosen day is the Tuesday after it.
     */
    private val day = generateSequence(LocalDate.now().plusDays(7)) { it.plusDays(1) }.first { it.dayOfWeek == DayOfWeek.TUESDAY }
    /**
     * The result is cast to the type the caller asks for, with no null check.
     */
    private fun <T : View> v(id: Int): T = a.findViewById(id)
    /**
     * Casts the newest dialog, so it must be used only while an androidx AlertDialog is the latest
     * one shown.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * First emission of all requests, a snapshot at the moment of the call.
     */
    private fun requests() = runBlocking { app.requestRepository.getAllRequests().first() }

    /**
     * Depth-first list of a view and all its descendants, root first.
     */
    private fun all(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
    /**
     * The first TextInputLayout whose hint equals the text; its edit field is cast to
     * AutoCompleteTextView and throws if it is another type.
     */
    private fun field(root: View, hint: String) = all(root).filterIsInstance<TextInputLayout>().first { it.hint == hint }.editText as AutoCompleteTextView
    /**
     * Sets the text without filtering, then fires the item-click listener with position 0 as if an
     * item were chosen, then drains the looper once.
     */
    private fun pick(f: AutoCompleteTextView, text: String) { f.setText(text, false); f.onItemClickListener.onItemClick(null, null, 0, 0); idleUntil { true } }

    private fun MainActivity.shown() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment
    /**
     * The !! throws if the id is not stored.
     */
    private fun get(id: Long) = runBlocking { app.requestRepository.getById(id)!! }
    /**
     * The first stored client; setUp inserts one before each test.
     */
    private fun clientId() = runBlocking { app.clientRepository.allClients.first() }.first().clientId
    /**
     * Seeds a request on day at 09:00 for 480 minutes, assigned to the owner, with the given cost.
     */
    private fun request(cost: Double = 1000.0) = runBlocking {
        app.requestRepository.insert(RepairRequest(clientId = clientId(), carMake = "Kia Rio", damageDescription = "Вмятина",
            scheduledDate = day.toString(), scheduledTimeSlot = "09:00", estimatedCost = cost, plannedDurationMinutes = 480, assignedTo = OWNER))
    }

    /**
     * Drains the main looper, then checks the condition. It fails with "timed out" only when a
     * check fails after the deadline, sleeping 20 ms between tries so background work can
     * progress. Called with { true }, it drains the looper once.
     */
    private fun idleUntil(timeoutMs: Long = 20000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Before
    fun setUp() {
        // Sets the private static INSTANCE to null by reflection, before anything in this test
        // touches the database.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        UserSession.loginAsAdmin(app, OWNER, UserSession.hashPassword("secret1"), "Владелец")
        runBlocking { app.clientRepository.insert(Client(fullName = "Иван Петров", phoneNumber = "+79991112233")) }
        // The activity is launched only after the login and the client are stored.
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun open(vararg args: Pair<String, Any>): NewRequestFragment {
        nav.navigate(R.id.newRequestFragment, bundleOf(*args))
        // A non-null _binding shows that the fragment's view has been created.
        idleUntil { (a.shown() as? NewRequestFragment)?._binding != null }
        return a.shown() as NewRequestFragment
    }

    /** Everything but the client: car from the catalog, source, direction, one work item, time, duration, price. */
    private fun fillRequest(price: String = "7000", time: Pair<Int, Int> = 10 to 0, minutes: Int = 120, workPhoto: File? = null, service: String? = null) {
        // The end icon of the car field opens the vehicle catalog dialog.
        v<View>(R.id.til_car_make).let { (it as TextInputLayout).findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick() }
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val cat = app.vehicleCatalogRepository
        // Takes the first loaded make, then its first model, year and body, so the chosen car
        // follows the catalog's order.
        val make = runBlocking { cat.getLoadedMakes().first() }
        val model = runBlocking { cat.getLoadedModels(make).first() }
        val year = runBlocking { cat.getLoadedYears(make, model).first() }
        val body = runBlocking { cat.getLoadedBodies(make, model, year).first() }
        val root = dialog().findViewById<View>(android.R.id.content)!!
        // Make, model and year are chosen in order, because each list is loaded for the choice
        // before it.
        pick(field(root, "Марка"), make); pick(field(root, "Модель"), model); pick(field(root, "Год"), "$year")
        // The body list fills asynchronously, so the test waits for at least one entry.
        idleUntil { (field(root, "Кузов").adapter?.count ?: 0) > 0 }
        field(root, "Кузов").setText(body, false)
        all(root).filterIsInstance<Button>().first { it.text == "Выбрать" }.performClick()
        // The car field on the screen starts with the chosen make once the dialog has been
        // applied.
        idleUntil { v<EditText>(R.id.et_car_make).text.startsWith(make) }
        v<AutoCompleteTextView>(R.id.actv_source).setText("Авито")
        pick(v(R.id.actv_service_type), "Удаление вмятин без покраски")
        // Tapping a zone on the inline car opens a confirmation dialog first; after it is
        // confirmed, the work dialog follows.
        v<DamageCarTurntableView>(R.id.inline_work_car).onZoneTapped!!("door_fl")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        // A unit price of 2500 becomes the work item's total price checked in the full-request
        // test.
        dialog().findViewById<EditText>(R.id.et_work_unit_price)!!.setText("2500")
        service?.let { dialog().findViewById<EditText>(R.id.actv_work_scope)!!.setText(it) }
        // An optional photo is attached through the work dialog's own "before" button.
        workPhoto?.let { gallery(R.id.btn_work_photo_before, it, dialog().findViewById(R.id.btn_work_photo_before)!!) }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        v<View>(R.id.btn_pick_time).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(time.first, time.second); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // The duration is chosen by its position in the offered list; for example, 120 is index 3
        // and 480 is index 6. A value that is not listed passes −1.
        v<AutoCompleteTextView>(R.id.actv_planned_duration).onItemClickListener.onItemClick(null, null, listOf(30, 60, 90, 120, 180, 240, 480).indexOf(minutes), 0)
        // Focus is gained and then dropped around setText so that any focus-change handling on the
        // field runs.
        v<EditText>(R.id.et_estimated_cost).apply { requestFocus(); setText(price); clearFocus() }
        idleUntil { true }
    }

    private fun gallery(button: Int, file: File, view: View = v(button)) {
        view.performClick()
        // Answers the activity started for a result with RESULT_OK and the file's URI as if it had
        // been picked from the gallery.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idleUntil { true }
    }

    /**
     * Clicks the given save button, then drains the looper once.
     */
    private fun save(id: Int = R.id.btn_save) { v<View>(id).performClick(); idleUntil { true } }

    @Test
    fun emptyClientIsRefusedNamingTheClient() {
        open()
        val before = requests().size
        // Saving with no client selected must stop at the toast naming the client.
        save()
        assertEquals("Укажите клиента", ShadowToast.getTextOfLatestToast())
        assertEquals(before, requests().size)
        // The work-order button stays hidden while the request is unsaved.
        assertEquals(View.GONE, v<View>(R.id.btn_create_work_order).visibility)
        // in the date picker a day off of a 2/2 schedule carries no working-day mark
        runBlocking { app.workScheduleRepository.generateSchedule("2x2", day, nightShift = false, months = 1) }
        v<View>(R.id.btn_pick_date).performClick()
        val cal = dialog().findViewById<MaterialCalendarView>(R.id.calendar_picker)!!
        // Taps a day in the picker's calendar and returns the hint line shown for it.
        fun hint(d: LocalDate): String {
            cal.tap(d)
            return dialog().findViewById<TextView>(R.id.tv_date_hint)!!.text.toString()
        }
        // Polls because the schedule may not have loaded when the picker first opens.
        idleUntil { "рабочий день по графику" in hint(day) }
        val off = hint(day.plusDays(2))
        assertTrue(off, "рабочий день по графику" !in off)
    }

    /** The screen opened on [day], a client added in its dialog and selected. */
    private fun openWithNewClient(): NewRequestFragment {
        val f = open("initial_date" to day.toString())
        // Choosing item 1 of the client spinner opens the new-client dialog, which is waited for
        // next.
        v<Spinner>(R.id.spinner_client).setSelection(1)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialog().findViewById<EditText>(R.id.et_client_name)!!.setText("Анна Смирнова")
        dialog().findViewById<EditText>(R.id.et_client_phone)!!.setText("+79995550011")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The client counts as added once the view model selects it by name.
        idleUntil { f.viewModel.selectedClient.value?.fullName == "Анна Смирнова" }
        return f
    }

    @Test
    fun fullRequestWithNewClientCatalogCarAndGalleryPhotoReadsBack() {
        val f = openWithNewClient()
        fillRequest(workPhoto = File(app.cacheDir, "before.jpg").apply { writeBytes(byteArrayOf(4, 5)) })
        // Turning on prepayment of 2000 against a price of 7000 shows a balance of 7000 − 2000 =
        // 5000.
        v<View>(R.id.switch_prepayment).performClick()
        v<EditText>(R.id.et_prepayment_amount).setText("2000")
        assertEquals("Остаток: ${money(5000.0)}", v<TextView>(R.id.tv_prepayment_balance).text.toString())
        // N4: one photo from the gallery
        gallery(R.id.btn_gallery, File(app.cacheDir, "dent.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) })
        idleUntil { f.viewModel.photos.value?.size == 1 }
        save()
        // A successful save leaves the new-request screen.
        idleUntil { a.shown() !is NewRequestFragment }
        val client = f.viewModel.selectedClient.value!!
        assertEquals("Анна Смирнова" to "+79995550011", client.fullName to client.phoneNumber)
        val r = requests().single { it.clientId == client.clientId }
        assertTrue(r.vehicleCatalogEntryId != null && r.vehicleDisplayName == r.carMake && r.vehicleMake.isNotBlank())
        // fillRequest chose 10:00 and 120 minutes by default, and a fixed price of 7000; the
        // direction is stored as the code pdr.
        assertEquals(listOf(day.toString(), "10:00", 120, "Авито", "pdr", 7000.0, 2000.0, RequestStatus.PLANNED, "fixed"),
            listOf(r.scheduledDate, r.scheduledTimeSlot, r.plannedDurationMinutes, r.source, r.serviceTypeCode, r.estimatedCost,
                r.prepaymentAmount, r.status, r.pricingMode))
        // The request is assigned to the logged-in owner.
        assertEquals("+79990000001", r.assignedTo)
        assertEquals(1, runBlocking { app.photoRepository.getPhotosForRequest(r.requestId).first() }.count { it.photoStage == "general" })
        val work = runBlocking { app.requestWorkRepository.observe(r.requestId).first() }.single()
        // The door_fl zone tapped in fillRequest is stored as the element front_left_door, with
        // the work priced at 2500.
        assertEquals(listOf(2500.0, "[\"front_left_door\"]"), listOf(work.totalPrice, work.elementIdsJson))
        // N6: the work photo "before" is stored with its work item
        assertEquals(listOf(work.clientUid to "before"), runBlocking { app.photoRepository.getPhotosForRequest(r.requestId).first() }
            .filter { it.workItemClientUid.isNotBlank() }.map { it.workItemClientUid to it.photoStage })
    }

    @Test
    fun cameraGalleryFallbackPhotoOpensInTheViewer() {
        val f = open()
        // The camera screen opens first; the gallery button there is used instead of a capture.
        v<View>(R.id.btn_camera).performClick()
        idleUntil { a.shown() is CameraFragment }
        gallery(R.id.btn_gallery, File(app.cacheDir, "door.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) })
        // The gallery result returns to the request screen with one photo in the view model.
        idleUntil { a.shown() is NewRequestFragment && (a.shown() as NewRequestFragment).viewModel.photos.value?.size == 1 }
        idleUntil { v<androidx.recyclerview.widget.RecyclerView>(R.id.rv_photo_thumbnails).childCount == 1 }
        // Tapping the thumbnail opens the in-memory viewer, whose counter reads 1 of 1.
        v<androidx.recyclerview.widget.RecyclerView>(R.id.rv_photo_thumbnails).getChildAt(0).findViewById<View>(R.id.iv_thumb).performClick()
        idleUntil { a.shown() is InMemoryPhotoViewerFragment }
        assertEquals("1 / 1", v<android.widget.TextView>(R.id.tv_counter).text.toString())
    }

    @Test
    fun secondRequestOnSameSlotGetsCapacityWarningAndSavesAnyway() {
        // The existing request occupies day from 09:00 for 480 minutes.
        request()
        val f = open("initial_date" to day.toString(), "client_id" to clientId())
        idleUntil { f.viewModel.selectedClient.value != null }
        // the end shown is that of the last change, though the reading of an earlier duration ends later
        fun time(h: Int) = v<View>(R.id.btn_pick_time).performClick().also {
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(h, 0); getButton(DialogInterface.BUTTON_POSITIVE).performClick() } }
        // the readings have ended when only the source list's collector runs on
        fun settled() = f.viewLifecycleOwner.lifecycleScope.coroutineContext.job.children.count() == 1
        // 10:00 with the default duration is read first; idleUntil waits for that reading to
        // finish.
        time(10)
        idleUntil { settled() }
        // Index 6 selects 480 minutes.
        v<AutoCompleteTextView>(R.id.actv_planned_duration).onItemClickListener.onItemClick(null, null, 6, 0)
        time(23)
        idleUntil { settled() }
        // 23:00 with 480 minutes shows a dash as the end.
        assertEquals("Окончание: —", v<TextView>(R.id.tv_planned_end).text.toString())
        // The new request takes the same 09:00 slot for 480 minutes, overlapping the seeded one.
        fillRequest(time = 9 to 0, minutes = 480)
        save()
        // Saving first shows a capacity warning, and nothing is stored yet.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(1, requests().size)
        // Confirming the warning saves anyway, so two requests share the slot.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { a.shown() !is NewRequestFragment }
        assertEquals(2, requests().count { it.scheduledDate == day.toString() && it.scheduledTimeSlot == "09:00" })
    }

    @Test
    fun draftIsSavedAndLaterTurnedIntoRequest() {
        val n = open()
        // "+" beside the direction adds the workshop's own direction and selects it
        v<View>(R.id.btn_add_request_direction).performClick()
        idleUntil { true }
        all(dialog().findViewById(android.R.id.content)!!).filterIsInstance<EditText>().single().setText("Антикор")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { n.viewModel.serviceTypeName.value == "Антикор" }
        // The direction is stored as a custom entry in the workshop profile.
        assertTrue(WorkshopProfilePrefs.get(app).serviceDirections.any { it.name == "Антикор" && it.isCustom })
        // a service name typed for the own direction becomes its own service
        workOf("Обработка арок")
        assertEquals("Обработка арок" to "Антикор", n.viewModel.workItems.value!!.single().let { it.serviceName to it.directionName })
        // the element picker checks a saved complex of the direction, and lists the direction's own elements first
        pick(v(R.id.actv_service_type), "Удаление вмятин без покраски")
        WorkshopProfilePrefs.save(app, WorkshopProfilePrefs.get(app).copy(directionComplexes =
            listOf(WorkshopDirectionComplex("k1", "pdr", name = "Левый бок", elementIds = listOf("front_left_door", "rear_left_door")))))
        v<View>(R.id.btn_inline_element).performClick()
        val picker = dialog()
        picker.findViewById<View>(R.id.btn_saved_element_complexes)!!.performClick()
        // Choosing the first saved complex selects both of its doors in the picker.
        dialog().listView.performItemClick(null, 0, 0)
        assertEquals("Передняя левая дверь, Задняя левая дверь", picker.findViewById<TextView>(R.id.tv_universal_selected_elements)!!.text.toString())
        picker.findViewById<View>(R.id.btn_configure_direction_elements)!!.performClick()
        // The item at position 21 is checked; the stored settings then hold windshield alone.
        dialog().listView.performItemClick(null, 21, 21)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // With own elements set, the element list narrows to that one entry.
        idleUntil { dialog().listView?.adapter?.count == 1 }
        assertEquals(listOf("windshield"), WorkshopProfilePrefs.get(app).directionElementSettings["pdr"])
        assertEquals("Лобовое стекло", dialog().listView.adapter.getItem(0))
        // The negative button closes the picker without choosing an element.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        v<AutoCompleteTextView>(R.id.actv_source).setText("Сайт")
        // The draft is saved with the source filled in but no client.
        save(R.id.btn_save_draft)
        idleUntil { a.shown() !is NewRequestFragment }
        val draft = runBlocking { app.requestRepository.getDraftRequests().first() }.single()
        assertEquals(RequestStatus.DRAFT, draft.status)
        val f = open("edit_request_id" to draft.requestId)
        idleUntil { f.viewModel.editDataReady.value == true }
        // The client is chosen directly on the fragment, and the date is moved a week later before
        // the form is filled.
        f.selectClientForRequest(runBlocking { app.clientRepository.getById(clientId()) }!!)
        f.viewModel.setDate(day.plusWeeks(1).toString())
        fillRequest()
        v<View>(R.id.btn_save).performClick()
        // Saving the completed draft turns the same row into a PLANNED request with the chosen
        // client.
        idleUntil { get(draft.requestId).status == RequestStatus.PLANNED }
        assertEquals(f.viewModel.selectedClient.value!!.clientId, get(draft.requestId).clientId)
    }

    @Test
    fun editKeepsPriceWithHailMatrixShare() {
        // The request is stored at 12 000 with a hail matrix share of 3 000 and a start time.
        val id = request(cost = 12000.0)
        runBlocking { app.requestRepository.update(get(id).copy(hailMatrixAppliedTotal = 3000.0, workStartedAt = "2030-01-10T09:00:00")) }
        val f = open("edit_request_id" to id)
        // The price field shows only the part outside the matrix: 12 000 − 3 000 = 9 000.
        idleUntil { f.viewModel.editDataReady.value == true && v<EditText>(R.id.et_estimated_cost).text.toString() == "9000" }
        v<EditText>(R.id.et_damage_description).apply { requestFocus(); setText("Вмятина на двери") }
        // forceSave is called with empty success and error callbacks.
        f.viewModel.forceSave({}, { _, _ -> })
        idleUntil { get(id).damageDescription == "Вмятина на двери" }
        // The stored cost stays 12 000, so the shown 9 000 is recombined with the 3 000 share, and
        // workStartedAt is kept.
        assertEquals(12000.0, get(id).estimatedCost, 0.01)
        assertEquals("2030-01-10T09:00:00", get(id).workStartedAt)
        // The work-order button opens the finance screen with this request's id.
        v<View>(R.id.btn_create_work_order).performClick()
        idleUntil { nav.currentDestination?.id == R.id.financeDocumentsFragment }
        assertEquals(id, nav.currentBackStackEntry!!.arguments!!.getLong("finance_request_id"))
    }

    @Test
    fun newClientsGarageCarReachesTheServerBeforeTheRequest() = Stub().use { server ->
        val token = server.owner(OWNER, "secret1")
        // An active paid plan is stored before the screen is opened.
        UserSession.savePlan(app, "pro", active = true, maxEmployees = 0)
        // the workshop's own service on the server is offered by the screen
        server.call("POST", "/api/requests/work-items/catalog/custom", JSONObject(mapOf("name" to "Ремонт молдинга", "code" to "molding", "group_code" to "pdr")), token)
        val f = openWithNewClient()
        idleUntil { runBlocking { app.requestWorkRepository.observeCustomCatalog().first() }.any { it.code == "molding" } }
        fillRequest(service = "Ремонт молдинга")
        // Checking this box stores the car in the new client's garage.
        v<View>(R.id.cb_save_vehicle_to_garage).performClick()
        save()
        idleUntil { a.shown() !is NewRequestFragment }
        val id = requests().single { it.clientId == f.viewModel.selectedClient.value!!.clientId }.requestId
        // Waits until the request has a server id and nothing pending to sync.
        idleUntil { get(id).let { it.serverId > 0 && !it.needsSync } }
        val car = runBlocking { app.clientVehicleRepository.getByClient(get(id).clientId) }.single { it.vehicleId == get(id).clientVehicleId }
        val onServer = server.call("GET", "/api/requests/${get(id).serverId}", token = token).getJSONObject("request")
        // The server's request points at the car's server id, and that id is positive, so the car
        // was pushed before the request.
        assertEquals(car.serverId, onServer.optLong("clientVehicleId"))
        assertTrue(car.serverId > 0)
        // The work item carries the server service's code.
        assertEquals("molding", runBlocking { app.requestWorkRepository.get(id) }.single().serviceCode)
        // a new name typed in the work dialog becomes the workshop's own service on the server
        open()
        pick(v(R.id.actv_service_type), "Удаление вмятин без покраски")
        workOf("Ремонт порога")
        // Polls until the server's catalog lists the name typed for the new work item.
        idleUntil { server.call("GET", "/api/requests/work-items/catalog", token = token).toString().contains("Ремонт порога") }
    }

    /** A whole-vehicle work item of the typed service, at 900. */
    private fun workOf(service: String) {
        // Opens the whole-vehicle work dialog, types the service name and a price of 900, then
        // confirms.
        v<View>(R.id.btn_inline_whole_vehicle).performClick()
        idleUntil { true }
        dialog().findViewById<EditText>(R.id.actv_work_scope)!!.setText(service)
        dialog().findViewById<EditText>(R.id.et_work_unit_price)!!.setText("900")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
    }
}
