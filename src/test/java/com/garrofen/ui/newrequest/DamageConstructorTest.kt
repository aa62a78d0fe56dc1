/*
 * Tests the damage constructor in two ways. pricingRules calls DamageConstructorPricing directly
 * with a two-point diameter curve and fixed inputs. The round-trip test starts a fresh app against
 * the stub server, edits a stored request, opens the constructor from the new-request screen,
 * changes an admin price, adds hail dents in two zones and applies the result. It checks that the
 * price reaches the server and local settings, that the shown total matches the same pricing
 * functions, and that applying writes the estimate, zones, body type and description back to the
 * request's view model. waitFor and looper idling keep each UI step in order.
 */
package com.garrofen.ui.newrequest

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.garrofen.MainActivity
import com.garrofen.R
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest
import com.garrofen.jobs.Stub
import com.garrofen.jobs.app
import com.garrofen.jobs.freshApp
import com.garrofen.jobs.waitFor
import com.garrofen.ui.newrequest.DamageConstructorPricing.DiameterPricePoint
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** N5: the damage constructor's pricing rules, and its round trip from the new-request screen. */
@RunWith(RobolectricTestRunner::class)
class DamageConstructorTest {

    @Test
    fun pricingRules() {
        // The curve points are 20 mm at 1000 and 40 mm at 2000. A 10 mm dent scales 1000 by 10/20
        // to 500, 30 mm lies halfway at 1500, and 80 mm stays at 2000.
        val curve = listOf(DiameterPricePoint(20, 1000), DiameterPricePoint(40, 2000))
        val p = DamageConstructorPricing
        // diameter curve: linear from 0 below the first point, interpolated between, flat above
        assertEquals(listOf(500, 1500, 2000), listOf(10.0, 30.0, 80.0).map { p.interpolateDiameterBasePrice(it, curve) })
        // A 40 by 10 dent counts as 20 mm, which matches √(40 × 10) = √400.
        assertEquals(20.0, p.equivalentDiameterMm(40, 10), 0.001)
        // the price level snaps to the 500/1000 grid, except at exactly 100 %
        assertEquals(listOf(2500, 3000, 1230), listOf(90, 110, 100).map { p.applyPriceLevel(if (it == 100) 1230 else 2500, it) })
        // The boundary is shown at 1250: 1249 goes down to 1000 while 1250 goes up to 1500, and
        // 1650 becomes 2000.
        assertEquals(listOf(1000, 1500, 2000), listOf(1249, 1250, 1650).map { p.roundPdrPriceTo500Or1000(it) })
        // percents are taken from the same base, not compounded; a strip gets its capped elongation
        assertEquals(1300, p.applyIndependentPercentModifiers(1000, 0, intArrayOf(10, 20)))
        // With the same 10 and 15 arguments, a value of 5.0 raises 10000 by 15 % to 11500, while
        // 3.0 leaves it at 10000.
        assertEquals(11500, p.applyStripElongationFactor(10000, 5.0, 10, 15))
        assertEquals(10000, p.applyStripElongationFactor(10000, 3.0, 10, 15))
    }

    /**
     * use closes the stub server when the block ends, even on failure.
     */
    @Test
    fun roundTripFromNewRequestWithAdminPriceSyncedToServer() = Stub().use { stub ->
        freshApp()
        // The owner's token is used below to read the settings from the server.
        val token = stub.owner()
        val clientId = runBlocking { app.clientRepository.insert(Client(fullName = "Иван Петров", phoneNumber = "+79991112233")) }
        // The request is stored with body type HATCH5, which the constructor must hand back
        // unchanged.
        val id = runBlocking {
            app.requestRepository.insert(RepairRequest(clientId = clientId, carMake = "Kia Rio", damageDescription = "",
                scheduledDate = "2030-01-08", scheduledTimeSlot = "10:00", bodyType = "HATCH5", estimatedCost = 1000.0))
        }
        // setup() runs the activity through create, start and resume, so the navigation host
        // exists.
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The fragment currently shown by the navigation host, read again on each call.
        fun shown() = host.childFragmentManager.primaryNavigationFragment
        host.navController.navigate(R.id.newRequestFragment, bundleOf("edit_request_id" to id))
        // Opening in edit mode loads the request asynchronously; the test waits until the view
        // model reports it ready.
        waitFor("edit loaded") { (shown() as? NewRequestFragment)?.viewModel?.editDataReady?.value == true }
        val nr = shown() as NewRequestFragment
        a.findViewById<View>(R.id.btn_damage_scheme).performClick()
        // The constructor screen counts as open only once its view exists.
        waitFor("constructor") { (shown() as? DamageSchemeFragment)?.view != null }
        val dsf = shown() as DamageSchemeFragment

        // an admin's price change is saved and pushed to the server
        DamageConstructorSettingsUi(dsf).show()
        // The settings dialog must be showing before its fields are edited.
        waitFor("settings dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val settings = ShadowDialog.getLatestDialog() as AlertDialog
        (settings.findViewById<View>(android.R.id.content) as android.view.ViewGroup).let { root ->
            fun edits(v: View): List<EditText> = if (v is EditText) listOf(v) else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { edits(g.getChildAt(it)) } }.orEmpty()
            edits(root).first().setText("700")
        }
        // Saving the settings starts the upload that is polled for next.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polls the server's settings JSON until it contains the exact hailSmallPrice 700 pair.
        waitFor("settings on server") {
            stub.call("GET", "/api/damage-constructor/settings", token = token).toString().contains("\"hailSmallPrice\":700")
        }
        // The local pricing modifiers hold the same value.
        assertEquals(700, DamageConstructorSettings.loadPricingModifiers(app).hailSmallPrice)

        // two zones, each three hail dents: small, then medium
        val turntable = a.findViewById<DamageCarTurntableView>(R.id.damage_car_turntable)
        for (zone in listOf("door_fl", "fender_fl")) {
            // The zone callback is invoked directly, as a tap on the turntable would do, which
            // opens the zone's damage dialog.
            turntable.onZoneTapped!!.invoke(zone)
            shadowOf(Looper.getMainLooper()).idle()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            // Type item 1 in the spinner is the hail entry the comments above refer to.
            d.findViewById<Spinner>(R.id.sp_damage_type)!!.setSelection(1)
            d.findViewById<EditText>(R.id.et_damage_quantity)!!.setText("3")
            // Only the fender gets size item 1; the door keeps the spinner's default size.
            if (zone == "fender_fl") d.findViewById<Spinner>(R.id.sp_damage_hail_size)!!.setSelection(1)
            // Idling lets the spinner selections and text reach the dialog's state before Save is
            // pressed.
            shadowOf(Looper.getMainLooper()).idle()
            d.findViewById<View>(R.id.btn_damage_save)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The expected total is three dents at 700 plus three at the stored medium price, each
        // passed through the percent step with no modifiers. For example, if that step leaves
        // prices unchanged and medium is 900, the total is 2100 + 2700 = 4800.
        val total = listOf(700, DamageConstructorSettings.loadPricingModifiers(app).hailMediumPrice)
            .sumOf { 3 * DamageConstructorPricing.applyIndependentPercentModifiers(it, 0, intArrayOf()) }
        // The on-screen total must equal formatRub of that sum.
        waitFor("total") { a.findViewById<TextView>(R.id.tv_damage_total).text == DamageConstructorPricing.formatRub(total) }

        // applying returns the text, zones, body type and cost to the request
        a.findViewById<View>(R.id.btn_apply_damage).performClick()
        // Applying pops back to the request screen, and the estimate arrives as the same total.
        waitFor("back on the request") { shown() is NewRequestFragment && nr.viewModel.estimatedCost.value == total.toDouble() }
        // Applying marks the estimate as produced by the constructor.
        assertEquals("pdr_constructor", nr.viewModel.estimateMethod.value)
        // The zone ids are stored comma-separated; comparing them as sets ignores their order.
        assertEquals(setOf("door_fl", "fender_fl"), nr.viewModel.selectedZoneIds.value!!.split(',').toSet())
        assertEquals("HATCH5", nr.viewModel.bodyType.value)
        assertTrue(nr.viewModel.damageDescription.value!!.startsWith("Конструктор повреждений"))
    }
}
