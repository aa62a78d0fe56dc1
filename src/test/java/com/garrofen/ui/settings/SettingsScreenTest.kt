/*
 * Tests the settings and data screens for an owner backed by a stub server, with a paid plan saved
 * by the test. `setUp` wipes the local database, starts the stub, saves the plan and only then
 * opens settings and binds its view. One test covers pricing mode, the workshop profile with a
 * logo and the SMS template preview. The other covers export, local backup preview and restore,
 * and server backups. `shared` and `pickFile` stand in for the system chooser and file picker by
 * reading and answering the activity starts Robolectric records.
 */
package com.garrofen.ui.settings

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garrofen.MainActivity
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientDocumentTypes
import com.garrofen.data.entity.Expense
import com.garrofen.data.entity.RequestStatus
import com.garrofen.databinding.FragmentSettingsBinding
import com.garrofen.jobs.Stub
import com.garrofen.jobs.app
import com.garrofen.jobs.freshApp
import com.garrofen.jobs.idle
import com.garrofen.ui.ScreenKit
import com.garrofen.ui.ScreenKit.descendants
import com.garrofen.ui.ScreenKit.idleUntil
import com.garrofen.ui.ScreenKit.shown
import com.garrofen.util.UserSession
import com.garrofen.util.WorkshopProfilePrefs
import java.io.File
import org.json.JSONObject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Настройки (T1) и данные (T2): владелец в серверном режиме; оплаченная подписка ставится только тестом. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private lateinit var server: Stub
    private lateinit var activity: MainActivity
    private lateinit var b: FragmentSettingsBinding

    @Before fun setUp() {
        freshApp()
        // The wipe runs on a separate thread and is joined, so it is finished before the stub and
        // screen start.
        Thread { app.database.clearAllTables() }.apply { start(); join() }
        server = Stub().apply { owner() }
        UserSession.savePlan(app, "pro", active = true, maxEmployees = 3, teamActive = true)
        activity = ScreenKit.open(R.id.settingsFragment)
        idleUntil { activity.shown is SettingsFragment }
        b = FragmentSettingsBinding.bind(activity.shown!!.requireView())
    }

    @After fun tearDown() = server.close()

    private fun dialog() = ScreenKit.dialog()
    private fun click(v: View) { v.performClick(); idle() }
    private fun views(v: View) = descendants(v)
    /**
     * Collects every text field in the dialog's view tree, in traversal order.
     */
    private fun AlertDialog.edits() = views(window!!.decorView).filterIsInstance<EditText>()
    private fun AlertDialog.ok() = click(getButton(AlertDialog.BUTTON_POSITIVE))
    /** The name of the next file the screen shares through the chooser. */
    private fun shared(): String {
        // Drains the recorded activity starts until one carries a shared stream; starts without
        // one are consumed and skipped, and the search repeats until a match appears.
        var name: String? = null
        idleUntil { generateSequence { shadowOf(activity).nextStartedActivity }.any { chooser ->
            name = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)?.lastPathSegment
            name != null } }
        return name!!
    }
    private fun pickFile(file: File) {
        // Answers the latest start-for-result with RESULT_OK and the file's URI, so it must follow
        // the click that opened the picker.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test fun paymentModeWorkshopProfileWithLogoAndSmsTemplate() {
        click(b.btnEditPayment)
        // Picks the second pricing mode; its single field takes the hourly rate, which the server
        // then reports as hourly at 1500.
        dialog().listView.performItemClick(View(activity), 1, 1L)
        dialog().edits().single().setText("1500")
        dialog().ok()
        idleUntil { b.tvPaymentMode.text == "Оплата: почасовая" }
        val me = runBlocking { ApiClient.get(app).getMe().body()!!.user }
        assertEquals("hourly" to 1500.0, me.pricingMode to me.hourlyRateRub)

        // A small 40 by 20 PNG written to the cache serves as the logo file.
        val png = File(app.cacheDir, "logo.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        click(b.btnWorkshopProfile)
        val profile = dialog()
        profile.edits().first { it.hint == "Название мастерской" }.setText("Гаррофен")
        views(profile.window!!.decorView).filterIsInstance<TextView>().first { it.text == "Загрузить" }.performClick()
        pickFile(png)
        profile.ok()
        // The logo path is stored only after the profile is saved, so it is the thing to wait on.
        idleUntil { WorkshopProfilePrefs.get(app).logoPath.isNotBlank() }
        assertEquals("Гаррофен", WorkshopProfilePrefs.get(app).name)
        val clientId = runBlocking { app.clientRepository.insert(Client(fullName = "Иван Петров", phoneNumber = "+79991112233")) }
        val request = ScreenKit.get(ScreenKit.request(clientId, "2026-01-10", RequestStatus.DONE, 5000.0))
        val document = runBlocking {
            // The invoice snapshot embeds the workshop name and the logo as a PNG data URL.
            app.financeDocumentsRepository.createDocument(ClientDocumentTypes.INVOICE, app.clientRepository.getById(clientId)!!, listOf(request))
        }
        val workshop = JSONObject(document.snapshotJson).getJSONObject("workshop")
        assertEquals("Гаррофен", workshop.getString("name"))
        assertTrue(workshop.getString("logoDataUrl").startsWith("data:image/png;base64,"))

        b.etSmsTemplate.setText("Здравствуйте, ")
        // Insertion happens at the cursor, so the selection is moved to the end before each
        // button.
        b.etSmsTemplate.setSelection(b.etSmsTemplate.length())
        b.btnInsertName.performClick()
        b.etSmsTemplate.append(", ждём вас ")
        b.etSmsTemplate.setSelection(b.etSmsTemplate.length())
        b.btnInsertDate.performClick()
        // The preview fills placeholders with a fixed sample name and date, not with any client in
        // the database.
        assertEquals("Здравствуйте, Иванов Алексей, ждём вас 24.05.2025", b.tvSmsPreview.text.toString())
    }

    @Test fun exportBackupPreviewRestoreAndServerBackups() {
        // As for a user, the sync the app runs when it opens has ended (its last heartbeat) before local data changes.
        idleUntil(20000) { server.state().getJSONObject("workspaces").let { w -> w.keys().asSequence().any { k ->
            w.getJSONObject(k).getJSONObject("diagnostics").let { d -> d.keys().asSequence().any { d.getJSONObject(it).optString("sync_status") in setOf("success", "error") } } } } }
        val clientId = runBlocking { app.clientRepository.insert(Client(fullName = "Иван Петров", phoneNumber = "+79991112233")) }
        val other = runBlocking { app.clientRepository.insert(Client(fullName = "Анна Смирнова", phoneNumber = "+79994445566")) }
        // The date string is built from the client id, so it assumes single-digit ids.
        listOf(clientId, clientId, other).forEach { ScreenKit.request(it, "2026-02-0$it") }
        val expense = Expense(expenseId = 7, date = "2026-02-01", amount = 500.0)
        runBlocking { app.database.analyticsDao().insertExpense(expense) }
        val exports = File(app.cacheDir, "exports")

        // An export is used once it is shared: the file is whole, and its chooser (a start like the file picker) is out of the way.
        click(b.btnExportClients)
        // The shared file's name is looked up in the exports folder, where the export wrote it.
        val xls = File(exports, shared()).readText()
        assertTrue(xls.contains("Иван Петров") && xls.contains("Анна Смирнова"))

        click(b.btnBackupData)
        val backup = File(exports, shared())
        assertTrue(backup.name.startsWith("pdr_backup_"))
        // After the wipe, only the soft-deleted expense is put back, with the same id as the one
        // in the backup.
        Thread { app.database.clearAllTables() }.apply { start(); join() }
        // A row deleted locally is not overwritten by the copy's row with the same id.
        runBlocking { app.database.analyticsDao().insertExpense(expense.copy(isDeleted = true)) }
        click(b.btnBackupPreview)
        pickFile(backup)
        idleUntil { b.tvBackupStatus.text.contains("По разделам") }
        // The database is empty apart from that expense, so all 2 clients and 3 requests count as
        // new.
        assertTrue(b.tvBackupStatus.text.contains("• clients: всего 2, новых 2") && b.tvBackupStatus.text.contains("• repairRequests: всего 3, новых 3"))
        click(b.btnBackupRestore)
        pickFile(backup)
        // Restoring asks for confirmation once the file is chosen.
        dialog().ok()
        idleUntil { b.tvBackupStatus.text.startsWith("✅ Статус восстановления") }
        runBlocking {
            assertEquals(setOf("Иван Петров", "Анна Смирнова"), app.database.clientDao().getAllClientsOnce().map { it.fullName }.toSet())
            assertEquals(3, app.database.repairRequestDao().getAllRequestsOnce().size)
            // Only one expense row exists, still deleted, so the backup's copy did not replace it.
            assertTrue(app.database.analyticsDao().getAllExpensesWithDeletedOnce().single().isDeleted)
        }

        click(b.btnAutoBackupRun)
        // The status text carries the new server backup's name, which the list and the download
        // are then matched against.
        idleUntil { b.tvAutoBackupStatus.text.startsWith("Резервная копия создана: backup_") }
        val name = b.tvAutoBackupStatus.text.removePrefix("Резервная копия создана: ").toString()
        idleUntil { views(b.llAutoBackupList).any { it is TextView && it.text.startsWith(name) } }
        click(views(b.llAutoBackupList).filterIsInstance<TextView>().first { it.text == "Скачать копию" })
        assertEquals(name, shared())
        // The downloaded file carries the workspace backup format marker.
        assertTrue(File(exports, name).readText().contains("workspace-backup-v1"))
    }
}
