/*
 * Stores client documents and payments in Room, together with the request links and allocations
 * that tie each one to requests, and tracks each row's sync state with the server. Screens read
 * through the Flow queries, which hide soft-deleted rows (isDeleted = 1). Local edits go through
 * createDocument and createPayment, which check their input and write the parent row and its
 * children in one transaction. A sync pass reads the getPending queries and then records the
 * server's answer through the ack and mark methods, while the upsertRemote and applyRemote methods
 * copy server state into local rows. The syncStatus values in use are 'synced', 'pending' and
 * 'deleted'.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.garrofen.data.entity.ClientDocument
import com.garrofen.data.entity.ClientDocumentRequest
import com.garrofen.data.entity.ClientDocumentWithRequests
import com.garrofen.data.entity.PaymentAllocation
import com.garrofen.data.entity.PaymentRecord
import com.garrofen.data.entity.PaymentWithAllocations
import com.garrofen.data.entity.RequestPaymentTotal
import kotlinx.coroutines.flow.Flow
import kotlin.math.abs

@Dao
abstract class FinanceDocumentsDao {
    @Transaction
    @Query("SELECT * FROM client_documents WHERE clientId = :clientId AND isDeleted = 0 ORDER BY documentDate DESC, sequenceNumber DESC")
    abstract fun observeDocumentsForClient(clientId: Long): Flow<List<ClientDocumentWithRequests>>

    /**
     * The inner join keeps only documents that have a link row for this request.
     */
    @Transaction
    @Query("""
        SELECT d.* FROM client_documents d
        INNER JOIN client_document_requests dr ON dr.documentId = d.documentId
        WHERE dr.requestId = :requestId AND d.isDeleted = 0
        ORDER BY d.documentDate DESC, d.sequenceNumber DESC
    """)
    abstract fun observeDocumentsForRequest(requestId: Long): Flow<List<ClientDocumentWithRequests>>

    @Transaction
    @Query("SELECT * FROM payments WHERE clientId = :clientId AND isDeleted = 0 ORDER BY paidAt DESC, paymentId DESC")
    abstract fun observePaymentsForClient(clientId: Long): Flow<List<PaymentWithAllocations>>

    @Transaction
    @Query("""
        SELECT p.* FROM payments p
        INNER JOIN payment_allocations a ON a.paymentId = p.paymentId
        WHERE a.requestId = :requestId AND p.isDeleted = 0
        ORDER BY p.paidAt DESC, p.paymentId DESC
    """)
    abstract fun observePaymentsForRequest(requestId: Long): Flow<List<PaymentWithAllocations>>

    /**
     * Totals count only allocations whose payment is not soft-deleted. A request with no such
     * allocation gets no row at all rather than a row with 0, so callers must treat a missing
     * request as nothing paid.
     */
    @Query("""
        SELECT a.requestId AS requestId, COALESCE(SUM(a.amount), 0) AS totalPaid
        FROM payment_allocations a
        INNER JOIN payments p ON p.paymentId = a.paymentId
        WHERE p.isDeleted = 0
        GROUP BY a.requestId
    """)
    abstract fun observeRequestPaymentTotals(): Flow<List<RequestPaymentTotal>>

    /**
     * Any syncStatus other than 'synced' counts as pending, including 'deleted'. Oldest documents
     * come first, so they are pushed in date order.
     */
    @Transaction
    @Query("SELECT * FROM client_documents WHERE isDeleted = 0 AND syncStatus != 'synced' ORDER BY documentDate ASC")
    abstract suspend fun getPendingDocuments(): List<ClientDocumentWithRequests>

    @Transaction
    @Query("SELECT * FROM payments WHERE isDeleted = 0 AND syncStatus != 'synced' ORDER BY paidAt ASC")
    abstract suspend fun getPendingPayments(): List<PaymentWithAllocations>

    @Transaction
    @Query("SELECT * FROM client_documents WHERE documentId = :documentId")
    abstract suspend fun getDocument(documentId: Long): ClientDocumentWithRequests?

    @Transaction
    @Query("SELECT * FROM payments WHERE paymentId = :paymentId")
    abstract suspend fun getPayment(paymentId: Long): PaymentWithAllocations?

    @Query("SELECT * FROM client_documents WHERE serverId = :serverId LIMIT 1")
    abstract suspend fun getDocumentByServerId(serverId: Long): ClientDocument?

    @Query("SELECT * FROM payments WHERE serverId = :serverId LIMIT 1")
    abstract suspend fun getPaymentByServerId(serverId: Long): PaymentRecord?

    @Query("SELECT * FROM payments WHERE sourceKey = :sourceKey LIMIT 1")
    abstract suspend fun getPaymentBySourceKey(sourceKey: String): PaymentRecord?

    @Query("SELECT COALESCE(MAX(sequenceNumber), 0) FROM client_documents WHERE prefix = :type")
    abstract suspend fun getMaxDocumentSequence(type: String): Int?

    @Query("""
        SELECT DISTINCT p.* FROM payments p
        INNER JOIN payment_allocations a ON a.paymentId = p.paymentId
        WHERE a.requestId = :requestId AND p.isDeleted = 0
        ORDER BY p.paidAt DESC, p.paymentId DESC
    """)
    /**
     * DISTINCT collapses the repeated rows that the join produces when a payment has more than one
     * allocation to the same request.
     */
    abstract suspend fun getPaymentsForRequest(requestId: Long): List<PaymentWithAllocations>

    @Query("UPDATE client_documents SET status=:status WHERE documentId=:documentId")
    abstract suspend fun updateDocumentStatus(documentId: Long, status: String)

    @Query("UPDATE client_documents SET fileName=:fileName WHERE documentId=:documentId")
    abstract suspend fun updateDocumentFileName(documentId: Long, fileName: String)

    /**
     * Only cancelled documents whose syncStatus is neither 'synced' nor 'pending' qualify.
     * COALESCE keeps the first deletedAt if one is already set. isDeleted stays 0, so the row
     * still appears in the observe queries, and its 'deleted' status puts it in
     * getPendingDocuments.
     */
    @Query("""
        UPDATE client_documents
        SET syncStatus = 'deleted',
            deletedAt = COALESCE(deletedAt, CURRENT_TIMESTAMP),
            updatedAt = CURRENT_TIMESTAMP
        WHERE documentId = :documentId AND status = 'cancelled' AND syncStatus NOT IN ('synced','pending')
    """)
    /**
     * Returns the number of rows changed. A result of 0 means the document did not meet the
     * conditions.
     */
    abstract suspend fun markCancelledDocumentDeleted(documentId: Long): Int

    @Query("DELETE FROM client_documents WHERE documentId = :documentId")
    abstract suspend fun hardDeleteDocument(documentId: Long)

    @Query("UPDATE client_documents SET syncStatus = 'synced', syncError = NULL, lastSyncedAt = CURRENT_TIMESTAMP WHERE documentId = :documentId")
    abstract suspend fun markDocumentSyncComplete(documentId: Long)

    @Query("UPDATE payments SET syncStatus = 'synced', syncError = NULL, lastSyncedAt = CURRENT_TIMESTAMP WHERE paymentId = :paymentId")
    abstract suspend fun markPaymentSyncComplete(paymentId: Long)

    /**
     * Overwrites the local row with the numbering, snapshot, status, file name and deletion flag
     * that the server assigned, and marks the row synced in the same statement.
     */
    @Query("UPDATE client_documents SET serverId = :serverId, documentNumber = :documentNumber, sequenceNumber = :sequenceNumber, doctrineSnapshotJson = :snapshotJson, status = :status, fileName = :fileName, syncStatus = 'synced', lastSyncedAt = CURRENT_TIMESTAMP, syncError = NULL, isDeleted = :isDeleted WHERE documentId = :documentId")
    abstract suspend fun applyDocumentServerAck(
        documentId: Long,
        serverId: Long,
        sequenceNumber: Int,
        documentNumber: String,
        snapshotJson: String,
        status: String,
        fileName: String,
        isDeleted: Boolean,
    )

    @Query("UPDATE payments SET serverId = :serverId, syncStatus = 'synced', syncError = NULL, lastSyncedAt = CURRENT_TIMESTAMP WHERE paymentId = :paymentId")
    abstract suspend fun markPaymentSynced(paymentId: Long, serverId: Long)

    /**
     * Replaces every server-owned payment field, so local values for these columns are lost once
     * the server acknowledges the payment.
     */
    @Query("UPDATE payments SET amount = :amount, paidAt = :paidAt, method = :method, note = :note, source = :source, sourceKey = :sourceKey, createdBy = :createdBy, serverId = :serverId, syncStatus = 'synced', syncError = NULL, lastSyncedAt = CURRENT_TIMESTAMP, isDeleted = :isDeleted WHERE paymentId = :paymentId")
    abstract suspend fun applyPaymentServerAck(
        paymentId: Long,
        serverId: Long,
        amount: Double,
        paidAt: String,
        method: String,
        note: String?,
        source: String,
        sourceKey: String?,
        createdBy: String?,
        isDeleted: Boolean,
    )

    /**
     * The isDeleted = 0 guard makes a second call do nothing, so the first deletedAt is kept.
     * syncStatus is set to 'pending' so the deletion still has to reach the server.
     */
    @Query("""
        UPDATE payments
        SET isDeleted = 1, syncStatus = 'pending', updatedAt = CURRENT_TIMESTAMP, deletedAt = CURRENT_TIMESTAMP
        WHERE paymentId = :paymentId AND isDeleted = 0
    """)
    abstract suspend fun markPaymentDeleted(paymentId: Long)

    @Query("DELETE FROM payments WHERE paymentId = :paymentId")
    abstract suspend fun hardDeletePayment(paymentId: Long)

    /**
     * Matches on sourceKey with no limit, so every row that shares the key is soft-deleted.
     */
    @Query("UPDATE payments SET syncStatus = 'deleted', syncError = NULL, lastSyncedAt = CURRENT_TIMESTAMP, isDeleted = 1, deletedAt = COALESCE(deletedAt, CURRENT_TIMESTAMP) WHERE sourceKey = :sourceKey")
    abstract suspend fun markImportedPaymentDeleted(sourceKey: String)

    /**
     * REPLACE removes any row that conflicts on a unique key before inserting. The method returns
     * the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertDocumentInternal(document: ClientDocument): Long

    @Update
    protected abstract suspend fun updateDocumentInternal(document: ClientDocument)

    /**
     * REPLACE makes a link that already exists overwrite itself instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertDocumentLinksInternal(links: List<ClientDocumentRequest>)

    @Query("DELETE FROM client_document_requests WHERE documentId = :documentId")
    protected abstract suspend fun deleteDocumentLinksInternal(documentId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertPaymentInternal(payment: PaymentRecord): Long

    @Update
    protected abstract suspend fun updatePaymentInternal(payment: PaymentRecord)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun upsertAllocationInternal(allocation: PaymentAllocation)

    @Query("DELETE FROM payment_allocations WHERE paymentId = :paymentId")
    protected abstract suspend fun deleteAllocationsInternal(paymentId: Long)

    /**
     * Runs in one transaction, so if a step throws, the document is not left behind without its
     * links.
     */
    @Transaction
    open suspend fun createDocument(document: ClientDocument, requestIds: List<Long>): Long {
        require(requestIds.isNotEmpty()) { "At least one request is required" }
        val documentId = insertDocumentInternal(document)
        // distinct() drops repeated request ids, so [5, 5, 7] stores two links.
        insertDocumentLinksInternal(requestIds.distinct().map { requestId -> ClientDocumentRequest(documentId, requestId) })
        return documentId
    }

    @Transaction
    open suspend fun upsertRemoteDocument(document: ClientDocument, requestIds: List<Long>): Long {
        // The server id is the only match key here. Unlike createDocument, an empty requestIds
        // list is accepted and leaves the document with no links.
        val existing = getDocumentByServerId(document.serverId)
        val documentId = if (existing != null) {
            // The existing local id is kept and isDeleted is forced false, so a server update also
            // restores a row that was soft-deleted locally.
            updateDocumentInternal(document.copy(documentId = existing.documentId, isDeleted = false))
            existing.documentId
        } else insertDocumentInternal(document.copy(documentId = 0L, isDeleted = false))
        // Links are rebuilt from scratch to mirror the server's request list
        deleteDocumentLinksInternal(documentId)
        insertDocumentLinksInternal(requestIds.distinct().map { requestId -> ClientDocumentRequest(documentId, requestId) })
        return documentId
    }

    /**
     * Rejects bad input before any write happens, and the transaction rolls back if an insert
     * fails.
     */
    @Transaction
    open suspend fun createPayment(payment: PaymentRecord, allocations: List<PaymentAllocation>): Long {
        require(payment.amount > 0.0) { "Payment amount must be positive" }
        require(allocations.isNotEmpty()) { "Payment allocation is required" }
        val allocated = allocations.sumOf { it.amount }
        // Double sums are compared with a tolerance of one cent. For a payment of 100.00,
        // allocations of 60.00 and 39.995 give a difference of 0.005 and pass, while 60.00 and
        // 39.98 give 0.02 and fail.
        require(abs(allocated - payment.amount) < 0.01) { "Allocated amount must equal payment amount" }
        val paymentId = insertPaymentInternal(payment)
        // Each allocation is given the newly generated paymentId, whatever id it arrived with.
        allocations.forEach { allocation -> upsertAllocationInternal(allocation.copy(paymentId = paymentId)) }
        return paymentId
    }

    /**
     * Performs no amount or allocation checks, because server data is taken as it is.
     */
    @Transaction
    open suspend fun upsertRemotePayment(payment: PaymentRecord, allocations: List<PaymentAllocation>): Long {
        // Match by server id first, then fall back to the import source key
        val existing = getPaymentByServerId(payment.serverId)
            ?: payment.sourceKey?.let { getPaymentBySourceKey(it) }
        // A match found through sourceKey links a locally imported payment to its server copy, and
        // the update also writes the server id onto that local row.
        val paymentId = if (existing != null) {
            updatePaymentInternal(payment.copy(paymentId = existing.paymentId, isDeleted = false))
            existing.paymentId
        } else insertPaymentInternal(payment.copy(paymentId = 0L, isDeleted = false))
        // Old allocations are removed first, so the local set ends up exactly equal to the
        // server's list, and an empty list leaves none.
        deleteAllocationsInternal(paymentId)
        allocations.forEach { allocation -> upsertAllocationInternal(allocation.copy(paymentId = paymentId)) }
        return paymentId
    }

    /**
     * Re-importing the same source entry updates that payment in place instead of adding a
     * duplicate.
     */
    @Transaction
    open suspend fun replaceImportedPayment(payment: PaymentRecord, allocation: PaymentAllocation): Long {
        val existing = payment.sourceKey?.let { getPaymentBySourceKey(it) }
        // A null sourceKey or a key with no match falls through to createPayment, which applies
        // the full validation.
        if (existing == null) return createPayment(payment, listOf(allocation))
        // This path skips the amount checks and keeps payment.isDeleted as passed in, instead of
        // forcing it to false.
        updatePaymentInternal(payment.copy(paymentId = existing.paymentId))
        deleteAllocationsInternal(existing.paymentId)
        upsertAllocationInternal(allocation.copy(paymentId = existing.paymentId))
        return existing.paymentId
    }

    /**
     * Unlike the COALESCE updates above, deletedAt is overwritten each time this runs.
     */
    @Query("UPDATE client_documents SET isDeleted = 1, syncStatus = 'deleted', deletedAt = CURRENT_TIMESTAMP WHERE serverId = :serverId")
    abstract suspend fun applyRemoteDocumentDeletion(serverId: Long)
    @Query("UPDATE payments SET isDeleted = 1, syncStatus = 'deleted', deletedAt = CURRENT_TIMESTAMP WHERE serverId = :serverId")
    abstract suspend fun applyRemotePaymentDeletion(serverId: Long)
}
