/*
 * Builds spreadsheet exports of clients and repair requests as an HTML table saved with a .xls
 * name under the app cache, a format spreadsheet apps can open. Each public export method sorts or
 * filters its input and maps every record to a list of strings in the same order as its headers.
 * It then passes both lists to writeExcelHtml, which escapes the cells and overwrites the file. A
 * caller then passes the returned ExportFile to uriFor to get a shareable content URI. The
 * formatting helpers turn blank or unparseable values into empty or raw text instead of throwing.
 */
package com.garrofen.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object MobileExportGenerator {

    /**
     * Pairs the written file with the MIME type to share it under; the default is the Excel type
     * even though the content is HTML.
     */
    data class ExportFile(
        val file: File,
        val mimeType: String = "application/vnd.ms-excel"
    )

    fun exportClients(context: Context, clients: List<Client>): ExportFile {
        /**
         * Names are lowercased with the device locale before sorting, so names that differ only in
         * letter case end up next to each other.
         */
        val sortedClients = clients.sortedBy { it.displayName.lowercase(Locale.getDefault()) }
        val headers = listOf(
            "ID клиента",
            "Тип клиента",
            "ФИО / организация",
            "Телефон",
            "Контактное лицо",
            "Email",
            "ИНН",
            "КПП",
            "ОГРН / ОГРНИП",
            "Юридический адрес",
            "Фактический адрес",
            "Банковские реквизиты",
            "Создан"
        )
        /**
         * Cells are written by position, so this list must keep the same order and length as
         * headers; adding a column means changing both.
         */
        val rows = sortedClients.map { client ->
            listOf(
                client.clientId.toString(),
                if (client.isLegalEntity) "Юридическое лицо" else "Физическое лицо",
                client.displayName,
                client.phoneNumber,
                client.contactPerson,
                client.email,
                client.inn,
                client.kpp,
                client.ogrn,
                client.legalAddress,
                client.actualAddress,
                client.bankDetails,
                client.createdAt.formatDateTime()
            )
        }
        /**
         * The file name is fixed, so each client export replaces the previous one.
         */
        return writeExcelHtml(context, "pdr_clients.xls", headers, rows)
    }

    fun exportRequests(
        context: Context,
        requests: List<RepairRequest>,
        clients: List<Client>
    ): ExportFile {
        // associateBy keeps the last client for a duplicated id; a request whose client is not in
        // the list gets empty name and phone cells.
        val clientsById = clients.associateBy { it.clientId }
        // Deleted requests are dropped; the newest createdAt comes first, and ties go to the
        // higher requestId.
        val sortedRequests = requests
            .filter { !it.isDeleted }
            .sortedWith(compareByDescending<RepairRequest> { it.createdAt }.thenByDescending { it.requestId })

        val headers = listOf(
            "ID заявки",
            "№",
            "Статус",
            "Клиент",
            "Телефон клиента",
            "Авто",
            "Описание",
            "Дата ремонта",
            "Время",
            "Стоимость",
            "Источник",
            "Исполнитель",
            "Создана",
            "Завершена"
        )

        val rows = sortedRequests.map { request ->
            val client = clientsById[request.clientId]
            // Actual cost wins whenever it is non-null; a zero actual cost prints an empty cell
            // rather than falling back to the estimate. The executor column falls back to
            // assignedTo when assignedToName is blank.
            listOf(
                request.requestId.toString(),
                request.requestNumber.toString(),
                request.status.displayName,
                client?.displayName.orEmpty(),
                client?.phoneNumber.orEmpty(),
                request.carMake,
                request.damageDescription,
                request.scheduledDate.formatDate(),
                request.scheduledTimeSlot,
                request.actualCost?.toDouble()?.formatMoney()
                    ?: request.estimatedCost.formatMoney(),
                request.source,
                request.assignedToName.ifBlank { request.assignedTo },
                request.createdAt.formatDateTime(),
                request.completedAt.formatDateTime()
            )
        }

        return writeExcelHtml(context, "pdr_requests.xls", headers, rows)
    }

    /**
     * The authority is the package name plus ".fileprovider", and it must match a FileProvider
     * configured for the app, or getUriForFile throws.
     */
    fun uriFor(context: Context, exportFile: ExportFile): Uri {
        return FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            exportFile.file
        )
    }

    private fun writeExcelHtml(
        context: Context,
        fileName: String,
        headers: List<String>,
        rows: List<List<String>>
    ): ExportFile {
        // mkdirs is harmless when the folder already exists; its result is not checked.
        val outputDir = File(context.cacheDir, "exports").apply { mkdirs() }
        val file = File(outputDir, fileName)
        val html = buildString {
            append("<html><head><meta charset=\"UTF-8\"></head><body>")
            append("<table border=\"1\">")
            append("<tr>")
            headers.forEach { header -> append("<th>").append(header.htmlEscape()).append("</th>") }
            append("</tr>")
            rows.forEach { row ->
                append("<tr>")
                row.forEach { cell -> append("<td>").append(cell.htmlEscape()).append("</td>") }
                append("</tr>")
            }
            append("</table></body></html>")
        }
        // Writes UTF-8 to match the meta charset tag and replaces any existing file with the same
        // name.
        file.writeText(html, Charsets.UTF_8)
        return ExportFile(file)
    }

    private fun String.htmlEscape(): String {
        // "&" must be replaced first, or the entities added below get escaped again ("<" would
        // become "&amp;lt;").
        return replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
    }

    /**
     * Zero counts as no value and gives an empty cell; Locale.US forces a dot separator, so 1500.5
     * becomes "1500.50".
     */
    private fun Double.formatMoney(): String {
        if (this == 0.0) return ""
        return String.format(Locale.US, "%.2f", this)
    }

    /**
     * Parses ISO yyyy-MM-dd text into dd.MM.yyyy; text that fails to parse is returned as it is.
     */
    private fun String?.formatDate(): String {
        if (isNullOrBlank()) return ""
        return runCatching {
            LocalDate.parse(this).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        }.getOrElse { this }
    }

    /**
     * Tries a full ISO date-time first, then a plain date at midnight, and returns the raw text if
     * both fail.
     */
    private fun String?.formatDateTime(): String {
        if (isNullOrBlank()) return ""
        return runCatching {
            LocalDateTime.parse(this).format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
        }.recoverCatching {
            LocalDate.parse(this).atStartOfDay().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
        }.getOrElse { this }
    }
}
