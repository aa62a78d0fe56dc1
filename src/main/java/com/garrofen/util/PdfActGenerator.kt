/*
 * Builds a completed-work act as a single PDF in the app cache and returns the file. The code lays
 * it out with Android's PdfDocument. createRepairAct is the only public entry point. It pulls data
 * from the request, the client, the workshop profile and an optional completion record, and draws
 * the act top to bottom through local helper functions. Those helpers share the mutable page,
 * canvas and y cursor, and open a new page on demand. The private functions below format money,
 * dates, durations, zones and file names, wrap text to a pixel width, decode the logo and settle
 * the final amount.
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
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestAdditionalService
import com.garrofen.data.entity.RequestCompletionWithServices
import com.garrofen.data.entity.RequestStatus
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Holds no state between calls. Every act gets its own PdfDocument, its own paints and its own
 * layout cursor inside createRepairAct.
 */
object PdfActGenerator {
    /**
     * The 595 by 842 page size is A4 in PDF points.
     */
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842
    private const val MARGIN = 40
    /**
     * Equals PAGE_WIDTH minus both margins (595 - 2*40 = 515), so text drawn from MARGIN at this
     * width ends on the right margin at x=555.
     */
    private const val CONTENT_WIDTH = 515
    /**
     * Zone-id entries that start with this prefix carry matrix state rather than a zone, and
     * cleanSelectedZoneIdsForAct drops them before zones are printed.
     */
    private const val HAIL_MATRIX_STATE_TOKEN = "__PDR_HAIL_MATRIX_STATE__:"

    /**
     * Draws the act in a fixed order: header, client and car block, client legal details, request
     * block, work description, work times, costs and prepayment, additional services, acceptance
     * text, signatures and footer. It then writes the document to the returned file. A later call
     * for the same request and date produces the same file name and overwrites the earlier file.
     */
    fun createRepairAct(
        context: Context,
        request: RepairRequest,
        client: Client?,
        workshop: WorkshopProfile,
        completion: RequestCompletionWithServices? = null
    ): File {
        // mkdirs is harmless when the directory already exists, so every call can run it.
        val reportsDir = File(context.cacheDir, "reports").apply { mkdirs() }
        // A positive requestNumber is preferred, and the internal requestId is the fallback for
        // requests that have no number yet.
        val requestCode = if (request.requestNumber > 0) {
            request.requestNumber.toString()
        } else {
            request.requestId.toString()
        }
        val actDate = SimpleDateFormat("dd.MM.yyyy", Locale("", "")).format(Date())
        // The file-name date comes from the first source that yields one: the completion start,
        // then the request start, then the scheduled date. Today's act date is the last resort.
        val workDateForFileName = formatDateForFileName(completion?.completion?.workStartedAt)
            ?: formatDateForFileName(request.workStartedAt)
            ?: formatDateForFileName(request.scheduledDate)
            ?: actDate
        val carPart = sanitizeFileNamePart(request.carMake.ifBlank { "" })
        val out = File(
            reportsDir,
            sanitizeFileName("$requestCode$workDateForFileName$carPart") + ".pdf"
        )

        val document = PdfDocument()
        // pageNumber, page, canvas and y are shared by all local helpers below. They must only be
        // changed through ensureSpace or by moving y, so that every drawing call targets the
        // current page.
        var pageNumber = 1
        var page = newPage(document, pageNumber)
        var canvas = page.canvas
        // y is the baseline of the next row of text in page points, measured down from the top
        // edge.
        var y = MARGIN

        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 19f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            color = Color.rgb(17, 24, 39)
        }
        val headingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 13.5f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            color = Color.rgb(17, 24, 39)
        }
        val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 9.8f
            color = Color.rgb(100, 116, 139)
        }
        val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 10.8f
            color = Color.rgb(31, 41, 55)
        }
        val strongBodyPaint = Paint(bodyPaint).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            color = Color.rgb(17, 24, 39)
        }
        val strongRightPaint = Paint(strongBodyPaint).apply {
            textAlign = Paint.Align.RIGHT
        }
        val strongHeadingPaint = Paint(headingPaint).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            color = Color.rgb(17, 24, 39)
        }
        val strongHeadingRightPaint = Paint(strongHeadingPaint).apply {
            textAlign = Paint.Align.RIGHT
        }
        val smallPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 9.2f
            color = Color.rgb(107, 114, 128)
        }
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(226, 232, 240)
            strokeWidth = 1f
        }
        val accentLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(17, 24, 39)
            strokeWidth = 1.4f
        }
        val gridFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(248, 250, 252)
            style = Paint.Style.FILL
        }
        val gridStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(226, 232, 240)
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }

        // Starts a new page when the next block would not fit above the bottom margin.
        fun ensureSpace(needed: Int) {
            if (y + needed > PAGE_HEIGHT - MARGIN) {
                document.finishPage(page)
                pageNumber += 1
                page = newPage(document, pageNumber)
                canvas = page.canvas
                y = MARGIN
            }
        }

        fun line() {
            canvas.drawLine(MARGIN.toFloat(), y.toFloat(), (PAGE_WIDTH - MARGIN).toFloat(), y.toFloat(), linePaint)
            y += 12
        }

        fun accentLine() {
            canvas.drawLine(MARGIN.toFloat(), y.toFloat(), (PAGE_WIDTH - MARGIN).toFloat(), y.toFloat(), accentLinePaint)
            y += 12
        }

        // The whole wrapped block is reserved at once with rows*spacing+2 points, so a paragraph
        // moves to a new page as a unit instead of splitting between pages. For example, three
        // rows at spacing 15 need 47 points.
        fun text(value: String, paint: Paint = bodyPaint, x: Int = MARGIN, width: Int = CONTENT_WIDTH, spacing: Int = 15) {
            wrapText(value.ifBlank { "" }, paint, width)
                .also { ensureSpace(it.size * spacing + 2) }
                .forEach { row ->
                    canvas.drawText(row, x.toFloat(), y.toFloat(), paint)
                    y += spacing
                }
        }

        // Uses 26 points of height in all: 6 before the heading baseline, 8 after it and 12 inside
        // line(). It reserves 34 so the heading is never left alone at a page bottom.
        fun section(title: String) {
            ensureSpace(34)
            y += 6
            canvas.drawText(title, MARGIN.toFloat(), y.toFloat(), headingPaint)
            y += 8
            line()
        }

        // Draws the label at the left margin and wraps the value in a column from x=180 with width
        // 375. That column ends on the right margin, since 180+375=555. Rows are 14 apart, with 2
        // extra points after the field.
        fun field(label: String, value: String?) {
            val fieldValue = value?.takeIf { it.isNotBlank() } ?: ""
            ensureSpace(20)
            canvas.drawText(label, MARGIN.toFloat(), y.toFloat(), labelPaint)
            text(fieldValue, strongBodyPaint, 180, 375, 14)
            y += 2
        }

        // Draws a label on the left with a value right-aligned at x=555, wrapped to 205 points.
        // The height reserved for a normal two-line value is max(19, 2*14+5) = 33. A strong
        // one-line row reserves max(27, 14+12) = 27, and that row also gets an accent rule above
        // it and uses heading-size paints.
        fun detailRow(label: String, value: String, strong: Boolean = false) {
            val valuePaint = if (strong) strongHeadingPaint else strongBodyPaint
            val valueLines = wrapText(value.ifBlank { "" }, valuePaint, 205)
            val rowHeight = maxOf(if (strong) 27 else 19, valueLines.size * 14 + if (strong) 12 else 5)
            ensureSpace(rowHeight)
            if (strong) {
                canvas.drawLine(MARGIN.toFloat(), y.toFloat(), (PAGE_WIDTH - MARGIN).toFloat(), y.toFloat(), accentLinePaint)
                y += 14
            }
            val rowTop = y
            canvas.drawText(label, MARGIN.toFloat(), y.toFloat(), if (strong) strongHeadingPaint else labelPaint)
            var valueY = y
            valueLines.forEach { row ->
                canvas.drawText(
                    row,
                    (PAGE_WIDTH - MARGIN).toFloat(),
                    valueY.toFloat(),
                    if (strong) strongHeadingRightPaint else strongRightPaint
                )
                valueY += 14
            }
            // Keeps at least one 14-point row even if the value wrapped into no visible text, so
            // rows never overlap.
            y = maxOf(valueY, rowTop + 14)
            if (!strong) {
                canvas.drawLine(MARGIN.toFloat(), y + 2f, (PAGE_WIDTH - MARGIN).toFloat(), y + 2f, linePaint)
                y += 10
            } else {
                y += 6
            }
        }

        // Starts with a section heading, then DetailRow entries in list order. An optional note
        // follows in small print, and when the note is blank it is skipped.
        fun detailGroup(title: String, rows: List<DetailRow>, note: String? = null) {
            section(title)
            rows.forEach { row ->
                detailRow(row.label, row.value, row.strong)
            }
            if (!note.isNullOrBlank()) {
                ensureSpace(18)
                canvas.drawText(note, MARGIN.toFloat(), y.toFloat(), smallPaint)
                y += 15
            }
        }

        // Writes the column title 16 points below the box top and the rows from 30 points down, 14
        // apart. Values start 86 points right of the column edge and are cut to 40 characters,
        // because these boxes do not wrap text.
        fun detailColumn(labelX: Int, valueX: Int, top: Int, title: String, rows: List<Pair<String, String?>>) {
            canvas.drawText(title, (labelX + 10).toFloat(), (top + 16).toFloat(), headingPaint)
            var rowTop = top + 30
            rows.forEach { (label, value) ->
                canvas.drawText(label, (labelX + 10).toFloat(), rowTop.toFloat(), labelPaint)
                canvas.drawText(value.orEmpty().ifBlank { "" }.take(40), (valueX + 86).toFloat(), rowTop.toFloat(), strongBodyPaint)
                rowTop += 14
            }
        }

        // Draws two shaded boxes side by side, each 243 points wide with a 28-point gap. The left
        // box spans x=40..283 and the right box x=311..554. The height fits the longer column: 6
        // left rows and 1 right row give 44+6*14 = 128, and the boxes end 10 points above the new
        // y.
        fun detailBlock(title: String, leftRows: List<Pair<String, String?>>, rightTitle: String, rightRows: List<Pair<String, String?>>) {
            val rows = maxOf(leftRows.size, rightRows.size)
            val height = 44 + rows * 14
            ensureSpace(height)
            val top = y
            val colWidth = 243
            val middle = MARGIN + colWidth
            canvas.drawRect(MARGIN.toFloat(), top.toFloat(), middle.toFloat(), (top + height - 10).toFloat(), gridFillPaint)
            canvas.drawRect(MARGIN.toFloat(), top.toFloat(), middle.toFloat(), (top + height - 10).toFloat(), gridStrokePaint)
            canvas.drawRect((middle + 28).toFloat(), top.toFloat(), (PAGE_WIDTH - MARGIN - 1).toFloat(), (top + height - 10).toFloat(), gridFillPaint)
            canvas.drawRect((middle + 28).toFloat(), top.toFloat(), (PAGE_WIDTH - MARGIN - 1).toFloat(), (top + height - 10).toFloat(), gridStrokePaint)
            detailColumn(MARGIN, MARGIN, top, title, leftRows)
            detailColumn(middle + 28, middle + 28, top, rightTitle, rightRows)
            y = top + height
        }

        // Numbers and wraps the service name to 395 points. The price is right-aligned on the
        // first row's baseline. A two-line name takes max(20, 2*14+6) = 34 points, and the
        // separator is drawn 5 points above the new cursor.
        fun additionalServiceRow(index: Int, name: String, price: Double) {
            val label = "$index. $name"
            val labelLines = wrapText(label, bodyPaint, 395)
            val rowHeight = maxOf(20, labelLines.size * 14 + 6)
            ensureSpace(rowHeight)
            var labelY = y
            labelLines.forEach { row ->
                canvas.drawText(row, MARGIN.toFloat(), labelY.toFloat(), bodyPaint)
                labelY += 14
            }
            canvas.drawText(formatMoney(price), (PAGE_WIDTH - MARGIN).toFloat(), y.toFloat(), strongRightPaint)
            y += rowHeight
            canvas.drawLine(MARGIN.toFloat(), (y - 5).toFloat(), (PAGE_WIDTH - MARGIN).toFloat(), (y - 5).toFloat(), linePaint)
        }

        // Advances like section, then writes one numbered row per service starting at 1. When the
        // list is empty, a small-print placeholder is written instead of rows.
        fun additionalServicesBlock(services: List<AdditionalService>) {
            ensureSpace(30)
            y += 6
            canvas.drawText("", MARGIN.toFloat(), y.toFloat(), headingPaint)
            y += 8
            line()
            if (services.isEmpty()) {
                text("Дополнительные услуги не указаны", smallPaint)
                return
            }
            services.forEachIndexed { index, service ->
                additionalServiceRow(index + 1, service.name, service.price)
            }
        }

        // Prints nothing when the parsed summary has neither items nor a visit. Otherwise each
        // item becomes one numbered bold row of details joined by "; ". Its armature works are
        // indented 14 points in small print, 16 points apart, and a separator line ends the item.
        fun damageConstructorBlock(parsed: DamageConstructorSummary.Parsed) {
            if (parsed.items.isEmpty() && parsed.visit.isNullOrBlank()) return
            parsed.items.forEachIndexed { index, item ->
                val sizePart = item.rawDetails
                    .split(*charArrayOf())
                    .map { it.trim() }
                    .firstOrNull { it.startsWith("размер мм:", ignoreCase = true) }
                    ?.substringAfter(':')
                    ?.trim()
                    ?.takeIf { it.isNotBlank() }
                    ?.let { if (it.contains("мм", ignoreCase = true)) it else "$it" }
                val details = buildList {
                    add(
                        when {
                            item.damageType.equals("", ignoreCase = true) -> "Устранение града"
                            item.damageType.equals("", ignoreCase = true) -> "Ремонт парковочной вмятины"
                            !item.damageType.isNullOrBlank() -> "Ремонт вмятины: ${item.damageType}"
                            else -> "Ремонт вмятины"
                        }
                    )
                    val resolvedSize = sizePart ?: item.size
                    if (!resolvedSize.isNullOrBlank()) add(resolvedSize)
                    // The quantity is shown for multiple items and clamped to at least 1 in the
                    // text.
                    if (item.damageType.equals("", ignoreCase = true) || item.quantity > 1) {
                        add("Количество: ${item.quantity.coerceAtLeast(1)}")
                    }
                    if (!item.comment.isNullOrBlank()) add("Комментарий: ${item.comment}")
                }.joinToString("; ")
                val rowText = "${index + 1}. ${item.name}$details"
                val rowLines = wrapText(rowText, strongBodyPaint, CONTENT_WIDTH)
                // Reserves the whole wrapped row with a 24-point floor before drawing, so an
                // item's name never splits across pages.
                ensureSpace(maxOf(24, rowLines.size * 14 + 8))
                var rowY = y
                rowLines.forEach { row ->
                    canvas.drawText(row, MARGIN.toFloat(), rowY.toFloat(), strongBodyPaint)
                    rowY += 14
                }
                y = rowY + 3
                item.armatureWorks.forEach { work ->
                    ensureSpace(20)
                    canvas.drawText("Арматурные работы: ${work.name}", (MARGIN + 14).toFloat(), y.toFloat(), smallPaint)
                    y += 16
                }
                canvas.drawLine(MARGIN.toFloat(), y.toFloat(), (PAGE_WIDTH - MARGIN).toFloat(), y.toFloat(), linePaint)
                y += 9
            }
            parsed.visit?.takeIf { it.isNotBlank() }?.let {
                ensureSpace(22)
                canvas.drawText("Выезд мастера", MARGIN.toFloat(), y.toFloat(), labelPaint)
                y += 18
            }
        }

        // Uses the same number-or-id choice as requestCode above, so the header and footer show
        // what the file name uses.
        val requestNumberText = if (request.requestNumber > 0) request.requestNumber.toString() else request.requestId.toString()
        val requestDateText = formatDate(request.createdAt.ifBlank { request.scheduledDate })
        val clientShort = client?.displayName?.ifBlank { "" } ?: ""
        val clientFull = clientShort
        // Joins only the non-blank parts of INN and KPP. When both are present they appear as "inn
        // / kpp", and a client without either gets an empty value.
        val innKpp = client?.let { listOfNotNull(it.inn.takeIf { v -> v.isNotBlank() }, it.kpp.takeIf { v -> v.isNotBlank() }).joinToString(" / ") } ?: ""
        val workshopLegalName = WorkshopProfilePrefs.getLegalName(context)
        val workshopEmail = WorkshopProfilePrefs.getEmail(context)
        // The requisites block counts as filled when the workshop profile, the stored legal name
        // or the stored email has any content. Only when all three are empty does the placeholder
        // appear.
        val workshopRequisitesFilled = !(workshop.isEmpty() && workshopLegalName.isBlank() && workshopEmail.isBlank())

        // Picks the executor name in order: the stored assignee name, then the session user's own
        // name when assignedTo equals the session phone, then the team-member lookup. Any
        // candidate with seven or more digits is rejected as a phone number, and if nothing
        // qualifies the result is empty so that no raw phone is printed as a name.
        fun resolveAssigneeName(): String {
            val direct = request.assignedToName.trim()
            if (direct.isNotBlank() && !looksLikePhone(direct)) return direct

            val assignedToValue = request.assignedTo.trim()
            if (assignedToValue.isBlank()) return ""

            val currentPhone = UserSession.getPhone(context)
            if (assignedToValue == currentPhone) {
                val currentName = UserSession.getName(context).trim()
                if (currentName.isNotBlank() && !looksLikePhone(currentName)) return currentName
            }

            val resolvedNamesMember = UserSession.getTeamMemberName(context, assignedToValue).trim()
            // The lookup result is rejected when it just echoes assignedTo back, because that
            // means no name was found.
            if (resolvedNamesMember.isNotBlank() && resolvedNamesMember != assignedToValue && !looksLikePhone(resolvedNamesMember)) {
                return resolvedNamesMember
            }

            return ""
        }

        val assigneeName = resolveAssigneeName()

        val finalCompletion = completion
        // Services are ordered by position and then by serviceId, so the numbering is stable when
        // positions tie. Without a completion record the list is empty.
        val additionalServices = finalCompletion
            ?.additionalServices
            ?.sortedWith(compareBy<RequestAdditionalService> { it.position }.thenBy { it.serviceId })
            ?.map { AdditionalService(it.name, it.price) }
            .orEmpty()
        // A null parse result means the description is plain text. It is then printed as-is, and
        // the selected zone ids are listed instead of constructor items.
        val constructorDamage = DamageConstructorSummary.parse(request.damageDescription)

        // The logo is used only when the path is non-blank and the file exists. If decoding fails,
        // the header falls back to the text-only layout.
        val logoFile = workshop.logoPath?.takeIf { it.isNotBlank() }?.let { path ->
            File(path).takeIf { it.exists() }
        }
        val logoBitmap = logoFile?.let { decodeLogoBitmapForPdf(it.absolutePath) }
        // With a logo, text starts at x=124, right of the 68-point logo plus a 16-point gap, and
        // wraps at 220 instead of 290.
        val workshopTextX = if (logoBitmap != null) MARGIN + 84 else MARGIN
        val workshopTextWidth = if (logoBitmap != null) 220 else 290

        if (logoBitmap != null) {
            val logoRect = RectF(MARGIN.toFloat(), y.toFloat(), (MARGIN + 68).toFloat(), (y + 68).toFloat())
            canvas.drawBitmap(logoBitmap, null, logoRect, null)
        }

        canvas.drawText(workshop.name.ifBlank { "PDR мастерская" }, workshopTextX.toFloat(), y.toFloat(), titlePaint)
        y += 18
        if (workshopRequisitesFilled) {
            // Prints each non-blank requisite as its own small wrapped line with 12-point spacing.
            // The legal name is skipped when it repeats the workshop name.
            listOf(
                workshopLegalName.takeUnless { it.isNullOrBlank() || it == workshop.name },
                workshop.inn.takeIf { it.isNotBlank() },
                workshop.ogrn.takeIf { it.isNotBlank() }?.let { "ОГРН/ОГРНИП: $it" },
                workshop.address.takeIf { it.isNotBlank() },
                workshop.phone.takeIf { it.isNotBlank() },
                workshopEmail.takeIf { it.isNotBlank() }?.let { "Email: $it" },
                workshop.bankDetails.takeIf { it.isNotBlank() }
            )
                .filterNotNull()
                .forEach { text(it, smallPaint, workshopTextX, workshopTextWidth, 12) }
        } else {
            text("Реквизиты мастерской не заполнены", smallPaint, workshopTextX, workshopTextWidth, 12)
        }
        // The right-hand title column is drawn at fixed offsets from the top margin (baselines 40,
        // 58 and 73) and does not move y.
        canvas.drawText("Акт выполненных работ", (PAGE_WIDTH - MARGIN - 190).toFloat(), MARGIN.toFloat(), titlePaint)
        canvas.drawText(requestNumberText, (PAGE_WIDTH - MARGIN - 190).toFloat(), (MARGIN + 18).toFloat(), strongBodyPaint)
        canvas.drawText("Дата акта: $actDate", (PAGE_WIDTH - MARGIN - 190).toFloat(), (MARGIN + 33).toFloat(), smallPaint)
        // Puts the cursor at least 76 points below the margin, at y=116. That clears both the
        // 68-point logo, which ends at 108, and the title column, even when the requisites list is
        // short.
        y = maxOf(y + 4, MARGIN + 76)
        accentLine()

        detailBlock(
            title = if (client?.isLegalEntity == true) "Заказчик — юридическое лицо" else "",
            leftRows = if (client?.isLegalEntity == true) {
                listOf(
                    "" to clientShort,
                    "ИНН / КПП" to innKpp,
                    "ОГРН / ОГРНИП" to client.ogrn,
                    "" to client.contactPerson,
                    "" to client.phoneNumber,
                    "Email" to client.email
                )
            } else {
                listOf(
                    "" to clientShort,
                    "" to client?.phoneNumber
                )
            },
            rightTitle = "",
            rightRows = listOf("Марка / модель" to request.carMake)
        )
        if (client?.isLegalEntity == true) {
            // The requisites section is only opened when at least one of the three address or bank
            // fields has content, so no empty heading appears.
            val hasAnyLegalDetails = !client.legalAddress.isNullOrBlank() ||
                !client.actualAddress.isNullOrBlank() ||
                !client.bankDetails.isNullOrBlank()

            if (hasAnyLegalDetails) {
                section("Реквизиты заказчика")
                if (!client.legalAddress.isNullOrBlank()) field("Юридический адрес", client.legalAddress)
                if (!client.actualAddress.isNullOrBlank()) field("Фактический адрес", client.actualAddress)
                if (!client.bankDetails.isNullOrBlank()) field("Банковские реквизиты", client.bankDetails)
            }
        }

        detailBlock(
            title = "",
            leftRows = listOf(
                "" to "Заявка № $requestNumberText$requestDateText",
                "Дата записи" to formatDate(request.scheduledDate),
                "" to request.scheduledTimeSlot
            ),
            rightTitle = "",
            rightRows = listOf(
                "" to request.status.displayName,
                "" to request.source,
                "" to assigneeName
            )
        )

        section("Выполненные работы")
        // Prefers the constructor's base text. The raw description is used only when it could not
        // be parsed, so constructor markup is never printed verbatim.
        val baseDamageDescription = constructorDamage?.baseDescription.takeIf { !it.isNullOrBlank() }
            ?: if (constructorDamage == null) request.damageDescription else ""
        if (!baseDamageDescription.isNullOrBlank()) {
            text(baseDamageDescription)
        } else if (constructorDamage == null) {
            text("Описание выполненных работ не указано")
        }

        if (constructorDamage != null) {
            damageConstructorBlock(constructorDamage)
        } else {
            val selectedZones = cleanSelectedZoneIdsForAct(request.selectedZoneIds)
            if (selectedZones.isNotBlank()) {
                field("Зоны повреждений", formatDamageZonesForAct(selectedZones))
            }
        }

        val completionTime = finalCompletion?.completion
        // Values from the completion record take priority over the request fields. The request's
        // completedAt is accepted only for DONE or CLOSED requests.
        val startedAt = completionTime?.workStartedAt ?: request.workStartedAt
        val completedAt = completionTime?.workCompletedAt
            ?: request.workCompletedAt
            ?: request.completedAt.takeIf {
                request.status == RequestStatus.DONE || request.status == RequestStatus.CLOSED
            }
        val isHourlyWork = request.pricingMode.equals("hourly", ignoreCase = true)
        // Both the duration row and the hourly cost triple use this same duration, so they cannot
        // disagree.
        val confirmedDuration = completionTime?.confirmedWorkDurationMinutes ?: request.workDurationMinutes
        detailGroup(
            title = "Время выполнения работ",
            rows = buildList {
                add(DetailRow("Начало работы", formatDateTime(startedAt)))
                add(DetailRow("Окончание работы", formatDateTime(completedAt)))
                if (isHourlyWork) add(DetailRow("Время на заявку", formatDuration(confirmedDuration)))
            }
        )

        // The completion's stored services amount is preferred over summing the listed prices, so
        // a stored total wins even if item prices changed later.
        val finalServicesTotal = completionTime?.additionalServicesAmount
            ?: additionalServices.sumOf { it.price }

        // Each Triple holds (rate, duration, amount). In fixed mode only the amount is set: the
        // estimate minus the non-negative matrix total, floored at zero. For example, 12000 - 4000
        // = 8000, while 12000 - 15000 is floored to 0.
        val workOrHourlyAmount = if (isHourlyWork) {
            val rate = completionTime?.hourlyRateRub ?: request.hourlyRateRub
            val amount = completionTime?.laborAmount ?: request.hourlyAmount
            Triple(rate, confirmedDuration, amount)
        } else {
            val calculatedWorks = (request.estimatedCost - request.hailMatrixAppliedTotal.coerceAtLeast(0.0)).coerceAtLeast(0.0)
            Triple(null, null, calculatedWorks)
        }

        val displayedWorkCost = if (isHourlyWork) {
            workOrHourlyAmount.third
        } else {
            workOrHourlyAmount.third
        }

        val persistedFinalCost = completionTime?.finalAmount ?: request.actualCost
        // The persisted total comes from the completion and otherwise from request.actualCost.
        // resolveActFinalAmount decides whether it or base plus services is printed.
        val finalCost = resolveActFinalAmount(
            persistedFinalAmount = persistedFinalCost,
            baseWithoutServices = displayedWorkCost,
            servicesAmount = finalServicesTotal
        )

        detailGroup(
            title = "",
            rows = buildList {
                if (isHourlyWork) {
                    add(DetailRow("Почасовая ставка", formatMoney(workOrHourlyAmount.first ?: 0.0)))
                    add(DetailRow("Подтверждённое время", formatDuration(workOrHourlyAmount.second ?: 0)))
                    add(DetailRow("Работы по времени", formatMoney(workOrHourlyAmount.third)))
                } else {
                    add(
                        DetailRow(
                            label = "Стоимость работ",
                            value = if (workOrHourlyAmount.third > 0) formatMoney(workOrHourlyAmount.third) else ""
                        )
                    )
                }
                if (finalServicesTotal > 0.0) add(DetailRow("", formatMoney(finalServicesTotal)))
                add(DetailRow("Итоговая стоимость", formatMoney(finalCost), strong = true))

                // Amounts of half a kopeck or less count as no prepayment, which absorbs
                // floating-point noise.
                val prepayment = request.prepaymentAmount.coerceAtLeast(0.0)
                if (prepayment > 0.005) {
                    add(DetailRow("", formatMoney(prepayment)))
                    request.prepaymentDate?.takeIf { it.isNotBlank() }?.let {
                        add(DetailRow("Дата предоплаты", formatDate(it)))
                    }
                    request.prepaymentMethod?.takeIf { it.isNotBlank() }?.let {
                        add(DetailRow("Способ предоплаты", formatPrepaymentMethod(it)))
                    }
                    request.prepaymentNote?.takeIf { it.isNotBlank() }?.let {
                        add(DetailRow("Комментарий к предоплате", it))
                    }
                    // A remainder within half a kopeck below zero is treated as fully paid. For
                    // example, 10000 - 3000 shows 7000 outstanding. A 12000 prepayment gives
                    // -2000, which is shown as a positive 2000 on its own row.
                    val remainder = finalCost - prepayment
                    if (remainder >= -0.005) {
                        add(DetailRow("Остаток к оплате", formatMoney(remainder.coerceAtLeast(0.0))))
                    } else {
                        add(DetailRow("", formatMoney(-remainder)))
                    }
                }
            },
            note = workshop.vatText.ifBlank { "не указан" }
        )
        if (additionalServices.isNotEmpty()) {
            additionalServicesBlock(additionalServices)
        }

        section("Приёмка работ")
        text("Заказчик осмотрел результат выполненных работ. Работы выполнены в согласованном объёме и приняты Заказчиком. Явных недостатков на момент подписания акта не выявлено.")
        text("Гарантийные обязательства действуют в объёме и на условиях, согласованных сторонами. Условия гарантии могут быть указаны в заказ-наряде, договоре или ином согласованном документе.", smallPaint)

        // Reserves 78 points so the names, the optional representative line and both signature
        // rules stay on one page.
        section("")
        ensureSpace(78)
        canvas.drawText("Заказчик: $clientFull", MARGIN.toFloat(), y.toFloat(), strongBodyPaint)
        canvas.drawText("Исполнитель: $assigneeName", (MARGIN + 275).toFloat(), y.toFloat(), strongBodyPaint)
        if (client?.isLegalEntity == true && !client?.contactPerson.isNullOrBlank()) {
            y += 14
            canvas.drawText("Представитель: ${client?.contactPerson}", MARGIN.toFloat(), y.toFloat(), smallPaint)
        }
        y += 34
        // The signature rules run x=40..260 for the client and x=315..535 for the executor,
        // matching the name columns above.
        canvas.drawLine(MARGIN.toFloat(), y.toFloat(), (MARGIN + 220).toFloat(), y.toFloat(), accentLinePaint)
        canvas.drawLine((MARGIN + 275).toFloat(), y.toFloat(), (PAGE_WIDTH - MARGIN - 20).toFloat(), y.toFloat(), accentLinePaint)
        y += 13
        canvas.drawText("", MARGIN.toFloat(), y.toFloat(), smallPaint)
        canvas.drawText("", (MARGIN + 275).toFloat(), y.toFloat(), smallPaint)
        if (!workshop.stampText.isNullOrBlank()) {
            y += 22
            text("Печать/примечание: ${workshop.stampText}", smallPaint)
        }
        ensureSpace(26)
        y += 18
        line()
        canvas.drawText("Сформировано в 4PDR", MARGIN.toFloat(), y.toFloat(), smallPaint)
        canvas.drawText("$requestNumberText$actDate", (PAGE_WIDTH - MARGIN - 150).toFloat(), y.toFloat(), smallPaint)
        // The last page must be finished before writeTo. Closing the document afterwards releases
        // its pages.
        document.finishPage(page)
        out.outputStream().use(document::writeTo)
        document.close()
        return out
    }

    /**
     * Treats any text with seven or more digits, wherever they appear, as a phone number rather
     * than a name.
     */
    private fun looksLikePhone(value: String): Boolean {
        val digits = value.count { it.isDigit() }
        return digits >= 7
    }

    private fun formatBodyType(value: String): String = when (value.uppercase(Locale.ROOT)) {
        "SEDAN" -> ""
        "HATCHBACK" -> ""
        "COUPE" -> ""
        "WAGON" -> ""
        "PICKUP" -> ""
        "SUV" -> "Кроссовер / SUV"
        "VAN" -> "Минивэн / фургон"
        else -> value.ifBlank { "" }
    }

    /**
     * Splits on commas, trims and drops blank entries and matrix-state entries. The rest is
     * rejoined with ", ", so a blank or state-only value comes back empty.
     */
    private fun cleanSelectedZoneIdsForAct(raw: String): String {
        return raw.split(',')
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .filterNot { it.startsWith(HAIL_MATRIX_STATE_TOKEN) }
            .joinToString(", ")
    }

    /**
     * A bounds-only decode reads the size first, then the sample size doubles until the longer
     * side is at most 600. For a 2400x1800 image, 2400 and 1200 both exceed 600, so the sample
     * size becomes 4 and the image decodes at about 600x450. When the bounds are unreadable, the
     * full image is decoded.
     */
    private fun decodeLogoBitmapForPdf(path: String): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)

        val width = options.outWidth
        val height = options.outHeight
        if (width <= 0 || height <= 0) return BitmapFactory.decodeFile(path)

        val maxSide = maxOf(width, height)
        var sampleSize = 1
        while (maxSide / sampleSize > 600) sampleSize *= 2

        val bitmapOptions = BitmapFactory.Options().apply {
            inSampleSize = sampleSize.coerceAtLeast(1)
        }
        return BitmapFactory.decodeFile(path, bitmapOptions)
    }

    private fun formatDamageZonesForAct(raw: String): String {
        val labels = mapOf(
            "bumper_f" to "Передний бампер",
            "hood" to "",
            "fender_fl" to "Переднее левое крыло",
            "fender_fr" to "Переднее правое крыло",
            "roof" to "",
            "door_fl" to "Передняя левая дверь",
            "door_fr" to "Передняя правая дверь",
            "door_rl" to "Задняя левая дверь",
            "door_rr" to "Задняя правая дверь",
            "sill_l" to "Левый порог",
            "sill_r" to "Правый порог",
            "fender_rl" to "Заднее левое крыло",
            "fender_rr" to "Заднее правое крыло",
            "pillar_fl" to "Передняя левая стойка",
            "pillar_fr" to "Передняя правая стойка",
            "pillar_rl" to "Задняя левая стойка",
            "pillar_rr" to "Задняя правая стойка",
            "trunk" to "Крышка / дверь багажника",
            "bumper_r" to "Задний бампер",
            "side_bumper_f" to "Передний бампер",
            "side_fender_f" to "Переднее крыло",
            "side_door_f" to "Передняя дверь",
            "side_door_r" to "Задняя дверь",
            "side_fender_r" to "Заднее крыло",
            "side_bumper_r" to "Задний бампер",
            "side_sill" to "",
            "side_hood" to "",
            "side_roof" to "",
            "side_windshield" to "Лобовое стекло",
            "side_rear_window" to "Заднее стекло",
            "side_trunk" to ""
        )

        // Known ids are replaced by their labels and unknown ids are kept as they are. distinct
        // runs after mapping, so bumper_f and side_bumper_f together print the front-bumper label
        // once.
        return raw.split(',')
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .map { labels[it] ?: it }
            .distinct()
            .joinToString(", ")
    }

    /**
     * Negative base and services amounts count as zero. A persisted amount is ignored when it is
     * null, NaN, infinite or negative. For example, with base 5000 and services 1500, a persisted
     * 7000 is kept, while a persisted 5000 or null gives 6500.
     */
    private fun resolveActFinalAmount(
        persistedFinalAmount: Double?,
        baseWithoutServices: Double,
        servicesAmount: Double
    ): Double {
        val safeBase = baseWithoutServices.coerceAtLeast(0.0)
        val safeServices = servicesAmount.coerceAtLeast(0.0)
        val expected = safeBase + safeServices
        val persisted = persistedFinalAmount
            ?.takeIf { it.isFinite() && it >= 0.0 }

        // A persisted total equal to the base amount while services exist is replaced by base + services.
        return if (persisted != null && !(safeServices > 0.005 && abs(persisted - safeBase) < 0.01)) {
            persisted
        } else {
            expected
        }
    }

    private fun formatMoney(value: Double): String =
        String.format(Locale("", ""), "", value)

    /**
     * Negative minutes count as zero before being split into hours and remainder. For example, 135
     * gives 2 hours and 15 minutes, and 45 gives only minutes.
     */
    private fun formatDuration(minutes: Int): String {
        val normalized = minutes.coerceAtLeast(0)
        val hours = normalized / 60
        val mins = normalized % 60
        return when {
            hours > 0 && mins > 0 -> "$hours$mins"
            hours > 0 -> "$hours"
            else -> "$mins"
        }
    }

    /**
     * Blank or missing input and formatter output both become an empty string, so rows never show
     * null text.
     */
    private fun formatDateTime(value: String?): String {
        val raw = value?.trim().orEmpty()
        if (raw.isBlank()) return ""
        return UiDateTimeFormatter.formatFull(raw).takeIf { it.isNotBlank() } ?: ""
    }

    /**
     * A year-first date before any 'T' is rearranged as day.month.year. Other inputs go through
     * UiDateTimeFormatter, which keeps only the first space-separated token and accepts it only if
     * it matches the pattern. Null means no usable date, which lets the caller fall through its
     * chain.
     */
    private fun formatDateForFileName(value: String?): String? {
        val raw = value?.trim().orEmpty()
        if (raw.isBlank()) return null
        val isoDate = raw.substringBefore('T').split(*charArrayOf())
        if (isoDate.size == 3 && isoDate[0].length == 4) {
            return "${isoDate[2]}.${isoDate[1]}.${isoDate[0]}"
        }
        val formatted = UiDateTimeFormatter.formatFull(raw).trim().substringBefore(' ').trim()
        return formatted.takeIf { it.matches(Regex("")) }
    }

    /**
     * The result is capped at 180 characters so the name stays within common file-name limits. A
     * value that ends up blank uses the act title.
     */
    private fun sanitizeFileName(value: String): String {
        val safe = value
            .replace(Regex(""), "_")
            .replace(Regex(""), " ")
            .trim()
            .trimEnd(*charArrayOf())
            .take(180)
        return safe.ifBlank { "Акт выполненных работ" }
    }

    private fun sanitizeFileNamePart(value: String): String {
        return sanitizeFileName(value)
    }

    private fun formatPrepaymentMethod(value: String): String {
        return when (value.trim().lowercase(Locale.ROOT)) {
            "cash", "наличные" -> ""
            "transfer", "перевод" -> ""
            "card", "карта", "банковская карта" -> "Банковская карта"
            "bank", "безналичный расчет", "безналичный расчёт" -> "Безналичный расчёт"
            "other", "другое" -> ""
            "безнал" -> "Безналичный расчёт"
            else -> value.trim()
        }
    }

    private fun newPage(document: PdfDocument, number: Int) =
        document.startPage(
            PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, number).create()
        )

    /**
     * Greedy word wrap: words are added to a row while paint.measureText stays within width. A
     * single word wider than the width still gets its own row unbroken. Each paragraph yields at
     * least one row, and a blank one becomes " ", so the result is never empty and callers can
     * rely on size >= 1.
     */
    private fun wrapText(text: String, paint: Paint, width: Int): List<String> {
        val lines = mutableListOf<String>()
        text.split(*charArrayOf()).forEach { paragraph ->
            val words = paragraph.split(*charArrayOf())
            var current = ""
            words.forEach { word ->
                val candidate = if (current.isEmpty()) word else "$current $word"
                if (paint.measureText(candidate) <= width) {
                    current = candidate
                } else {
                    if (current.isNotBlank()) lines += current
                    current = word
                }
            }
            lines += current.ifBlank { " " }
        }
        return lines
    }

    /**
     * Blank input gives today's date. Input that splits into three parts is reordered from
     * year-first to day.month.year. Anything else, or any exception, returns the input unchanged.
     */
    private fun formatDate(value: String): String {
        if (value.isBlank()) return SimpleDateFormat("dd.MM.yyyy", Locale("", "")).format(Date())
        return runCatching {
            val datePart = value.substringBefore('T').split(*charArrayOf())
            if (datePart.size == 3) "${datePart[2]}.${datePart[1]}.${datePart[0]}" else value
        }.getOrDefault(value)
    }

    /**
     * The strong flag selects heading paints and an accent rule above the row in detailRow.
     */
    private data class DetailRow(val label: String, val value: String, val strong: Boolean = false)
    private data class AdditionalService(val name: String, val price: Double)
}
