package com.garrofen.data.repository

import android.content.Context
import com.garrofen.data.api.ApiClientDocument
import com.garrofen.data.dao.ClientDao
import com.garrofen.data.dao.FinanceDocumentsDao
import com.garrofen.data.dao.RepairRequestDao
import com.garrofen.data.entity.ClientDocument
import com.garrofen.data.entity.ClientDocumentWithRequests
import com.garrofen.data.entity.RepairRequest
import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class FinanceDocumentsRepository(
    private val context: Context,
    private val dao: FinanceDocumentsDao,
    private val requestDao: RepairRequestDao,
    private val clientDao: ClientDao
) {
    private suspend fun applyRemoteDocument(remote: ApiClientDocument) {
        // Non-positive ids are skipped.
        if (remote.documentId <= 0L) return
        val existingByServer = dao.getDocumentByServerId(remote.documentId)
        val existingByKey = findPendingDocumentBySyncKey(remote.clientSyncKey)

        if (remote.deleted) {
            // A match by server id is preferred over a pending match by sync key.
            val target = existingByServer ?: existingByKey?.document
            if (target != null) {
                deleteCachedPdf(target)
                dao.applyDocumentServerAck(
                    documentId = target.documentId,
                    documentServerId = remote.documentId,
                    sequenceNumber = remote.sequenceNumber,
                    documentNumber = remote.documentNumber,
                    snapshotJson = remote.snapshotJson.toString(),
                    status = remote.status,
                    fileName = "",
                    deleted = true
                )
            } else {
                dao.applyRemoteDocumentDeletion(remote.documentId)
            }
            return
        }

        existingByKey?.let { pending ->
            if (remote.documentNumber != pending.document.documentNumber) {
                deleteCachedPdf(pending.document)
            }
            // A changed document number means the cached PDF was just deleted, so the file name is
            // cleared. An unchanged number keeps the server's file name.
            val keepName = if (remote.documentNumber == pending.document.documentNumber) remote.fileName else ""
            dao.applyDocumentServerAck(
                documentId = pending.document.documentId,
                documentServerId = remote.documentId,
                sequenceNumber = remote.sequenceNumber,
                documentNumber = remote.documentNumber,
                snapshotJson = remote.snapshotJson.toString(),
                status = remote.status,
                fileName = keepName,
                deleted = false
            )
        }

        // Local changes not yet pushed win over the remote copy
        if (existingByKey == null && existingByServer?.needsSync == true) return

        val clientId = clientDao.getLocalIdByServerId(remote.clientId) ?: return
        val requestIds = remote.requestIds.mapNotNull { requestDao.getLocalIdByServerId(it) }
        // Nothing is stored unless every remote request maps to a local one and there is at least
        // one, so a document never keeps only some of its links.
        if (requestIds.size != remote.requestIds.size || requestIds.isEmpty()) return

        dao.upsertRemoteDocument(
            document = ClientDocument(
                0L,
                clientId,
                remote.documentType,
                remote.sequenceNumber,
                remote.documentNumber,
                remote.issueDate,
                remote.status,
                remote.totalAmount,
                remote.snapshotJson.toString(),
                remote.fileName,
                remote.createdAt,
                remote.createdBy,
                remote.documentId,
                false,
                false
            ),
            requestIds = requestIds
        )
    }

    private data class PreparedDocumentSync(
        val clientServerId: Long,
        val requestIds: List<Long>,
        val syncKey: String
    )

    private fun toServerTimestamp(raw: String): String {
        val value = raw.trim()
        if (value.isBlank()) return value
        /**
         * Tries an instant with Z first, then an explicit offset, then a local time read in the
         * device zone. Anything unparseable is sent back trimmed but unchanged.
         */
        runCatching { return Instant.parse(value).toString() }
        runCatching { return OffsetDateTime.parse(value).toString() }
        runCatching {
            return LocalDateTime.parse(value, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .atZone(ZoneId.systemDefault())
                .toOffsetDateTime()
                .toString()
        }
        return value
    }

    private fun stableSyncKey(prefix: String, raw: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, so the same prefix and input always yield
        // the same key.
        val hash = bytes.joinToString(separator = "") { byte -> "%02x".format(byte) }
        return "$prefix:$hash"
    }

    private fun deleteCachedPdf(document: ClientDocument) {
        val dir = File(context.cacheDir, "client_documents")
        if (!dir.exists()) return
        val fileName = document.fileName
        if (fileName.isBlank()) return
        val file = File(dir, fileName).canonicalFile
        val basePath = dir.canonicalPath + File.separator
        // The name comes from stored data, so the canonical path must stay inside the cache
        // folder. The trailing separator stops a sibling folder such as "client_documents2" from
        // passing the prefix test.
        if (!file.path.startsWith(basePath)) return
        if (file.isFile) file.delete()
    }

    companion object {
        fun totalForRequest(request: RepairRequest): Double {
            // A non-negative actual cost wins, then a positive hourly amount. Otherwise the
            // estimate minus the hail matrix total is used, floored at zero: 5000 minus 1200 gives
            // 3800, and 5000 minus 6000 gives 0.
            request.actualCost?.takeIf { it >= 0.0 }?.let { return it }
            if (request.pricingMode.equals("hourly", ignoreCase = true) && request.hourlyAmount > 0.0) {
                return request.hourlyAmount
            }
            return (request.estimatedCost - request.hailMatrixAppliedTotal.coerceAtLeast(0.0)).coerceAtLeast(0.0)
        }

        fun normalizeMethod(raw: String): String = when (raw.trim().lowercase()) {
            "card", "карта", "банковская карта" -> "card"
            "bank_transfer", "transfer", "безнал", "расчетный счет", "расчётный счёт" -> "bank_transfer"
            "sbp", "сбп" -> "sbp"
            "cash", "наличные", "нал" -> "cash"
            else -> "other"
        }

        /**
         * Raw aliases are accepted because the input is normalized first.
         */
        fun methodTitle(method: String): String = when (normalizeMethod(method)) {
            "cash" -> "Наличные"
            "bank_transfer" -> "Расчётный счёт"
            "sbp" -> "СБП"
            "card" -> "Банковская карта"
            else -> "Другой способ"
        }

        fun roundMoney(value: Double): Double =
            kotlin.math.round(value * 100.0) / 100.0
    }
}
