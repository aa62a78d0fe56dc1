/*
 * Builds a PDF for a client document from the document's stored JSON snapshot and returns the file
 * in the app cache. `create` sends invoices and work orders to a table-based layout and every
 * other type to a simpler flowing layout. Both layouts read the same snapshot keys (workshop,
 * client, requests and the totals), name the file the same way through `sanitize`, and share the
 * private helpers for wrapping, work naming, vehicle text, images and dates. Each layout keeps its
 * current page, canvas and vertical cursor `y` in local variables, which its nested helper
 * functions change. Every drawing step therefore goes through `ensure` or `newPage`, and pages are
 * finished before the document is written and closed.
 */
package com.garrofen.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.util.Base64
import com.bumptech.glide.Glide
import com.garrofen.data.entity.ClientDocument
import com.garrofen.data.entity.ClientDocumentTypes
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds only constants, so separate calls share nothing but the `client_documents` cache folder.
 * Two calls that produce the same sanitized name write to the same file.
 */
object ClientDocumentPdfGenerator {

    /**
     * All sizes are in PDF points. `CONTENT_WIDTH` is `PAGE_WIDTH` minus two margins (595 − 2·40 =
     * 515), so content spans x = 40 to 555. Both `ensure` helpers treat `PAGE_HEIGHT − MARGIN` =
     * 802 as the lowest usable baseline.
     */
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842
    private const val MARGIN = 40
    private const val CONTENT_WIDTH = 515

    /**
     * Dispatches on the raw type string. Only "INVOICE" and "WORK_ORDER" get the tabular layout,
     * and any other value, including "ACT" or an unknown type, falls through to the legacy layout.
     */
    fun create(context: Context, documentRecord: ClientDocument): File =
        when (documentRecord.documentType) {
            "INVOICE",
            "WORK_ORDER" -> createWebParity(context, documentRecord)
            else -> createLegacy(context, documentRecord)
        }

    /**
     * One label/value line in a party block. Fields whose value is blank are filtered out by both
     * `partyHeight` and `drawParty`, so an empty value leaves no line at all.
     */
    private data class PartyField(val label: String, val value: String)

    /**
     * Draws the header and logo, then the two party columns, then one section per request (header
     * plus a three-column work table), then the totals, note and signature lines. The local
     * helpers share the mutable `page`, `canvas` and `y`, so any helper that calls `newPage` moves
     * all later drawing onto the new page.
     */
    private fun createWebParity(context: Context, document: ClientDocument): File {
        /**
         * `directionHeader` rows are drawn bold and get no running number.
         */
        data class DocumentWorkRow(val name: String, val amount: String, val directionHeader: Boolean)

        /**
         * A malformed snapshot makes the `JSONObject` constructor throw `JSONException` before any
         * file is created. Missing sections fall back to empty objects and arrays, so every
         * `optString` below yields "" and every loop runs zero times.
         */
        val snapshot = JSONObject(document.snapshotJson)
        val workshop = snapshot.optJSONObject("workshop") ?: JSONObject()
        val client = snapshot.optJSONObject("client") ?: JSONObject()
        val requests = snapshot.optJSONArray("requests") ?: JSONArray()
        /**
         * `mkdirs` is a no-op when the folder already exists, so repeated calls reuse it.
         */
        val folder = File(context.cacheDir, "client_documents").apply { mkdirs() }
        val title = ClientDocumentTypes.title(document.documentType)
        /**
         * The name joins title, number and formatted issue date. An existing file with the same
         * name is overwritten by the output stream at the end.
         */
        val outputFile = File(
            folder,
            "${sanitize("$title ${document.documentNumber} от ${formatDate(document.issueDate)}")}.pdf"
        )
        val pdf = PdfDocument()
        var pageNumber = 1
        var page = pdf.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create())
        var canvas = page.canvas
        /**
         * `y` is the vertical cursor in points. It restarts at the top margin on each page, and
         * most text is drawn at `y` plus a fixed baseline offset.
         */
        var y = MARGIN.toFloat()
        val black = Color.rgb(17, 17, 17)
        val gray = Color.rgb(85, 85, 85)
        val light = Color.rgb(153, 153, 153)
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = black; textSize = 19f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = black; textSize = 10.5f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        val sectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = black; textSize = 11.5f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = black; textSize = 8.5f }
        val boldText = Paint(textPaint).apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        val grayText = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = gray; textSize = 8.0f }
        val smallGray = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = gray; textSize = 7.6f }
        val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = black; textSize = 8.0f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        val sumPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = black; textSize = 10.5f; textAlign = Paint.Align.RIGHT; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        val grandPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = black; textSize = 15.5f; textAlign = Paint.Align.RIGHT; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        val line = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = black; strokeWidth = 1.5f }
        val grid = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = light; strokeWidth = 0.75f; style = Paint.Style.STROKE }
        val rowFill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(248, 248, 248); style = Paint.Style.FILL }
        val watermarkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(34, 190, 0, 0); textSize = 46f; textAlign = Paint.Align.CENTER; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        /**
         * Only the exact status "CANCELLED" turns on the watermark.
         */
        val cancelled = document.status == "CANCELLED"
        /**
         * `save`/`restore` confine the rotation to the watermark text, so the page's other drawing
         * is unaffected. `drawWatermark` runs just before each page is finished, which puts the
         * text on top of that page's content.
         */
        fun drawWatermark() {
            if (!cancelled) return
            canvas.save()
            canvas.rotate(-28f, PAGE_WIDTH / 2f, 387.32f)
            canvas.drawText("АННУЛИРОВАН", PAGE_WIDTH / 2f, 387.32f, watermarkPaint)
            canvas.restore()
        }
        /**
         * Stamps the outgoing page before `finishPage`, because a finished page can no longer be
         * drawn on. It then starts the next numbered page and resets `y`, and every closure sees
         * the new canvas through the shared variable.
         */
        fun newPage() {
            drawWatermark()
            pdf.finishPage(page)
            pageNumber++
            page = pdf.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create())
            canvas = page.canvas
            y = MARGIN.toFloat()
        }
        /**
         * Starts a new page when a block of the given height would cross y = 802. A block taller
         * than a whole page still gets drawn past the bottom, since the check runs only once.
         */
        fun ensure(height: Float) {
            if (y + height > PAGE_HEIGHT - MARGIN) newPage()
        }

        /**
         * Skips blank parts, so phone "" and email "a@b" give just "a@b", and two blanks give "".
         * The resulting blank field is then dropped from the party block.
         */
        fun joinNonBlank(vararg values: String) =
            values.filter { it.isNotBlank() }.joinToString(" / ")

        /**
         * Measures a party block with exactly the same rules `drawParty` uses to draw it: 22
         * points for the title, then max(label lines, value lines) × 10.5 + 2.5 per non-blank
         * field. The two functions must change together, or the page-break check before the party
         * blocks will misjudge the height.
         */
        fun partyHeight(fields: List<PartyField>, width: Float): Float {
            // The label column is 82 points wide with a 7-point gap. At the actual party width of
            // 248.5, values wrap at 248.5 − 89 = 159.5, truncated to 159. The value width never
            // drops below 50.
            val valueWidth = (width - 82f - 7f).coerceAtLeast(50f)
            var height = 22f
            fields.filter { it.value.isNotBlank() }.forEach { field ->
                val labelLines = wrap(field.label, grayText, 82)
                val valueLines = wrap(field.value, boldText, valueWidth.toInt())
                height += maxOf(labelLines.size, valueLines.size) * 10.5f + 2.5f
            }
            return height
        }

        /**
         * Draws one party column starting at `top` and returns the y just below its last field. It
         * leaves the shared `y` unchanged, so both columns can start at the same top.
         */
        fun drawParty(title: String, x: Float, top: Float, width: Float, fields: List<PartyField>): Float {
            canvas.drawText(title, x, top + 11f, sectionPaint)
            var rowY = top + 22f
            val valueX = x + 82f + 7f
            val valueWidth = (width - 82f - 7f).coerceAtLeast(50f)
            fields.filter { it.value.isNotBlank() }.forEach { field ->
                val labels = wrap(field.label, grayText, 82)
                val values = wrap(field.value, boldText, valueWidth.toInt())
                val lineCount = maxOf(labels.size, values.size)
                labels.forEachIndexed { i, s -> canvas.drawText(s, x, rowY + 8f + i * 10.5f, grayText) }
                values.forEachIndexed { i, s -> canvas.drawText(s, valueX, rowY + 8f + i * 10.5f, boldText) }
                rowY += lineCount * 10.5f + 2.5f
            }
            return rowY
        }

        /**
         * Draws a 23-point grey header row with three bordered cells: number (x 40–68), work name
         * (68–455) and cost (455–555). These boundaries match the ones the work rows use below. It
         * advances `y` by the header height and also returns that height.
         */
        fun drawTableHeader(): Float {
            canvas.drawRect(RectF(MARGIN.toFloat(), y, (MARGIN + CONTENT_WIDTH).toFloat(), y + 23f), rowFill)
            canvas.drawRect(RectF(MARGIN.toFloat(), y, (MARGIN + 28).toFloat(), y + 23f), grid)
            canvas.drawRect(RectF((MARGIN + 28).toFloat(), y, (MARGIN + CONTENT_WIDTH - 100).toFloat(), y + 23f), grid)
            canvas.drawRect(RectF((MARGIN + CONTENT_WIDTH - 100).toFloat(), y, (MARGIN + CONTENT_WIDTH).toFloat(), y + 23f), grid)
            val center = Paint(headerPaint).apply { textAlign = Paint.Align.CENTER }
            canvas.drawText("№", (MARGIN + 14).toFloat(), y + 15f, center)
            canvas.drawText("Работа / услуга", (MARGIN + 34).toFloat(), y + 15f, headerPaint)
            canvas.drawText("Стоимость", (MARGIN + CONTENT_WIDTH - 50).toFloat(), y + 15f, center)
            y += 23f
            return 23f
        }

        val invoice = document.documentType == "INVOICE"
        /**
         * Yields null when there is no usable base64 logo, and then no logo is drawn.
         */
        val logoBitmap = decodeLogoDataUrl(workshop.optString("logoDataUrl"))
        canvas.drawText(title, MARGIN.toFloat(), y + 23f, titlePaint)
        canvas.drawText("№ ${document.documentNumber} от ${formatDate(document.issueDate)}", MARGIN.toFloat(), y + 43f, numberPaint)
        var logoBottom = y
        if (logoBitmap != null) {
            // Scales the logo uniformly to fit a 74 × 52 box. A 200 × 100 bitmap gets scale
            // min(0.37, 0.52) = 0.37 and becomes 74 × 37, right-aligned at the top margin.
            val logoScale = min(74f / logoBitmap.width, 52f / logoBitmap.height)
            val logoWidth = logoBitmap.width * logoScale
            val logoHeight = logoBitmap.height * logoScale
            val logoRect = RectF((MARGIN + CONTENT_WIDTH - logoWidth), MARGIN.toFloat(), (MARGIN + CONTENT_WIDTH).toFloat(), MARGIN + logoHeight)
            canvas.drawBitmap(logoBitmap, null, logoRect, null)
            logoBottom = logoRect.bottom
        }
        /**
         * The divider sits at least at y = 96 and below the logo. The 52-point cap keeps
         * `logoBottom` at most 92, so the line is drawn at 96.
         */
        val dividerY = max(96f, logoBottom + 1f)
        canvas.drawLine(MARGIN.toFloat(), dividerY, (MARGIN + CONTENT_WIDTH).toFloat(), dividerY, line)
        y = dividerY + 14f
        /**
         * The legal address takes priority over the actual address.
         */
        val clientAddress = client.optString("legalAddress").ifBlank { client.optString("actualAddress") }
        /**
         * Bank details appear only on invoices. Client contact person, tax IDs and address appear
         * only when `clientType` is "LEGAL".
         */
        val workshopFields = buildList {
            add(PartyField("Наименование", workshop.optString("legalName").ifBlank { workshop.optString("name") }))
            add(PartyField("Адрес", workshop.optString("address")))
            add(PartyField("Телефон / email", joinNonBlank(workshop.optString("phone"), workshop.optString("email"))))
            add(PartyField("ИНН / ОГРН", joinNonBlank(workshop.optString("inn"), workshop.optString("ogrn"))))
            if (invoice) add(PartyField("Банковские реквизиты", workshop.optString("bankDetails")))
        }
        val clientFields = buildList {
            add(PartyField("Наименование / ФИО", client.optString("name")))
            add(PartyField("Телефон / email", joinNonBlank(client.optString("phone"), client.optString("email"))))
            if (client.optString("clientType") == "LEGAL") {
                add(PartyField("Контактное лицо", client.optString("contactPerson")))
                add(PartyField("ИНН / КПП", joinNonBlank(client.optString("inn"), client.optString("kpp"))))
                add(PartyField("Адрес", clientAddress))
            }
        }
        /**
         * Two columns with an 18-point gutter: (515 − 18) / 2 = 248.5 points each.
         */
        val partyWidth = (CONTENT_WIDTH - 18f) / 2f
        /**
         * Uses the taller column plus 8 points, so both columns always start on the same page.
         */
        ensure(max(partyHeight(workshopFields, partyWidth), partyHeight(clientFields, partyWidth)) + 8f)
        val partyTop = y
        val leftEnd = drawParty("Исполнитель", MARGIN.toFloat(), partyTop, partyWidth, workshopFields)
        val rightEnd = drawParty("Заказчик", MARGIN + partyWidth + 18f, partyTop, partyWidth, clientFields)
        /**
         * Resumes 13 points below whichever column ended lower.
         */
        y = max(leftEnd, rightEnd) + 13f

        for (requestIndex in 0 until requests.length()) {
            // Entries that are not objects are skipped.
            val request = requests.optJSONObject(requestIndex) ?: continue
            val vehicle = request.optJSONObject("vehicle") ?: JSONObject()
            val requestNumber = request.optInt("requestNumber", 0)
            // A positive `requestNumber` wins. Otherwise the request title is used, with a default
            // label when the title is missing.
            val requestLabel = if (requestNumber > 0) "№ $requestNumber" else request.optString("title", "Заявка")
            val worksJson = request.optJSONArray("works") ?: JSONArray()
            val vehicleText = buildVehicleText(vehicle)
            // Invoices show actual start and completion, with start falling back to
            // `scheduledDate`. Work orders show the planned date plus the time slot only when one
            // is set.
            val schedule = if (invoice) {
                val workStarted = request.optString("workStartedAt").ifBlank { request.optString("scheduledDate") }
                "Начало: ${formatDateTime(workStarted)} · Окончание: ${formatDateTime(request.optString("workCompletedAt"))}"
            } else {
                val date = request.optString("scheduledDate")
                val slot = request.optString("scheduledTimeSlot")
                "Плановое начало: ${formatDate(date)}${if (slot.isBlank()) "" else " в $slot"}"
            }
            // Redraws the request heading, vehicle, schedule and table header. On continuation
            // pages the heading gets a suffix and the direction line is left out. For a one-line
            // vehicle the first draw uses 19 + 13 + 14 + 16 + 23 = 85 points.
            fun drawRequestHeader(continued: Boolean) {
                val heading = if (continued) "$requestLabel (продолжение)" else requestLabel
                canvas.drawText(heading, MARGIN.toFloat(), y + 11f, sectionPaint); y += 19f
                canvas.drawText("Автомобиль: ", MARGIN.toFloat(), y + 9f, textPaint)
                val labelWidth = textPaint.measureText("Автомобиль: ")
                val vehicleLines = wrap(vehicleText, boldText, (CONTENT_WIDTH - labelWidth).toInt())
                vehicleLines.forEachIndexed { i, s -> canvas.drawText(s, MARGIN + labelWidth, y + 9f + i * 11f, boldText) }
                // Even a single vehicle line takes 11 + 2 points.
                y += max(1, vehicleLines.size) * 11f + 2f
                if (!continued) {
                    val direction = request.optString("serviceTypeName").ifBlank { "Не указано — старая заявка" }
                    canvas.drawText("Направление: $direction", MARGIN.toFloat(), y + 8f, smallGray); y += 14f
                }
                canvas.drawText(schedule, MARGIN.toFloat(), y + 8f, smallGray); y += 16f
                drawTableHeader()
            }
            // Start the request on a new page when its heading and first rows don't fit.
            val blockHeight = 84f + max(1, worksJson.length()).coerceAtMost(8) * 28f
            // The `y` > 60 guard skips the break when `y` is still near the top of a fresh page,
            // where a new page would not gain any room.
            if (y + blockHeight > PAGE_HEIGHT - MARGIN && y > 60f) newPage()
            drawRequestHeader(false)
            val rows = buildList {
                // A request with no works still gets one placeholder row with no amount, so the
                // table is never empty.
                if (worksJson.length() == 0) add(DocumentWorkRow("Работы по ремонту вмятин без покраски", "", false))
                for (workIndex in 0 until worksJson.length()) {
                    val work = worksJson.optJSONObject(workIndex) ?: continue
                    val name = clientWorkName(work)
                    // Works whose name starts with the per-direction subtotal label are dropped
                    // from the table.
                    if (name.trim().startsWith("Итого по направлению", ignoreCase = true)) continue
                    add(DocumentWorkRow(name, clientWorkAmount(work), work.optString("kind").equals("direction_header", true)))
                }
            }
            // 515 − 28 − 100 = 387 points for the name column. Names wrap at 375, leaving padding
            // on both sides.
            val nameWidth = CONTENT_WIDTH - 28f - 100f
            var itemNumber = 0
            rows.forEach { work ->
                val rowPaintForWork = if (work.directionHeader) boldText else textPaint
                val nameLines = wrap(work.name.ifBlank { "Работа" }, rowPaintForWork, (nameWidth - 12f).toInt())
                val amountLines = if (work.amount.isBlank()) emptyList() else wrap(work.amount, textPaint, 88)
                // Rows are at least 24 points high. One line gives max(24, 20.5) = 24, and three
                // name lines give 3·10.5 + 10 = 41.5.
                val rowHeight = max(24f, max(nameLines.size, max(amountLines.size, 1)) * 10.5f + 10f)
                // Keeps 34 points clear below the row. When the row does not fit, the new page
                // repeats the request header (marked as a continuation) and the table header
                // before the row is drawn.
                if (y + rowHeight + 34f > PAGE_HEIGHT - MARGIN) {
                    newPage()
                    drawRequestHeader(true)
                }
                val top = y
                val bottom = y + rowHeight
                val numberRight = MARGIN + 28f
                val costLeft = MARGIN + 28f + nameWidth
                val right = (MARGIN + CONTENT_WIDTH).toFloat()
                canvas.drawRect(RectF(MARGIN.toFloat(), top, numberRight, bottom), grid)
                canvas.drawRect(RectF(numberRight, top, costLeft, bottom), grid)
                canvas.drawRect(RectF(costLeft, top, right, bottom), grid)
                val center = Paint(textPaint).apply { textAlign = Paint.Align.CENTER }
                // Only non-header rows increment `itemNumber`, so numbering stays continuous
                // across direction headers within one request.
                val numberText = if (work.directionHeader) "" else (++itemNumber).toString()
                canvas.drawText(numberText, MARGIN + 14f, y + 15f, center)
                nameLines.forEachIndexed { i, s -> canvas.drawText(s, MARGIN + 34f, y + 15f + i * 10.5f, rowPaintForWork) }
                val amountPaint = Paint(textPaint).apply { textAlign = Paint.Align.RIGHT }
                amountLines.forEachIndexed { i, s -> canvas.drawText(s, MARGIN + CONTENT_WIDTH - 6f, y + 15f + i * 10.5f, amountPaint) }
                y += rowHeight
            }
            // Per-request totals appear only when the document covers more than one request. A
            // single request shows just the grand total.
            if (requests.length() > 1) {
                ensure(30f)
                y += 17f
                canvas.drawText("Итого по заявке: ${RequestCostDisplay.money(request.optDouble("totalAmount", 0.0))}", (MARGIN + CONTENT_WIDTH).toFloat(), y, sumPaint)
                y += 14f
            }
            // Adds 12 points of spacing between requests but not after the last one.
            if (requestIndex != requests.length() - 1) y += 12f
        }

        /**
         * Reserves 132 points so the rule, the grand total and the VAT/paid/balance lines stay
         * together on one page.
         */
        ensure(132f)
        y += 5f
        canvas.drawLine(MARGIN.toFloat(), y, (MARGIN + CONTENT_WIDTH).toFloat(), y, line)
        y += 28f
        /**
         * Uses the snapshot's total when present, otherwise the entity's `totalAmount`.
         */
        canvas.drawText("ИТОГО: ${RequestCostDisplay.money(snapshot.optDouble("totalAmount", document.totalAmount))}", (MARGIN + CONTENT_WIDTH).toFloat(), y, grandPaint)
        y += 17f
        val rightText = Paint(textPaint).apply { textAlign = Paint.Align.RIGHT; textSize = 10f }
        val vatText = workshop.optString("vatText")
        if (vatText.isNotBlank()) {
            canvas.drawText("НДС: $vatText", (MARGIN + CONTENT_WIDTH).toFloat(), y, rightText)
            y += 15f
        }
        /**
         * Paid and balance lines are printed for work orders only.
         */
        if (!invoice) {
            canvas.drawText("Оплачено: ${RequestCostDisplay.money(snapshot.optDouble("paidAmount", 0.0))}", (MARGIN + CONTENT_WIDTH).toFloat(), y, rightText)
            y += 15f
            canvas.drawText("Остаток: ${RequestCostDisplay.money(snapshot.optDouble("balanceAmount", 0.0))}", (MARGIN + CONTENT_WIDTH).toFloat(), y, rightText)
            y += 5f
        }
        val note = if (invoice) {
            "Назначение платежа: оплата услуг по указанным заявкам. Счёт действителен до изменения реквизитов или стоимости по согласованию сторон."
        } else {
            "Перечень и стоимость работ являются предварительными до завершения ремонта. Дополнительные работы согласовываются отдельно."
        }
        y += 18f
        /**
         * The note wraps across the full content width. Its `ensure` also covers the 31 + 12
         * points of signature spacing that follows, so the note and signatures land on the same
         * page.
         */
        val noteLines = wrap(note, smallGray, CONTENT_WIDTH)
        ensure(60f + noteLines.size * 11f)
        noteLines.forEach { canvas.drawText(it, MARGIN.toFloat(), y, smallGray); y += 11f }
        y += 31f
        /**
         * Two signature lines, each (515 − 45) / 2 = 235 points long, with a 45-point gap: x
         * 40–275 and 320–555.
         */
        val signatureWidth = (CONTENT_WIDTH - 45f) / 2f
        canvas.drawLine(MARGIN.toFloat(), y, MARGIN + signatureWidth, y, grid)
        canvas.drawLine(MARGIN + signatureWidth + 45f, y, (MARGIN + CONTENT_WIDTH).toFloat(), y, grid)
        y += 12f
        canvas.drawText("Исполнитель / подпись", MARGIN.toFloat(), y, smallGray)
        canvas.drawText("Заказчик / подпись", MARGIN + signatureWidth + 45f, y, smallGray)

        /**
         * The last page must be stamped and finished here, because `newPage` only handles pages
         * that are followed by another one.
         */
        drawWatermark()
        pdf.finishPage(page)
        /**
         * `writeTo` runs after every page is finished, and `close` runs after writing. The logo is
         * recycled only once the document has been written and closed.
         */
        outputFile.outputStream().use { pdf.writeTo(it) }
        pdf.close()
        logoBitmap?.recycle()
        return outputFile
    }

    /**
     * Lays out everything as a single flowing column with an integer cursor. For acts it also adds
     * damage-scheme images and up to 12 before/after photos per request. Unlike the tabular
     * layout, it has no cancelled watermark, prints a total for every request, and draws each work
     * as a numbered text line with its amount on the right.
     */
    private fun createLegacy(context: Context, document: ClientDocument): File {
        val snapshot = JSONObject(document.snapshotJson)
        val outputDirectory = File(context.cacheDir, "client_documents").apply { mkdirs() }
        val title = ClientDocumentTypes.title(document.documentType)
        val outputFile = File(
            outputDirectory,
            "${sanitize("$title ${document.documentNumber} от ${formatDate(document.issueDate)}")}.pdf"
        )
        val pdf = PdfDocument()
        var pageNumber = 1
        var page = pdf.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create())
        var canvas = page.canvas
        // Here `y` is an `Int` baseline. Text is drawn exactly at `y`, and `y` is then advanced.
        var y = MARGIN
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(17, 24, 39)
            textSize = 18f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val sectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(17, 24, 39)
            textSize = 12.5f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(31, 41, 55)
            textSize = 10.5f
        }
        val boldTextPaint = Paint(textPaint).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(100, 116, 139)
            textSize = 9f
        }
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(203, 213, 225)
            strokeWidth = 1f
        }
        val strongLinePaint = Paint(linePaint).apply {
            color = Color.rgb(71, 85, 105)
            strokeWidth = 1.5f
        }
        val totalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(17, 24, 39)
            textSize = 14f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }

        // Finishes the current page and resets the shared cursor. There is no stamping step in
        // this layout.
        fun newPage() {
            pdf.finishPage(page)
            pageNumber++
            page = pdf.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create())
            canvas = page.canvas
            y = MARGIN
        }
        fun ensure(height: Int) {
            if (y + height > PAGE_HEIGHT - MARGIN) newPage()
        }
        // The `ensure` call keeps the rule from starting within 14 points of the bottom limit.
        // Every rule then adds 12 points of spacing below itself.
        fun line(strong: Boolean = false) {
            ensure(14)
            canvas.drawLine(MARGIN.toFloat(), y.toFloat(), (PAGE_WIDTH - MARGIN).toFloat(), y.toFloat(), if (strong) strongLinePaint else linePaint)
            y += 12
        }
        // Replaces blank text with a dash, then reserves the whole wrapped block before drawing. A
        // multi-line paragraph is therefore never split across pages unless it is taller than a
        // page.
        fun wrapped(
            text: String,
            paint: Paint = textPaint,
            indent: Int = MARGIN,
            maxWidth: Int = CONTENT_WIDTH,
            lineHeight: Int = 15
        ) {
            val lines = wrap(text.ifBlank { "—" }, paint, maxWidth)
            ensure(lines.size * lineHeight + 2)
            lines.forEach { value ->
                canvas.drawText(value, indent.toFloat(), y.toFloat(), paint)
                y += lineHeight
            }
        }
        fun section(value: String) {
            ensure(32)
            y += 5
            canvas.drawText(value, MARGIN.toFloat(), y.toFloat(), sectionPaint)
            y += 9
            line()
        }
        // Draws the label at x = 40 and the bold value at x = 185, wrapped to 370 points (185 +
        // 370 = 555, the right content edge). Blank values print as a dash.
        fun field(label: String, value: String) {
            ensure(18)
            canvas.drawText(label, MARGIN.toFloat(), y.toFloat(), labelPaint)
            val lines = wrap(value.ifBlank { "—" }, boldTextPaint, 370)
            var textY = y
            lines.forEach { valueLine ->
                canvas.drawText(valueLine, 185f, textY.toFloat(), boldTextPaint)
                textY += 14
            }
            // Advances by at least 17 points, or to 2 points below the last value line. Two value
            // lines put the next field at `y` + 30.
            y = maxOf(y + 17, textY + 2)
        }
        // Lays images out in rows of `columns` cells, each row with a caption (at most 45
        // characters) above a bitmap stretched to fill its cell. `columns` must be positive. Two
        // columns give (515 − 10) / 2 = 252-point cells, and three give (515 − 20) / 3 = 165.
        fun drawImageGrid(images: List<Pair<String, Bitmap>>, columns: Int, height: Int) {
            if (images.isEmpty()) return
            val gap = 10
            val cellWidth = (CONTENT_WIDTH - gap * (columns - 1)) / columns
            images.chunked(columns).forEach { rowImages ->
                ensure(height + 29)
                val rowTop = y
                rowImages.forEachIndexed { index, (caption, bitmap) ->
                    val left = MARGIN + index * (cellWidth + gap)
                    canvas.drawText(caption.take(45), left.toFloat(), rowTop.toFloat(), labelPaint)
                    val imageRect = RectF(left.toFloat(), (rowTop + 6).toFloat(), (left + cellWidth).toFloat(), (rowTop + 6 + height).toFloat())
                    canvas.drawBitmap(bitmap, null, imageRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
                }
                y = rowTop + 6 + height + 14
            }
            // Recycles every bitmap it was given once the grid is drawn, so callers must not reuse
            // them afterwards.
            images.forEach { (_, bitmap) -> if (!bitmap.isRecycled) bitmap.recycle() }
        }

        val workshop = snapshot.optJSONObject("workshop") ?: JSONObject()
        val client = snapshot.optJSONObject("client") ?: JSONObject()
        val requests = snapshot.optJSONArray("requests") ?: JSONArray()

        // The title and number lines are followed by a strong rule that separates the header from
        // the party sections.
        canvas.drawText(title, MARGIN.toFloat(), y.toFloat(), titlePaint)
        y += 25
        canvas.drawText("№ ${document.documentNumber} от ${formatDate(document.issueDate)}", MARGIN.toFloat(), y.toFloat(), boldTextPaint)
        y += 18
        line(strong = true)

        section("Исполнитель")
        field("Наименование", workshop.optString("legalName").ifBlank {
            workshop.optString("name")
        })
        field("Адрес", workshop.optString("address"))
        field(
            "Телефон / email",
            listOf(workshop.optString("phone"), workshop.optString("email")).filter { it.isNotBlank() }.joinToString(" / ")
        )
        field(
            "ИНН / ОГРН",
            listOf(workshop.optString("inn"), workshop.optString("ogrn")).filter { it.isNotBlank() }.joinToString(" / ")
        )
        if (document.documentType == "INVOICE") {
            field("Банковские реквизиты", workshop.optString("bankDetails"))
        }

        section("Заказчик")
        field("Наименование / ФИО", client.optString("name"))
        field(
            "Телефон / email",
            listOf(client.optString("phone"), client.optString("email")).filter { it.isNotBlank() }.joinToString(" / ")
        )
        if (client.optString("clientType") == "LEGAL") {
            field("Контактное лицо", client.optString("contactPerson"))
            field(
                "ИНН / КПП",
                listOf(client.optString("inn"), client.optString("kpp")).filter { it.isNotBlank() }.joinToString(" / ")
            )
            field("Адрес", client.optString("legalAddress").ifBlank { client.optString("actualAddress") })
        }

        // The section heading depends on the type, but all requests follow under that one heading.
        section(
            if (document.documentType == "INVOICE") "Основание и услуги"
            else "Автомобиль и выполненные работы"
        )
        for (requestIndex in 0 until requests.length()) {
            val request = requests.optJSONObject(requestIndex) ?: continue
            val vehicle = request.optJSONObject("vehicle") ?: JSONObject()
            // Reserves room for the request title plus the first lines beneath it.
            ensure(55)
            canvas.drawText(request.optString("title", "Заявка"), MARGIN.toFloat(), y.toFloat(), sectionPaint)
            y += 16
            wrapped("Автомобиль: ${buildVehicleText(vehicle)}", boldTextPaint, lineHeight = 14)
            wrapped(
                "Направление: ${request.optString("serviceTypeName").ifBlank { "Не указано — старая заявка" }}",
                labelPaint,
                lineHeight = 13
            )
            // The schedule text chooses the same way as in the tabular layout, but it keys on
            // "WORK_ORDER" rather than on invoice.
            val scheduleText = if (document.documentType == "WORK_ORDER") {
                val date = request.optString("scheduledDate")
                val slot = request.optString("scheduledTimeSlot")
                "Плановое начало: ${formatDate(date)}${if (slot.isBlank()) "" else " в $slot"}"
            } else {
                val started = request.optString("workStartedAt").ifBlank { request.optString("scheduledDate") }
                val completed = request.optString("workCompletedAt")
                "Начало работ: ${formatDateTime(started)}   Окончание: ${formatDateTime(completed)}"
            }
            wrapped(scheduleText, labelPaint, lineHeight = 13)
            val works = request.optJSONArray("works") ?: JSONArray()
            for (workIndex in 0 until works.length()) {
                val work = works.optJSONObject(workIndex) ?: continue
                val workName = clientWorkName(work)
                val amount = clientWorkAmount(work)
                ensure(32)
                val amountWidth = if (amount.isBlank()) 0 else 105
                // Numbers come from the array index, so the number shown is the index plus one.
                // The name column narrows by 105 points only when an amount will sit beside it.
                val lines = wrap("${workIndex + 1}. $workName", textPaint, 507 - amountWidth)
                val rowY = y
                lines.forEach { value ->
                    canvas.drawText(value, MARGIN.toFloat(), y.toFloat(), textPaint)
                    y += 14
                }
                if (amount.isNotBlank()) {
                    val amountPaint = Paint(boldTextPaint).apply { textAlign = Paint.Align.RIGHT }
                    // The amount is right-aligned on the baseline of the work's first line.
                    canvas.drawText(amount, (PAGE_WIDTH - MARGIN).toFloat(), rowY.toFloat(), amountPaint)
                }
                y += 3
            }
            // Damage schemes and photos are added only to acts.
            if (document.documentType == "ACT") {
                // A missing `selectedElementIds` array gives an empty set. `renderRelevant`
                // receives it together with the fixed sizes shown.
                val selectedElementIds = request.optJSONArray("selectedElementIds").stringValues().toSet()
                val schemeImages = DamageSchemeActRenderer
                    .renderRelevant(context, selectedElementIds, 460, 220, 4)
                    .map { it.title to it.bitmap }
                if (schemeImages.isNotEmpty()) {
                    ensure(26)
                    canvas.drawText("Отмеченные элементы", MARGIN.toFloat(), y.toFloat(), boldTextPaint)
                    y += 15
                    drawImageGrid(schemeImages, columns = 2, height = 112)
                }
                val photosJson = request.optJSONArray("photos") ?: JSONArray()
                val photos = buildList {
                    // Loads at most the first 12 photo entries. Entries with no URI, or whose
                    // image fails to load, are skipped silently.
                    for (photoIndex in 0 until minOf(photosJson.length(), 12)) {
                        val photo = photosJson.optJSONObject(photoIndex) ?: continue
                        val bitmap = loadSnapshotBitmap(context, photo.optString("uri")) ?: continue
                        // Any stage other than "after" is labelled as "before". A non-blank
                        // service name is appended after a middle dot.
                        val stage = if (photo.optString("stage") == "after") "После" else "До"
                        val service = photo.optString("serviceName").let { if (it.isBlank()) "" else " · $it" }
                        add("$stage$service" to bitmap)
                    }
                }
                if (photos.isNotEmpty()) {
                    ensure(26)
                    canvas.drawText("Фото до / после", MARGIN.toFloat(), y.toFloat(), boldTextPaint)
                    y += 15
                    drawImageGrid(photos, columns = 3, height = 98)
                }
            }
            // Every request ends with its own total and a thin rule, whatever the number of
            // requests.
            val requestTotalPaint = Paint(boldTextPaint).apply { textAlign = Paint.Align.RIGHT }
            ensure(24)
            canvas.drawText(
                "Итого по заявке: ${RequestCostDisplay.money(request.optDouble("totalAmount", 0.0))}",
                (PAGE_WIDTH - MARGIN).toFloat(),
                y.toFloat(),
                requestTotalPaint
            )
            y += 17
            line()
        }

        // Reserves 80 points so the strong rule and the grand total start on the same page.
        ensure(80)
        line(strong = true)
        val grandPaint = Paint(totalPaint).apply { textAlign = Paint.Align.RIGHT }
        canvas.drawText(
            "ИТОГО: ${RequestCostDisplay.money(snapshot.optDouble("totalAmount", document.totalAmount))}",
            (PAGE_WIDTH - MARGIN).toFloat(),
            y.toFloat(),
            grandPaint
        )
        y += 22

        val vatText = workshop.optString("vatText")
        if (vatText.isNotBlank()) {
            canvas.drawText("НДС: $vatText", MARGIN.toFloat(), y.toFloat(), labelPaint)
            y += 15
        }
        // Paid and balance lines are printed for every type except work orders.
        if (document.documentType != "WORK_ORDER") {
            val paid = snapshot.optDouble("paidAmount", 0.0)
            val balance = snapshot.optDouble("balanceAmount", 0.0)
            canvas.drawText("Оплачено: ${RequestCostDisplay.money(paid)}", MARGIN.toFloat(), y.toFloat(), boldTextPaint)
            y += 16
            canvas.drawText("Остаток: ${RequestCostDisplay.money(balance)}", MARGIN.toFloat(), y.toFloat(), boldTextPaint)
            y += 20
        }

        // Unrecognised types get no closing note.
        val note = when (document.documentType) {
            "INVOICE" ->
                "Назначение платежа: оплата услуг по указанным заявкам. Счёт действителен до изменения реквизитов или стоимости по согласованию сторон."
            "ACT" ->
                "Работы выполнены в полном объёме. Заказчик подтверждает приём результата работ и отсутствие претензий по объёму, качеству и срокам, если иное не указано сторонами."
            "WORK_ORDER" ->
                "Перечень и стоимость работ являются предварительными до завершения ремонта. Дополнительные работы согласовываются с заказчиком отдельно."
            else -> null
        }
        note?.let { wrapped(it, labelPaint, lineHeight = 13) }

        // Reserves room for the signature block. The lines are at fixed x positions, 40–245 and
        // 350–555.
        ensure(95)
        y += 20
        canvas.drawLine(MARGIN.toFloat(), y.toFloat(), 245f, y.toFloat(), linePaint)
        canvas.drawLine(350f, y.toFloat(), (PAGE_WIDTH - MARGIN).toFloat(), y.toFloat(), linePaint)
        y += 14
        canvas.drawText("Исполнитель / подпись", MARGIN.toFloat(), y.toFloat(), labelPaint)
        canvas.drawText("Заказчик / подпись", 350f, y.toFloat(), labelPaint)

        pdf.finishPage(page)
        outputFile.outputStream().use { pdf.writeTo(it) }
        pdf.close()
        return outputFile
    }

    /**
     * Greedy word wrap. Newlines become spaces and runs of whitespace collapse, and each word
     * joins the current line while the measured width stays within `maxWidth`. A single word wider
     * than `maxWidth` is placed on its own line and is not split.
     */
    private fun wrap(text: String, paint: Paint, maxWidth: Int): List<String> {
        val words = text.replace('\n', ' ').trim().split(Regex("\\s+"))
        val result = mutableListOf<String>()
        words.forEach { word ->
            if (result.isEmpty()) result += word
            else {
                val candidate = "${result.last()} $word"
                if (paint.measureText(candidate) <= maxWidth) result[result.lastIndex] = candidate
                else result += word
            }
        }
        return result.ifEmpty { listOf("—") }
    }

    /**
     * Builds the work name shown to the client from `kind` and the stored name. Armature works get
     * their fixed prefix once. Damage works are rebuilt from their semicolon-separated parts, and
     * every other kind keeps the trimmed name, defaulting when blank.
     */
    private fun clientWorkName(work: JSONObject): String {
        val kind = work.optString("kind").trim().lowercase(Locale.ROOT)
        val rawName = work.optString("name", "Работа").trim().ifBlank { "Работа" }
        return when (kind) {
            "armature" ->
                if (rawName.startsWith("Арматурные работы:", true)) rawName
                else "Арматурные работы: $rawName"
            "damage" -> {
                // Keeps the first part, the zone and a size, plus any quantity or comment parts.
                // All other internal details are left out. For "A; Град; размер мм: 25; доступ: x"
                // the result is "A; Устранение града; 25 мм".
                val parts = rawName.split(';').map { it.trim() }.filter { it.isNotBlank() }
                if (parts.isEmpty()) "Ремонт повреждения"
                else {
                    val selected = mutableListOf<String>()
                    parts.getOrNull(0)?.let(selected::add)
                    // The zones "Град" and "Парковочная" map to fixed phrases, and other zones are
                    // kept as written. The size comes from a "размер мм:" part, with "мм" appended
                    // when it is missing. Failing that, the third part is used if it is not an
                    // internal field.
                    parts.getOrNull(1)?.let { zone ->
                        selected += when {
                            zone.equals("Град", true) -> "Устранение града"
                            zone.equals("Парковочная", true) -> "Ремонт парковочной вмятины"
                            else -> zone
                        }
                    }
                    (parts.firstOrNull { it.startsWith("размер мм:", true) }
                        ?.substringAfter(':')?.trim()?.takeIf(String::isNotBlank)
                        ?.let { size -> if (size.contains("мм", ignoreCase = true)) size else "$size мм" }
                        ?: parts.getOrNull(2)?.takeIf { !isClientWorkInternalField(it) })
                        ?.takeIf(String::isNotBlank)
                        ?.let { size -> selected += size }
                    parts.firstOrNull { it.startsWith("Количество:", true) }?.let(selected::add)
                    parts.firstOrNull { it.startsWith("Комментарий:", true) }?.let(selected::add)
                    // `distinct` removes repeats. Example: a third part "Количество: 2" is taken
                    // as the size and again as the quantity, but is printed once.
                    selected.distinct().joinToString("; ").ifBlank { "Ремонт повреждения" }
                }
            }
            else -> rawName
        }
    }

    /**
     * Armature, damage and visit works never show an amount. Other kinds show their `amountText`
     * as stored.
     */
    private fun clientWorkAmount(work: JSONObject): String = when (
        work.optString("kind").trim().lowercase(Locale.ROOT)
    ) {
        "armature", "damage", "visit" -> ""
        else -> work.optString("amountText")
    }

    /**
     * Matches a case-insensitive prefix after trimming. "ЛКП: заводское" counts as internal.
     */
    private fun isClientWorkInternalField(value: String): Boolean {
        val normalized = value.trim().lowercase(Locale.ROOT)
        return listOf(
            "доступ:", "сложность:", "срочность:", "материал:", "лкп:",
            "площадь:", "соотношение сторон:", "экв. диаметр:", "экв диаметр:",
            "форма:", "базовая цена:", "базовая стоимость ремонта:",
            "уровень стоимости:", "стоимость ремонта:", "цена:", "арматура:"
        ).any { normalized.startsWith(it) }
    }

    /**
     * Joins up to four parts with commas. These are the display name (or make and model), the year
     * with a suffix, the plate with a prefix and the VIN with a prefix. Make M, model N and a
     * plate give "M N, гос. № …". With nothing set, the result is a dash.
     */
    private fun buildVehicleText(vehicle: JSONObject): String {
        val values = buildList {
            vehicle.optString("displayName").takeIf(String::isNotBlank)?.let { add(it) }
                ?: run {
                    val base = listOf(vehicle.optString("make"), vehicle.optString("model"))
                        .filter { it.isNotBlank() }
                        .joinToString(" ")
                    if (base.isNotBlank()) add(base)
                }
            // `opt` keeps numeric years. An explicit JSON null is excluded, so it is not printed
            // as the text "null".
            vehicle.opt("year")?.takeIf { it != JSONObject.NULL }?.toString()
                ?.takeIf(String::isNotBlank)
                ?.let { add("$it г.") }
            vehicle.optString("registrationPlate").takeIf(String::isNotBlank)?.let { add("гос. № $it") }
            vehicle.optString("vin").takeIf(String::isNotBlank)?.let { add("VIN $it") }
        }
        return values.distinct().joinToString(", ").ifBlank { "—" }
    }

    /**
     * Takes the text after the first "base64,". A value without that marker, or with nothing after
     * it, yields null. Decoding errors are caught, and bytes that are not an image make
     * `BitmapFactory` return null.
     */
    private fun decodeLogoDataUrl(value: String): Bitmap? {
        val base64 = value.substringAfter("base64,", "").trim()
        if (base64.isBlank()) return null
        return runCatching {
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }.getOrNull()
    }

    /**
     * Loads the image through Glide at 900 × 700 and blocks the calling thread until the bitmap is
     * delivered. Any failure returns null.
     */
    private fun loadSnapshotBitmap(context: Context, value: String): Bitmap? {
        if (value.isBlank()) return null
        return runCatching {
            val glide = Glide.with(context.applicationContext)
            val target = glide.asBitmap()
                .load(PhotoFileHelper.displaySourceForGlide(context, value))
                .submit(900, 700)
            // Copies the bitmap before `clear` hands the loaded one back to Glide, so the returned
            // copy stays valid after Glide reuses or recycles its own bitmap.
            val copy = target.get().copy(Bitmap.Config.ARGB_8888, false)
            glide.clear(target)
            copy
        }.getOrNull()
    }

    /**
     * Null arrays give an empty list, and blank or missing entries are dropped.
     */
    private fun JSONArray?.stringValues(): List<String> {
        if (this == null) return emptyList()
        return (0 until length()).mapNotNull { index ->
            optString(index).takeIf(String::isNotBlank)
        }
    }

    /**
     * Parses only the first 10 characters as an ISO date, so "yyyy-MM-ddTHH:mm" prints as
     * "dd.MM.yyyy". Text that does not parse is shown as its first 10 characters, and blank input
     * becomes a dash.
     */
    private fun formatDate(raw: String): String {
        if (raw.isBlank()) return "—"
        return runCatching {
            LocalDate.parse(raw.take(10)).format(DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale("ru")))
        }.getOrElse { raw.take(10) }
    }

    /**
     * Falls back to `formatDate` when `UiDateTimeFormatter` returns a blank string. Blank input
     * becomes a dash.
     */
    private fun formatDateTime(raw: String): String {
        if (raw.isBlank()) return "—"
        return UiDateTimeFormatter.formatFull(raw).ifBlank { formatDate(raw) }
    }

    /**
     * Replaces each character in the set `\ / : * ? " < > |` with an underscore, collapses
     * whitespace runs to one space and trims. "A 12/3" becomes "A 12_3".
     */
    private fun sanitize(value: String): String =
        value
            .replace(Regex("""[\\/:*?"<>|]"""), "_")
            .replace(Regex("""\s+"""), " ")
            .trim()
}
