package com.garrofen.data.repository

import com.garrofen.data.dao.FinanceDocumentsDao
import com.garrofen.data.entity.ClientDocumentWithRequests

// Lookups that find a pending document by sync key and collect the sync keys of pending
// payments and documents.
// Members used here but declared elsewhere in this class:
//   private suspend fun preparePaymentSync(row: PaymentWithAllocations): PreparedPaymentSync?
//   private suspend fun prepareDocumentSync(row: ClientDocumentWithRequests): PreparedDocumentSync?
//   private class PreparedDocumentSync
//   private class PreparedPaymentSync
class FinanceDocumentsRepository(private val dao: FinanceDocumentsDao) {

    private suspend fun findPendingDocumentBySyncKey(syncKey: String): ClientDocumentWithRequests? {
        // Deleted rows and rows that prepareDocumentSync returns null for never match. Scanning
        // stops at the first match, so with duplicate keys the earliest row in DAO order wins.
        return dao.getPendingDocuments().firstOrNull { !it.document.isDeleted && prepareDocumentSync(it)?.syncKey == syncKey }
    }

    /**
     * Skips deleted payments and unpreparable rows; duplicate keys collapse into one entry.
     */
    private suspend fun pendingPaymentSyncKeys(): Set<String> {
        return dao.getPendingPayments()
            .filterNot { it.payment.isDeleted }
            .mapNotNull { preparePaymentSync(it)?.syncKey }
            .toSet()
    }

    /**
     * Mirrors pendingPaymentSyncKeys for documents.
     */
    private suspend fun pendingDocumentSyncKeys(): Set<String> {
        return dao.getPendingDocuments()
            .filterNot { it.document.isDeleted }
            .mapNotNull { prepareDocumentSync(it)?.syncKey }
            .toSet()
    }

}
