package com.garrofen.data.repository

import com.garrofen.data.api.ApiFinanceAllocation
import com.garrofen.data.dao.ClientDao
import com.garrofen.data.dao.FinanceDocumentsDao
import com.garrofen.data.dao.RepairRequestDao
import com.garrofen.data.entity.ClientDocumentWithRequests
import com.garrofen.data.entity.PaymentWithAllocations

class FinanceDocumentsRepository(
    private val dao: FinanceDocumentsDao,
    private val requestDao: RepairRequestDao,
    private val clientDao: ClientDao
) {

    suspend fun updateDocumentFileName(documentId: Long, fileName: String) {
        dao.updateDocumentFileName(documentId, fileName)
    }

    suspend fun getDocument(documentId: Long): ClientDocumentWithRequests? = dao.getDocument(documentId)

    suspend fun cancelDocument(documentId: Long) {
        val existing = dao.getDocument(documentId)
            ?: throw IllegalStateException("Документ не найден")
        if (existing.document.isDeleted) error("Документ уже удалён")
        // The deleted check runs first, so a deleted cancelled document still throws. Cancelling
        // again does nothing.
        if (existing.document.status == "CANCELLED") return
        dao.updateDocumentStatus(documentId, "CANCELLED")
    }

    suspend fun deleteCancelledDocument(documentId: Long) {
        val existing = dao.getDocument(documentId)
            ?: throw IllegalStateException("Документ не найден")
        if (existing.document.status != "CANCELLED") error("Сначала аннулируйте документ")
        // Exactly one row must change. The cached PDF is removed only after a successful update.
        val updated = dao.markCancelledDocumentDeleted(documentId)
        if (updated != 1) error("Не удалось удалить документ")
        deleteCachedPdf(existing.document)
    }

    private suspend fun preparePaymentSync(row: PaymentWithAllocations): PreparedPaymentSync? {
        val localPayment = row.payment
        val client = clientDao.getClientById(localPayment.clientId) ?: return null
        val clientServerId = client.serverId.takeIf { it > 0 } ?: return null
        val allocations = row.allocations.mapNotNull { allocation ->
            val requestServerId = requestDao.getServerIdByLocalId(allocation.requestId)
                ?.takeIf { it > 0 }
                ?: return@mapNotNull null
            ApiFinanceAllocation(
                requestId = requestServerId,
                amount = allocation.amount
            )
        }
        // Every allocation must resolve to a server request, otherwise the payment is not ready for sync
        if (allocations.size != row.allocations.size || allocations.isEmpty()) return null

        // For legacy sources with exactly one allocation, the key is built from the server request
        // id, e.g. "legacy_prepayment:7". In all other cases the local sourceKey is used, which
        // may be null.
        val syncKey = if (localPayment.source == "legacy_prepayment" && allocations.size == 1) {
            "legacy_prepayment:${allocations.first().requestId}"
        } else if (localPayment.source == "legacy_completed" && allocations.size == 1) {
            "legacy_completed:${allocations.first().requestId}"
        } else {
            localPayment.sourceKey
        }
        // Identical fields give an identical key, so the same payment always maps to the same
        // operation. Example: client 42 with key "legacy_prepayment:7" becomes
        // "42|legacy_prepayment:7|createdAt|amount|method|createdBy". A null syncKey becomes an
        // empty segment.
        val operationKey = stableSyncKey(
            "payment",
            listOf(
                clientServerId.toString(),
                syncKey.orEmpty(),
                localPayment.createdAt,
                localPayment.amount.toString(),
                localPayment.method,
                localPayment.createdBy
            ).joinToString("|")
        )
        return PreparedPaymentSync(
            clientServerId = clientServerId,
            sourceKey = syncKey,
            allocations = allocations,
            syncKey = operationKey
        )
    }

    private suspend fun prepareDocumentSync(row: ClientDocumentWithRequests): PreparedDocumentSync? {
        val document = row.document
        val client = clientDao.getClientById(document.clientId) ?: return null
        val clientServerId = client.serverId.takeIf { it > 0 } ?: return null
        val requestServerIds = row.requests.mapNotNull { it.serverId.takeIf { id -> id > 0 } }
        if (requestServerIds.size != row.requests.size || requestServerIds.isEmpty()) return null

        // The key ignores linked requests and document status.
        val syncKey = stableSyncKey(
            "document",
            listOf(
                clientServerId.toString(),
                document.documentType,
                document.createdAt,
                document.createdBy
            ).joinToString("|")
        )
        return PreparedDocumentSync(
            clientServerId = clientServerId,
            requestServerIds = requestServerIds,
            syncKey = syncKey
        )
    }

    /**
     * Re-prepares every pending payment on each call. Deleted rows and rows that cannot be
     * prepared yet never match, and only the first match is returned.
     */
    private suspend fun findPendingPaymentBySyncKey(syncKey: String): PaymentWithAllocations? {
        return dao.getPendingPayments().firstOrNull { row ->
            if (row.payment.isDeleted) return@firstOrNull false
            val prepared = preparePaymentSync(row) ?: return@firstOrNull false
            prepared.syncKey == syncKey
        }
    }

}
