/*
 * Drives the finance-documents screen of a finished request in Robolectric. Each test seeds an
 * owner, a client and a DONE request through ScreenKit, opens the screen with the request id, and
 * waits for the balance line before acting. It then clicks buttons and dialog items and polls with
 * idleUntil until the lists, the repository or the stub server show the expected state. The fields
 * a and id are shared by every helper, so openFinance must run first. TextPdf replaces
 * PdfDocument's methods so that an issued act can be read back as text from the cache directory.
 */
package com.garrofen.ui.finance

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.MainActivity
import com.garrofen.R
import com.garrofen.data.entity.RequestStatus
import com.garrofen.jobs.Stub
import com.garrofen.ui.ScreenKit
import com.garrofen.ui.ScreenKit.descendants
import com.garrofen.ui.ScreenKit.dialog
import com.garrofen.ui.ScreenKit.idleUntil
import com.garrofen.ui.ScreenKit.nav
import com.garrofen.ui.ScreenKit.open
import com.garrofen.ui.ScreenKit.pick
import com.garrofen.util.RequestCostDisplay.money
import com.garrofen.util.UserSession
import java.io.File
import java.io.OutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/** F1-F2: payments and documents of a finished request of 10 000 with a prepayment of 3 000. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextPdf::class])
class FinanceScreenTest {
    /**
     * A getter, so each read returns whatever the jobs package's app currently is rather than a
     * value captured when the test was built.
     */
    private val app get() = com.garrofen.jobs.app
    /**
     * Set by openFinance; text, rows and addPayment all read it, so calling them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var a: MainActivity
    /**
     * Request id written by openFinance; it stays 0 until then, and documents() would query with
     * that 0.
     */
    private var id = 0L

    /**
     * Returns the text as a String, so equality checks compare content rather than CharSequence
     * instances.
     */
    private fun text(v: Int) = a.findViewById<TextView>(v).text.toString()
    /**
     * Covers only the child views the RecyclerView has laid out, not every adapter item, which is
     * why callers poll until the expected count appears.
     */
    private fun rows(v: Int) = a.findViewById<RecyclerView>(v).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    /**
     * Polls until the balance view reads the label, a newline and the formatted amount. For
     * example, a total of 10 000 with 3 000 prepaid waits for money(7000.0).
     */
    private fun balance(amount: Double) = idleUntil { text(R.id.tv_balance_amount) == "Остаток\n${money(amount)}" }
    /**
     * Takes the first emission of the request's document flow, which is a snapshot of what is
     * stored at that moment.
     */
    private fun documents() = runBlocking { app.financeDocumentsRepository.observeDocumentsForRequest(id).first() }

    private fun openFinance() {
        val clientId = ScreenKit.ownerWithClient()
        id = ScreenKit.request(clientId, "2026-01-10", RequestStatus.DONE)
        a = open(R.id.financeDocumentsFragment, bundleOf("finance_request_id" to id))
        // 10 000 minus the 3 000 prepayment leaves 7 000. Waiting for it also shows that the
        // screen has loaded the request before any click.
        balance(7000.0)
    }

    private fun addPayment(amount: String) {
        a.findViewById<View>(R.id.btn_add_payment).performClick()
        // Types into the first EditText found under the dialog's decor view, which is where the
        // amount is expected.
        descendants(dialog().window!!.decorView).filterIsInstance<EditText>().first().setText(amount)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun totalsPaymentAddedAndDeletedSystemPaymentKept() {
        openFinance()
        assertEquals("Итого\n${money(10000.0)}", text(R.id.tv_total_amount))
        assertEquals("Оплачено\n${money(3000.0)}", text(R.id.tv_paid_amount))
        // A further 2 000 on top of the 3 000 prepayment leaves 10 000 − 5 000 = 5 000.
        addPayment("2000")
        balance(5000.0)

        // Two rows are expected: the system prepayment of 3 000 and the manual 2 000.
        idleUntil { rows(R.id.rv_payments).size == 2 }
        // A long press on the prepayment row must produce only the refusal toast, with no delete
        // dialog.
        rows(R.id.rv_payments).first { it.findViewById<TextView>(R.id.tv_payment_amount).text == money(3000.0) }.performLongClick()
        assertEquals("Системную оплату нельзя удалить вручную.", ShadowToast.getTextOfLatestToast())
        rows(R.id.rv_payments).first { it.findViewById<TextView>(R.id.tv_payment_amount).text == money(2000.0) }.performLongClick()
        // Confirms the delete dialog of the manual payment, after which the balance returns to 7
        // 000.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        balance(7000.0)
    }

    @Test
    fun actIsIssuedAsPdfSharedThenCancelledAndDeletedAndRefusedForUnfinished() {
        openFinance()
        // An active paid plan is stored before the generate button is pressed.
        UserSession.savePlan(app, "pro", active = true, maxEmployees = 0)
        a.findViewById<View>(R.id.btn_generate_document).performClick()
        // List item 1 is the choice whose result is checked below as an ACT.
        dialog().pick(1)
        // A started activity (the share chooser) marks that generation has finished, so the stored
        // document and its file can be read.
        idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        val doc = documents().single().document
        assertEquals("ACT", doc.documentType)
        assertEquals(10000.0, doc.totalAmount, 0.01)
        assertTrue(doc.snapshotJson.contains("Иван Петров"))
        // TextPdf writes a header, a page marker per page and each drawn string on its own line,
        // so plain contains checks can find the client name, the request number and the amount.
        val pdf = File(File(app.cacheDir, "client_documents"), doc.fileName).readText()
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Type /Page"))
        for (shown in listOf("Иван Петров", "Заявка № 1", money(10000.0))) assertTrue(shown, pdf.contains(shown))
        // nextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        val share = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("application/pdf", (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.type)

        idleUntil { rows(R.id.rv_documents).size == 1 }
        // Long press, item 1, confirm: on an active document this cancels it, and its meta line
        // then shows the cancelled mark.
        rows(R.id.rv_documents).single().performLongClick()
        dialog().pick(1)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { rows(R.id.rv_documents).single().findViewById<TextView>(R.id.tv_document_meta).text.contains("Аннулирован") }
        // The same three steps on a cancelled document delete it, so the repository's list ends up
        // empty.
        rows(R.id.rv_documents).single().performLongClick()
        dialog().pick(1)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { documents().isEmpty() }

        // Moving the request out of DONE sets up the refusal checked at the end.
        runBlocking { app.requestRepository.updateStatus(id, RequestStatus.IN_PROGRESS) }
        // Leaving the screen and navigating to it again makes it read the changed status.
        // idleUntil { true } only drains the main looper once.
        a.onBackPressedDispatcher.onBackPressed()
        idleUntil { true }
        a.nav.navigate(R.id.financeDocumentsFragment, bundleOf("finance_request_id" to id))
        balance(7000.0)
        a.findViewById<View>(R.id.btn_generate_document).performClick()
        dialog().pick(1)
        // Generating an act for an unfinished request stops at a toast instead of creating a
        // document.
        assertEquals("В акт можно включить только готовые заявки", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paymentReachesTheServerInServerMode() = Stub().use { server ->
        val token = server.owner("+79990000001", "secret1")
        // An unpaid admin in server mode only reads (isExpiredAdminReadOnly); the test session is paid.
        UserSession.savePlan(app, "pro", active = true, maxEmployees = 0)
        openFinance()
        // Waits until the request has been pushed and given a server id before a payment is added
        // to it.
        idleUntil(20000) { ScreenKit.get(id).serverId > 0 }
        addPayment("2000")
        // Polls the server's finance state until a payment of exactly 2 000 is listed.
        idleUntil(20000) {
            val paid = server.call("GET", "/api/finance/state", token = token).getJSONArray("payments")
            (0 until paid.length()).any { paid.getJSONObject(it).optDouble("amount") == 2000.0 }
        }
        // The prepayment, read again and then changed, stays one payment on the server, updated in place.
        fun prepayments() = server.call("GET", "/api/finance/state", token = token).getJSONArray("payments").let { p ->
            (0 until p.length()).map { p.getJSONObject(it) }.filter { it.optString("source") == "legacy_prepayment" && !it.optBoolean("deleted") }
        }
        // Raises the request's prepayment from 3 000 to 4 000 directly in the repository, then
        // reopens the screen to see it.
        runBlocking { app.requestRepository.update(ScreenKit.get(id).copy(prepaymentAmount = 4000.0)) }
        a.nav.navigate(R.id.financeDocumentsFragment, bundleOf("finance_request_id" to id))
        // 10 000 minus the 4 000 prepayment minus the 2 000 payment leaves 4 000.
        balance(4000.0)
        idleUntil(20000) { prepayments().any { it.optDouble("amount") == 4000.0 } }
        // Exactly one live legacy prepayment at 4 000 is expected. A second entry would mean the
        // change was added rather than updated.
        assertEquals(listOf(4000.0), prepayments().map { it.optDouble("amount") })
        // Reading the summary again keeps the synced record's server id and creation time.
        fun local() = runBlocking { app.financeDocumentsRepository.observePaymentsForRequest(id).first() }.single { it.payment.source == "legacy_prepayment" }.payment
        // Waits until the local prepayment row has a server id and no pending sync, so the pair
        // compared next is settled.
        idleUntil(20000) { local().let { it.serverId > 0 && !it.needsSync } }
        val synced = local()
        // The summary is computed only for its effect on the stored rows; its result is discarded.
        runBlocking { app.financeDocumentsRepository.paymentSummary(ScreenKit.get(id)) }
        assertEquals(synced.serverId to synced.createdAt, local().let { it.serverId to it.createdAt })
        // A copy read before the request had its server id still counts the prepayment once.
        val stale = runBlocking { app.financeDocumentsRepository.paymentSummary(ScreenKit.get(id).copy(serverId = 0)) }
        assertEquals(4000.0, stale.remainingAmount, 0.01)
        // A full sync reports success and leaves the prepayment's server id unchanged.
        assertTrue(runBlocking { app.financeDocumentsRepository.syncWithServer() })
        assertEquals(synced.serverId, local().serverId)
        // A payment of a client this phone has no row for is skipped, and the sync still succeeds.
        server.call("POST", "/api/finance/payments/upsert", JSONObject().put("client_sync_key", "other-phone")
            .put("client_id", 999999).put("amount", 500.0), token = token)
        // The server now holds a payment for client 999999, and the sync must still return true.
        assertTrue(runBlocking { app.financeDocumentsRepository.syncWithServer() })
    }
}

/** Robolectric has no PDF backend: each page gets a canvas that keeps the text drawn, written out as a plain PDF. */
@Implements(PdfDocument::class)
class TextPdf {
    /**
     * One list of strings per started page, in start order. Nothing clears it, so writeTo emits
     * every page this instance has started.
     */
    private val pages = mutableListOf<MutableList<String>>()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        // The page's list is registered before any drawing, so even a page with no text is written
        // out as a marker.
        val texts = mutableListOf<String>().also { pages += it }
        // Only drawText(String, x, y, Paint) is recorded; any other drawing lands in the backing
        // bitmap and is not written.
        val canvas = object : Canvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text }
        }
        // Page has no public constructor, so it is built by reflection around the recording
        // canvas. Code drawing on the page's canvas reaches the override above.
        return PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }.newInstance(canvas, info)
    }

    /**
     * No-op, because the text is already captured while drawing.
     */
    @Implementation fun finishPage(page: PdfDocument.Page) = Unit

    @Implementation fun close() = Unit

    /**
     * Writes the header, then for each page a marker line followed by its strings. The marker is
     * what the test checks for.
     */
    @Implementation
    fun writeTo(out: OutputStream) =
        out.write(("%PDF-1.4\n" + pages.joinToString("") { "<< /Type /Page >>\n" + it.joinToString("\n") + "\n" }).toByteArray())
}
