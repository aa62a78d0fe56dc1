package com.garrofen.data.repository

import android.content.Context
import com.google.gson.JsonParser
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.FinanceDocumentUpsertRequest
import com.garrofen.data.api.FinancePaymentUpsertRequest
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.dao.FinanceDocumentsDao
import com.garrofen.util.UserSession
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FinanceDocumentsRepository(
    private val context: Context,
    private val dao: FinanceDocumentsDao
) {
    /**
     * Serializes whole sync runs so two overlapping calls cannot push the same pending row twice
     * or interleave push and pull.
     */
    private val syncMutex = Mutex()
    companion object {
    }

    // Pushes pending local payments (admin only) and documents to the server,
    // then applies the server's state locally. Returns false if any step failed.
    suspend fun syncWithServer(): Boolean = syncMutex.withLock {
            // Outside server mode there is nothing to sync, so the call reports success.
            if (!UserSession.isServerMode(context)) return@withLock true
            val api = ApiClient.get(context)
            // This flag only ever goes from true to false. Each failure skips to the next item
            // instead of aborting the run.
            var allOperationsSucceeded = true
            val isAdmin = UserSession.getRole(context) == UserSession.Role.ADMIN
            // Only admins push payments. Other roles only push documents and receive server state.
            if (isAdmin) {
                for (item in dao.getPendingPayments()) {
                    val payment = item.payment
                    if (payment.isDeleted) {
                        if (payment.serverId > 0) {
                            val deletion = safeApiCall { api.deleteFinancePayment(payment.serverId) }
                            if (deletion is ApiResult.Success) dao.markPaymentSyncComplete(payment.paymentId)
                            else allOperationsSucceeded = false
                            continue
                        }
                        // Never reached the server: upload it first, then delete it remotely
                        val prepared = preparePaymentSync(item)
                        if (prepared == null) {
                            allOperationsSucceeded = false
                            continue
                        }
                        // A payment deleted before it ever reached the server is first created
                        // there, then deleted by the id the server returns. Only after both calls
                        // succeed is the local row removed for good.
                        val created = safeApiCall {
                            api.upsertFinancePayment(FinancePaymentUpsertRequest(
                                clientServerId = prepared.clientServerId,
                                syncKey = prepared.syncKey,
                                amount = payment.amount,
                                paidAt = toServerTimestamp(payment.paidAt),
                                method = payment.method,
                                note = payment.note,
                                source = payment.source,
                                sourceKey = prepared.sourceKey,
                                createdBy = payment.createdBy,
                                allocations = prepared.allocations
                            ))
                        }
                        if (created !is ApiResult.Success) {
                            allOperationsSucceeded = false
                            continue
                        }
                        val createdPayment = created.data.payment
                        val createdId = createdPayment?.paymentId ?: 0L
                        // A success response without a positive payment id leaves nothing to
                        // delete remotely, so it counts as a failure and the row stays pending.
                        if (createdId <= 0) {
                            allOperationsSucceeded = false
                            continue
                        }
                        val removedLocalOnly = safeApiCall { api.deleteFinancePayment(createdId) }
                        if (removedLocalOnly is ApiResult.Success) dao.hardDeletePayment(payment.paymentId)
                        else allOperationsSucceeded = false
                        continue
                    }
                    val prepared = preparePaymentSync(item)
                    if (prepared == null) {
                        allOperationsSucceeded = false
                        continue
                    }
                    val result = safeApiCall {
                        api.upsertFinancePayment(FinancePaymentUpsertRequest(
                            clientServerId = prepared.clientServerId,
                            syncKey = prepared.syncKey,
                            amount = payment.amount,
                            paidAt = toServerTimestamp(payment.paidAt),
                            method = payment.method,
                            note = payment.note,
                            source = payment.source,
                            sourceKey = prepared.sourceKey,
                            createdBy = payment.createdBy,
                            allocations = prepared.allocations
                        ))
                    }
                    // A failed call, a missing payment or a non-positive id all leave the row
                    // pending and unacknowledged.
                    val remote = (result as? ApiResult.Success)?.data?.payment
                    if (remote == null || remote.paymentId <= 0) {
                        allOperationsSucceeded = false
                        continue
                    }
                    dao.applyPaymentServerAck(
                        localId = payment.paymentId,
                        serverId = remote.paymentId,
                        amount = remote.amount,
                        paidAt = remote.paidAt,
                        method = remote.method,
                        note = remote.note,
                        source = remote.source,
                        sourceKey = remote.sourceKey,
                        createdBy = remote.createdBy.ifBlank { payment.createdBy },
                        isDeleted = remote.deleted
                    )
                }
            }
            for (item in dao.getPendingDocuments()) {
                val document = item.document
                if (document.isDeleted) {
                    if (document.serverId > 0) {
                        // The server document is cancelled before it is deleted. If cancelling
                        // fails, the delete is not attempted and the row stays pending for the
                        // next run.
                        val cancelled = safeApiCall { api.cancelFinanceDocument(document.serverId) }
                        if (cancelled !is ApiResult.Success) {
                            allOperationsSucceeded = false
                            continue
                        }
                        val confirmed = safeApiCall { api.deleteFinanceDocument(document.serverId) }
                        if (confirmed is ApiResult.Success) dao.markDocumentSyncComplete(document.documentId)
                        else allOperationsSucceeded = false
                        continue
                    }
                    // Never reached the server: upload it as cancelled, then delete it remotely
                    val prepared = prepareDocumentSync(item)
                    // The snapshot must parse to a JSON object. A parse error or a non-object
                    // value is caught here, counts as a failure, and leaves the row pending.
                    val snapshot = runCatching {
                        JsonParser.parseString(document.snapshotJson).asJsonObject
                    }.getOrNull()
                    if (prepared == null || snapshot == null) {
                        allOperationsSucceeded = false
                        continue
                    }
                    val created = safeApiCall {
                        api.upsertFinanceDocument(FinanceDocumentUpsertRequest(
                            serverId = null,
                            clientServerId = prepared.clientServerId,
                            syncKey = prepared.syncKey,
                            documentType = document.documentType,
                            sequenceNumber = document.sequenceNumber,
                            documentNumber = document.documentNumber,
                            issueDate = document.issueDate,
                            status = "CANCELLED",
                            totalAmount = document.totalAmount,
                            snapshot = snapshot,
                            fileName = document.fileName,
                            createdBy = document.createdBy,
                            requestIds = prepared.requestIds
                        ))
                    }
                    if (created !is ApiResult.Success) {
                        allOperationsSucceeded = false
                        continue
                    }
                    val cancelledId = created.data.document?.documentId ?: 0L
                    if (cancelledId <= 0) {
                        allOperationsSucceeded = false
                        continue
                    }
                    val removedLocalOnly = safeApiCall { api.deleteFinanceDocument(cancelledId) }
                    if (removedLocalOnly is ApiResult.Success) dao.hardDeleteDocument(document.documentId)
                    else allOperationsSucceeded = false
                    continue
                }
                val prepared = prepareDocumentSync(item)
                val snapshot = runCatching {
                    JsonParser.parseString(document.snapshotJson).asJsonObject
                }.getOrNull()
                if (prepared == null || snapshot == null) {
                    allOperationsSucceeded = false
                    continue
                }
                val result = safeApiCall {
                    api.upsertFinanceDocument(FinanceDocumentUpsertRequest(
                        serverId = document.serverId.takeIf { it > 0 },
                        clientServerId = prepared.clientServerId,
                        syncKey = prepared.syncKey,
                        documentType = document.documentType,
                        sequenceNumber = document.sequenceNumber,
                        documentNumber = document.documentNumber,
                        issueDate = document.issueDate,
                        status = document.status,
                        totalAmount = document.totalAmount,
                        snapshot = snapshot,
                        fileName = document.fileName,
                        createdBy = document.createdBy,
                        requestIds = prepared.requestIds
                    ))
                }
                val remote = (result as? ApiResult.Success)?.data?.document
                if (remote == null || remote.documentId <= 0) {
                    allOperationsSucceeded = false
                    continue
                }
                // A renumbered document invalidates the cached PDF
                if (remote.documentNumber != document.documentNumber) {
                    deleteCachedPdf(document)
                }
                dao.applyDocumentServerAck(
                    localId = document.documentId,
                    serverId = remote.documentId,
                    sequenceNumber = remote.sequenceNumber,
                    documentNumber = remote.documentNumber,
                    snapshotJson = remote.snapshotJson.toString(),
                    status = remote.status,
                    fileName = if (remote.documentNumber == document.documentNumber) remote.fileName else "",
                    isDeleted = remote.deleted
                )
            }
            // If the state fetch fails, the pull phase is skipped and the result is false even
            // when every push succeeded.
            val remoteState = safeApiCall { api.getFinanceState() }
            if (remoteState !is ApiResult.Success) return@withLock false
            // Keys are read after the push phase, so they cover only rows still pending, such as
            // failed pushes. Sorting by a Boolean descending puts matching server records first,
            // and the stable sort keeps server order within each group.
            val pendingPaymentKeys = pendingPaymentSyncKeys()
            remoteState.data.payments
                .sortedByDescending { it.syncKey in pendingPaymentKeys }
                .forEach { remote -> runCatching { applyRemotePayment(remote, preservePending = isAdmin) }.onFailure { allOperationsSucceeded = false } }
            val pendingDocumentKeys = pendingDocumentSyncKeys()
            remoteState.data.documents
                .sortedByDescending { it.syncKey in pendingDocumentKeys }
                .forEach { remote -> runCatching { applyRemoteDocument(remote) }.onFailure { allOperationsSucceeded = false } }
            // This is false if any push, the state fetch, or any apply step failed. Failed rows
            // stay pending for the next run.
            allOperationsSucceeded
        }
}
