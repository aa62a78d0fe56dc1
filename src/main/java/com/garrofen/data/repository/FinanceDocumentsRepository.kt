/*
 * Stores payments, their per-request allocations and generated client documents in the local
 * database, and reconciles them with a server. Reads pass straight through to the DAOs as flows or
 * one-shot lookups. Local writes create, cancel or soft-delete rows. syncWithServer, which runs
 * under a mutex, pushes pending rows and then pulls the server's full finance state, merging it
 * back through applyRemotePayment and applyRemoteDocument. Local and remote rows are matched by
 * server id, by source key, or by a SHA-256 sync key built from fields that stay the same after
 * the server acknowledges a row.
 */
package com.garrofen.data.repository

import android.content.Context
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiClientDocument
import com.garrofen.data.api.ApiFinanceAllocation
import com.garrofen.data.api.ApiFinancePayment
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.FinanceDocumentUpsertRequest
import com.garrofen.data.api.FinancePaymentUpsertRequest
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.dao.ClientDao
import com.garrofen.data.dao.ClientVehicleDao
import com.garrofen.data.dao.DamagePhotoDao
import com.garrofen.data.dao.FinanceDocumentsDao
import com.garrofen.data.dao.MatrixItemDao
import com.garrofen.data.dao.RepairRequestDao
import com.garrofen.data.dao.RequestCompletionDao
import com.garrofen.data.dao.RequestWorkItemDao
import com.garrofen.data.db.AppDatabase
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientDocument
import com.garrofen.data.entity.ClientDocumentTypes
import com.garrofen.data.entity.ClientDocumentWithRequests
import com.garrofen.data.entity.PaymentAllocation
import com.garrofen.data.entity.PaymentRecord
import com.garrofen.data.entity.PaymentWithAllocations
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestPaymentSummary
import com.garrofen.util.ClientDocumentSnapshotBuilder
import com.garrofen.util.UserSession
import com.garrofen.util.WorkshopProfilePrefs
import com.google.gson.JsonParser
import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The context is used for the user session and role, the workshop profile preferences, the API
 * client and the cache directory that holds document PDFs.
 */
class FinanceDocumentsRepository(
    private val database: AppDatabase,
    private val context: Context
) {
    /**
     * Each DAO is fetched once when the repository is built, and the same instance is reused for
     * every call.
     */
    private val dao = database.financeDocumentsDao()
    private val requestDao = database.repairRequestDao()
    private val clientDao = database.clientDao()
    private val vehicleDao = database.clientVehicleDao()
    private val completionDao = database.requestCompletionDao()
    private val matrixDao = database.matrixItemDao()
    private val workItemDao = database.requestWorkItemDao()
    private val photoDao = database.damagePhotoDao()
    /**
     * Guards syncWithServer so that only one push-and-pull pass runs at a time and two passes
     * never upload the same pending row at once.
     */
    private val syncMutex = Mutex()

    // ---------- загрузка ----------

    fun observePaymentsForRequest(requestId: Long): Flow<List<PaymentWithAllocations>> =
        dao.observePaymentsForRequest(requestId)

    fun observePaymentsForClient(clientId: Long): Flow<List<PaymentWithAllocations>> =
        dao.observePaymentsForClient(clientId)

    /**
     * The rows are keyed by request id with associate, so if two rows share a request id, the
     * later row's amount replaces the earlier one.
     */
    fun observeRequestPaymentTotals(): Flow<Map<Long, Double>> =
        dao.observeRequestPaymentTotals().map { rows ->
            rows.associate { it.requestId to it.paidAmount }
        }

    fun observeDocumentsForRequest(requestId: Long): Flow<List<ClientDocumentWithRequests>> =
        dao.observeDocumentsForRequest(requestId)

    fun observeDocumentsForClient(clientId: Long): Flow<List<ClientDocumentWithRequests>> =
        dao.observeDocumentsForClient(clientId)

    suspend fun getRequest(requestId: Long): RepairRequest? = requestDao.getRequestById(requestId)

    suspend fun getClient(clientId: Long): Client? = clientDao.getClientById(clientId)

    /**
     * Loads the whole client history list and filters it in memory. A client with no requests gets
     * an empty list.
     */
    suspend fun getRequestsForClient(clientId: Long): List<RepairRequest> =
        requestDao.getAllForClientHistoryOnce().filter { it.clientId == clientId }

    // ---------- служебное ----------

    // Keeps the request's prepayment fields mirrored as an imported payment record.
    // The request is read again: a caller's copy may predate the server id that keys the record.
    suspend fun ensureLegacyPrepayment(given: RepairRequest) {
        val request = requestDao.getRequestById(given.requestId) ?: given
        // The local-id key always exists. The server-id key exists only once the request has a
        // positive server id.
        val stableSourceKey = "legacy_prepayment:${request.requestId}"
        val remoteSourceKey = request.serverId
            .takeIf { it > 0 }
            ?.let { "legacy_prepayment:$it" }
        // The record is looked up first under the server-id key and then under the local-id key,
        // so a record made before the request got a server id is still found.
        val existing = remoteSourceKey?.let { dao.getPaymentBySourceKey(it) }
            ?: dao.getPaymentBySourceKey(stableSourceKey)
        // An existing record keeps its original key, creation time and server id, so later syncs
        // keep updating that same row.
        val sourceKey = existing?.sourceKey ?: remoteSourceKey ?: stableSourceKey
        // A negative prepayment is treated as zero, so it removes the record instead of storing a
        // negative payment.
        val amount = request.prepaymentAmount.coerceAtLeast(0.0)
        // A zero prepayment tombstones the record under its chosen key. If that key differs from
        // the local-id key, the local-id key is tombstoned too, so no stale copy stays under
        // either key.
        if (amount <= 0.0) {
            dao.markImportedPaymentDeleted(sourceKey)
            if (sourceKey != stableSourceKey) dao.markImportedPaymentDeleted(stableSourceKey)
            return
        }
        val now = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        // A date without a 'T' is cut to its first 10 characters and given a time of noon. A blank
        // or missing date falls back to the request's creation time, or to the current time when
        // that is blank as well.
        val paidAt = request.prepaymentDate
            ?.takeIf { it.isNotBlank() }
            ?.let { raw -> if (raw.contains('T')) raw else "${raw.take(10)}T12:00:00" }
            ?: request.createdAt.ifBlank { now }
        // needsSync is true offline or for admins. Only admins push payments in syncWithServer, so
        // other roles leave this record unflagged.
        val payment = PaymentRecord(
            clientId = request.clientId,
            amount = amount,
            paidAt = paidAt,
            method = normalizeMethod(request.prepaymentMethod),
            note = request.prepaymentNote.trim().ifBlank { "Предоплата из заявки" },
            createdBy = "Система",
            source = "legacy_prepayment",
            sourceKey = sourceKey,
            createdAt = existing?.createdAt ?: now,
            serverId = existing?.serverId ?: 0L,
            needsSync = !UserSession.isServerMode(context) ||
                UserSession.getRole(context) == UserSession.Role.ADMIN
        )
        // The prepayment is allocated in full to this one request. The allocation carries 0 as its
        // payment id.
        dao.replaceImportedPayment(
            payment,
            PaymentAllocation(0L, request.requestId, amount)
        )
    }

    // ---------- платежи ----------

    suspend fun addPayment(
        request: RepairRequest,
        amount: Double,
        paidAt: String,
        method: String,
        note: String
    ): Long {
        // Zero or negative amounts throw IllegalArgumentException before anything is written.
        require(amount > 0.0) { "Сумма должна быть больше нуля" }
        val now = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        // The amount is rounded to cents before it is stored, for example 1234.567 becomes
        // 1234.57, and the allocation below reuses the rounded value so the two always match. When
        // the user's name is blank, the phone number is recorded as the author.
        val payment = PaymentRecord(
            clientId = request.clientId,
            amount = roundMoney(amount),
            paidAt = paidAt,
            method = normalizeMethod(method),
            note = note.trim(),
            createdBy = UserSession.getName(context).ifBlank { UserSession.getPhone(context) },
            source = "manual",
            sourceKey = null,
            createdAt = now,
            needsSync = true
        )
        // Returns the id that createPayment produces. The single allocation covers the whole
        // payment for this request.
        return dao.createPayment(
            payment,
            listOf(PaymentAllocation(0L, request.requestId, payment.amount))
        )
    }

    /**
     * A missing payment throws IllegalStateException through error().
     */
    suspend fun deletePayment(paymentId: Long) {
        val payment = dao.getPayment(paymentId)?.payment
            ?: error("Оплата не найдена")
        // Payments created by the system from request fields cannot be removed by hand. Only
        // manual payments pass this check.
        if (payment.source in setOf("legacy_prepayment", "legacy_completed")) {
            error("Системную оплату нельзя удалить вручную")
        }
        // This is a soft delete. syncWithServer later removes the row on the server, or removes it
        // locally if it never reached the server.
        dao.markPaymentDeleted(paymentId)
    }

    /**
     * Counts only the allocations that point at this request, because one payment may be split
     * across several requests. For example, a payment of 1000 split 600/400 adds 600 to the first
     * request's total. The sum is rounded to cents.
     */
    suspend fun paidForRequest(requestId: Long): Double =
        roundMoney(
            dao.getPaymentsForRequest(requestId)
                .sumOf { item ->
                    item.allocations
                        .filter { it.requestId == requestId }
                        .sumOf { it.amount }
                }
        )

    suspend fun paymentSummary(request: RepairRequest): RequestPaymentSummary {
        // Runs first so that the prepayment stored on the request is already a payment record when
        // the paid total is computed.
        ensureLegacyPrepayment(request)
        return RequestPaymentSummary.from(request, paidForRequest(request.requestId))
    }

    // Creates a document of the given type for requests of a single client: numbers it,
    // gathers the per-request data into a snapshot and stores it linked to the requests.
    suspend fun createDocument(
        type: String,
        client: Client,
        requests: List<RepairRequest>
    ): ClientDocument {
        // Only these three document types are accepted. Any other type throws
        // IllegalArgumentException.
        require(type in setOf("WORK_ORDER", "ACT", "INVOICE"))
        require(requests.isNotEmpty()) { "Не выбраны заявки" }
        require(requests.all { it.clientId == client.clientId }) { "Заявки относятся к разным клиентам" }

        // Numbering is per type and continues from the highest stored sequence, so a maximum of 41
        // gives 42, shown as prefix-00042. Values above five digits are not padded. The server may
        // later replace this number.
        val sequence = (dao.getMaxDocumentSequence(type) ?: 0) + 1
        val number = "${ClientDocumentTypes.prefix(type)}-${sequence.toString().padStart(5, '0')}"
        val issuedAt = LocalDate.now().toString()
        val createdAt = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        // Collects the vehicle, completion, matrix items, work items, photos and paid amount for
        // each request, one DAO call after another. These become the data frozen into the document
        // snapshot.
        val sources = requests.map { request ->
            ClientDocumentSnapshotBuilder.RequestSource(
                request = request,
                vehicle = request.clientVehicleId?.let { vehicleDao.getById(it) },
                completion = completionDao.getByRequestId(request.requestId),
                matrixItems = matrixDao.getItemsForRequestOnce(request.requestId),
                workItems = workItemDao.getByRequest(request.requestId),
                photos = photoDao.getPhotosByRequestOnce(request.requestId),
                paidAmount = paidForRequest(request.requestId)
            )
        }
        // The total is the rounded sum of totalForRequest over the selected requests.
        val total = roundMoney(sources.sumOf { totalForRequest(it.request) })
        val snapshot = ClientDocumentSnapshotBuilder.build(
            context = context,
            documentType = type,
            documentNumber = number,
            issueDate = issuedAt,
            workshop = WorkshopProfilePrefs.get(context),
            legalWorkshopName = WorkshopProfilePrefs.getLegalName(context),
            workshopEmail = WorkshopProfilePrefs.getEmail(context),
            client = client,
            requests = sources,
            totalAmount = total
        )
        val createdBy = UserSession.getName(context).ifBlank { UserSession.getPhone(context) }
        val document = ClientDocument(
            documentType = type,
            sequenceNumber = sequence,
            documentNumber = number,
            issueDate = issuedAt,
            status = "GENERATED",
            clientId = client.clientId,
            totalAmount = total,
            snapshotJson = snapshot,
            createdAt = createdAt,
            createdBy = createdBy,
            isDeleted = false
        )
        // Stores the document together with its links to the chosen requests. The returned copy
        // carries the new local id.
        val documentId = dao.createDocument(document, requests.map { it.requestId })
        return document.copy(documentId = documentId)
    }


    /**
     * Records the name of the PDF file that deleteCachedPdf later looks up in the cache directory.
     */
    suspend fun updateDocumentFileName(documentId: Long, fileName: String) {
        dao.updateDocumentFileName(documentId, fileName)
    }

    suspend fun getDocument(documentId: Long): ClientDocumentWithRequests? = dao.getDocument(documentId)

    /**
     * A missing document or one already deleted raises an error. Cancelling an already cancelled
     * document does nothing, so the call can be repeated.
     */
    suspend fun cancelDocument(documentId: Long) {
        val existing = dao.getDocument(documentId)
            ?: throw IllegalStateException("Документ не найден")
        if (existing.document.isDeleted) error("Документ уже удалён")
        if (existing.document.status == "CANCELLED") return
        dao.updateDocumentStatus(documentId, "CANCELLED")
    }

    /**
     * Deleting takes two steps: the document must be cancelled first.
     */
    suspend fun deleteCancelledDocument(documentId: Long) {
        val existing = dao.getDocument(documentId)
            ?: throw IllegalStateException("Документ не найден")
        if (existing.document.status != "CANCELLED") error("Сначала аннулируйте документ")
        // The DAO call returns the number of rows it changed. Anything other than exactly one
        // counts as failure, and in that case the cached PDF is left in place.
        val updated = dao.markCancelledDocumentDeleted(documentId)
        if (updated != 1) error("Не удалось удалить документ")
        deleteCachedPdf(existing.document)
    }

    /**
     * Returns null, so the row stays pending, when the client or any allocated request has no
     * server id yet.
     */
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

        // For a system payment that covers one request, the key is rebuilt from the request's
        // server id. Two devices with different local request ids then send the same key.
        val syncKey = if (localPayment.source == "legacy_prepayment" && allocations.size == 1) {
            "legacy_prepayment:${allocations.first().requestId}"
        } else if (localPayment.source == "legacy_completed" && allocations.size == 1) {
            "legacy_completed:${allocations.first().requestId}"
        } else {
            localPayment.sourceKey
        }
        // The sync key hashes fields that the server echoes back as clientSyncKey, so the local
        // row can be found again. Changing any of these fields locally changes the key.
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

    /**
     * Returns null until the client and every linked request have positive server ids.
     */
    private suspend fun prepareDocumentSync(row: ClientDocumentWithRequests): PreparedDocumentSync? {
        val document = row.document
        val client = clientDao.getClientById(document.clientId) ?: return null
        val clientServerId = client.serverId.takeIf { it > 0 } ?: return null
        val requestServerIds = row.requests.mapNotNull { it.serverId.takeIf { id -> id > 0 } }
        if (requestServerIds.size != row.requests.size || requestServerIds.isEmpty()) return null

        // The document number is not part of the key. A document the server renumbers therefore
        // keeps the same key.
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
            requestIds = requestServerIds,
            syncKey = syncKey
        )
    }

    /**
     * Rebuilds the key of every pending, undeleted payment on each call and returns the first
     * match. Rows that are not ready for sync never match.
     */
    private suspend fun findPendingPaymentBySyncKey(syncKey: String): PaymentWithAllocations? {
        return dao.getPendingPayments().firstOrNull { row ->
            if (row.payment.isDeleted) return@firstOrNull false
            val prepared = preparePaymentSync(row) ?: return@firstOrNull false
            prepared.syncKey == syncKey
        }
    }


    /**
     * Works the same way for documents: it is a linear scan that rebuilds keys and returns the
     * first undeleted pending document whose key matches.
     */
    private suspend fun findPendingDocumentBySyncKey(syncKey: String): ClientDocumentWithRequests? {
        return dao.getPendingDocuments().firstOrNull { !it.document.isDeleted && prepareDocumentSync(it)?.syncKey == syncKey }
    }

    /**
     * Holds the keys of pending rows ready for sync. syncWithServer uses them to put matching
     * remote entries first.
     */
    private suspend fun pendingPaymentSyncKeys(): Set<String> {
        return dao.getPendingPayments()
            .filterNot { it.payment.isDeleted }
            .mapNotNull { preparePaymentSync(it)?.syncKey }
            .toSet()
    }

    /**
     * Holds the same kind of key set for pending, undeleted documents.
     */
    private suspend fun pendingDocumentSyncKeys(): Set<String> {
        return dao.getPendingDocuments()
            .filterNot { it.document.isDeleted }
            .mapNotNull { prepareDocumentSync(it)?.syncKey }
            .toSet()
    }


    // Pushes pending local payments (admin only) and documents to the server,
    // then applies the server's state locally. Returns false if any step failed.
    suspend fun syncWithServer(): Boolean = syncMutex.withLock {
            // Without server mode there is nothing to reconcile, and the call reports success.
            if (!UserSession.isServerMode(context)) return@withLock true
            val api = ApiClient.get(context)
            var allOperationsSucceeded = true
            val isAdmin = UserSession.getRole(context) == UserSession.Role.ADMIN
            // Only admins push payments. Other roles only receive the server's payments in the
            // pull step below.
            if (isAdmin) {
                for (item in dao.getPendingPayments()) {
                    val payment = item.payment
                    if (payment.isDeleted) {
                        // A deleted row that the server already knows is deleted remotely. Once
                        // the server confirms, the local row is marked as synced.
                        if (payment.serverId > 0) {
                            val deletion = safeApiCall { api.deleteFinancePayment(payment.serverId) }
                            if (deletion is ApiResult.Success) dao.markPaymentSyncComplete(payment.paymentId)
                            else allOperationsSucceeded = false
                            continue
                        }
                        // Never reached the server: upload it first, then delete it remotely
                        val prepared = preparePaymentSync(item)
                        // A deleted row that cannot be prepared yet stays pending and counts as a
                        // failure for this pass.
                        if (prepared == null) {
                            allOperationsSucceeded = false
                            continue
                        }
                        // The local-only row is uploaded with its sync key only so that it
                        // receives a server id, which the next step deletes.
                        val created = safeApiCall {
                            api.upsertFinancePayment(FinancePaymentUpsertRequest(
                                clientId = prepared.clientServerId,
                                clientSyncKey = prepared.syncKey,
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
                        // An upload without a positive payment id cannot be deleted remotely, so
                        // the row is kept for a later pass.
                        val createdPayment = created.data.payment
                        val createdId = createdPayment?.paymentId ?: 0L
                        if (createdId <= 0) {
                            allOperationsSucceeded = false
                            continue
                        }
                        val removedLocalOnly = safeApiCall { api.deleteFinancePayment(createdId) }
                        // The local row is removed for good only after the server deletes its
                        // copy. Otherwise the row stays pending.
                        if (removedLocalOnly is ApiResult.Success) dao.hardDeletePayment(payment.paymentId)
                        else allOperationsSucceeded = false
                        continue
                    }
                    // Payments that are not deleted are upserted on the server with their
                    // server-side client and request ids.
                    val prepared = preparePaymentSync(item)
                    if (prepared == null) {
                        allOperationsSucceeded = false
                        continue
                    }
                    val result = safeApiCall {
                        api.upsertFinancePayment(FinancePaymentUpsertRequest(
                            clientId = prepared.clientServerId,
                            clientSyncKey = prepared.syncKey,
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
                    // A failed call, an empty body or a non-positive id all count as failure, and
                    // the row stays pending.
                    val remote = (result as? ApiResult.Success)?.data?.payment
                    if (remote == null || remote.paymentId <= 0) {
                        allOperationsSucceeded = false
                        continue
                    }
                    // The server's values replace the local ones. The local author is kept when
                    // the server returns a blank one.
                    dao.applyPaymentServerAck(
                        paymentId = payment.paymentId,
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
            // Documents are pushed for every role, unlike payments.
            for (item in dao.getPendingDocuments()) {
                val document = item.document
                if (document.isDeleted) {
                    // The server copy is cancelled and then deleted. This is the same order
                    // deleteCancelledDocument enforces locally.
                    if (document.serverId > 0) {
                        val cancelled = safeApiCall { api.cancelClientDocument(document.serverId) }
                        if (cancelled !is ApiResult.Success) {
                            allOperationsSucceeded = false
                            continue
                        }
                        val confirmed = safeApiCall { api.deleteClientDocument(document.serverId) }
                        if (confirmed is ApiResult.Success) dao.markDocumentSyncComplete(document.documentId)
                        else allOperationsSucceeded = false
                        continue
                    }
                    // Never reached the server: upload it as cancelled, then delete it remotely
                    val prepared = prepareDocumentSync(item)
                    // A stored snapshot that is not a JSON object blocks the upload, and the row
                    // stays pending.
                    val snapshot = runCatching {
                        JsonParser.parseString(document.snapshotJson).asJsonObject
                    }.getOrNull()
                    if (prepared == null || snapshot == null) {
                        allOperationsSucceeded = false
                        continue
                    }
                    val created = safeApiCall {
                        api.upsertClientDocument(FinanceDocumentUpsertRequest(
                            documentId = null,
                            clientId = prepared.clientServerId,
                            clientSyncKey = prepared.syncKey,
                            documentType = document.documentType,
                            sequenceNumber = document.sequenceNumber,
                            documentNumber = document.documentNumber,
                            issueDate = document.issueDate,
                            status = "CANCELLED",
                            totalAmount = document.totalAmount,
                            snapshotJson = snapshot,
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
                    val removedLocalOnly = safeApiCall { api.deleteClientDocument(cancelledId) }
                    // The local document is removed for good only after the server deletes the
                    // copy it just created.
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
                    api.upsertClientDocument(FinanceDocumentUpsertRequest(
                        documentId = document.serverId.takeIf { it > 0 },
                        clientId = prepared.clientServerId,
                        clientSyncKey = prepared.syncKey,
                        documentType = document.documentType,
                        sequenceNumber = document.sequenceNumber,
                        documentNumber = document.documentNumber,
                        issueDate = document.issueDate,
                        status = document.status,
                        totalAmount = document.totalAmount,
                        snapshotJson = snapshot,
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
                // The cached file name is kept only when the number is unchanged. A renumbered
                // document gets an empty name, so its PDF is produced again.
                dao.applyDocumentServerAck(
                    documentId = document.documentId,
                    serverId = remote.documentId,
                    sequenceNumber = remote.sequenceNumber,
                    documentNumber = remote.documentNumber,
                    snapshotJson = remote.snapshotJson.toString(),
                    status = remote.status,
                    fileName = if (remote.documentNumber == document.documentNumber) remote.fileName else "",
                    isDeleted = remote.deleted
                )
            }
            // If the state pull fails, the pass reports false at once, whatever the push steps
            // returned.
            val remoteState = safeApiCall { api.getFinanceState() }
            if (remoteState !is ApiResult.Success) return@withLock false
            val pendingPaymentKeys = pendingPaymentSyncKeys()
            // Sorting on a Boolean in descending order puts the entries whose key matches a
            // pending local row first. Those rows are linked to their server copies before the
            // rest of the state is merged. Each entry runs in its own runCatching, so one bad
            // entry does not stop the others.
            remoteState.data.payments
                .sortedByDescending { it.clientSyncKey in pendingPaymentKeys }
                .forEach { remote -> runCatching { applyRemotePayment(remote, preservePending = isAdmin) }.onFailure { allOperationsSucceeded = false } }
            // The key set is computed after the payments are merged and before documents are
            // ordered the same way.
            val pendingDocumentKeys = pendingDocumentSyncKeys()
            remoteState.data.documents
                .sortedByDescending { it.clientSyncKey in pendingDocumentKeys }
                .forEach { remote -> runCatching { applyRemoteDocument(remote) }.onFailure { allOperationsSucceeded = false } }
            // The result is true only when every push and every merge succeeded.
            allOperationsSucceeded
        }

    /**
     * Applies a payment received from the server to the local database, matching it against
     * existing local records and writing the result.
     */
    private suspend fun applyRemotePayment(remote: ApiFinancePayment, preservePending: Boolean) {
        // Entries without a positive server id are ignored.
        if (remote.paymentId <= 0L) return

        // The local row is looked up in three ways: by server id, by the server's source key, and
        // by the legacy key built from the local request id.
        val existingByServer = dao.getPaymentByServerId(remote.paymentId)

        val existingBySourceKey = remote.sourceKey?.let { sourceKey ->
            dao.getPaymentBySourceKey(sourceKey)
        }

        // Legacy payments are keyed by "<source>:<local request id>" when they cover a single request.
        val existingLegacyBySourceKey = if (
            remote.source in setOf("legacy_prepayment", "legacy_completed") &&
            remote.allocations.size == 1
        ) {
            // The server sends its own request id. It is turned back into the local id that
            // ensureLegacyPrepayment used in its key, and the entry has no legacy match when the
            // request is unknown locally.
            val requestId = remote.allocations.first().requestId
            val localRequestId = requestDao.getLocalIdByServerId(requestId)
            if (localRequestId != null) {
                dao.getPaymentBySourceKey("${remote.source}:$localRequestId")
            } else {
                null
            }
        } else {
            null
        }

        val pendingBySyncKey = findPendingPaymentBySyncKey(remote.clientSyncKey)

        // A pending match is chosen in this order: by server id, by source key, by legacy key, and
        // last by sync key.
        val pendingLocal = when {
            existingByServer?.needsSync == true -> existingByServer
            existingBySourceKey?.needsSync == true -> existingBySourceKey
            existingLegacyBySourceKey?.needsSync == true -> existingLegacyBySourceKey
            else -> pendingBySyncKey?.payment
        }

        if (remote.deleted) {
            // For admins, a local row with pending undeleted changes outlives a remote deletion,
            // and its own push decides the outcome.
            if (preservePending && pendingLocal != null && !pendingLocal.isDeleted) return

            // The first local match, in the same order as above, takes the server's values and is
            // marked deleted.
            val targetPayment = existingByServer
                ?: existingBySourceKey
                ?: existingLegacyBySourceKey
                ?: pendingBySyncKey?.payment

            if (targetPayment != null) {
                val ackCreatedBy = remote.createdBy
                    .takeIf { it.isNotBlank() }
                    ?: targetPayment.createdBy

                dao.applyPaymentServerAck(
                    paymentId = targetPayment.paymentId,
                    serverId = remote.paymentId,
                    amount = remote.amount,
                    paidAt = remote.paidAt,
                    method = remote.method,
                    note = remote.note,
                    source = remote.source,
                    sourceKey = remote.sourceKey,
                    createdBy = ackCreatedBy,
                    isDeleted = true,
                )
            } else {
                // With no local match, the deletion is applied by server id alone.
                dao.applyRemotePaymentDeletion(remote.paymentId)
            }
            return
        }

        // A row matched only by server id or by source key is not acknowledged here. Only a
        // sync-key or legacy match is.
        val targetPayment = pendingBySyncKey?.payment
            ?: existingLegacyBySourceKey

        // After the acknowledgement, control still falls through to the upsert below.
        if (targetPayment != null) {
            val ackCreatedBy = remote.createdBy
                .takeIf { it.isNotBlank() }
                ?: targetPayment.createdBy

            dao.applyPaymentServerAck(
                paymentId = targetPayment.paymentId,
                serverId = remote.paymentId,
                amount = remote.amount,
                paidAt = remote.paidAt,
                method = remote.method,
                note = remote.note,
                source = remote.source,
                sourceKey = remote.sourceKey,
                createdBy = ackCreatedBy,
                isDeleted = false,
            )
        } else if (preservePending && pendingLocal != null) {
            // Admins keep a pending local row untouched when no acknowledgement target was found.
            return
        }

        // An entry whose client is not known locally is skipped.
        val localClientId = clientDao.getLocalIdByServerId(remote.clientId) ?: return
        val localAllocations = remote.allocations.mapNotNull { allocation ->
            val requestLocalId = requestDao.getLocalIdByServerId(allocation.requestId)
                ?: return@mapNotNull null
            PaymentAllocation(
                paymentId = 0,
                requestId = requestLocalId,
                amount = allocation.amount,
            )
        }

        // The entry is skipped unless every allocation maps to a local request. An entry with no
        // allocations is skipped as well.
        if (localAllocations.size != remote.allocations.size || localAllocations.isEmpty()) return

        // The row comes from the server, so it is stored as already synced.
        val paymentEntity = PaymentRecord(
            clientId = localClientId,
            amount = remote.amount,
            paidAt = remote.paidAt,
            method = remote.method,
            note = remote.note,
            createdBy = remote.createdBy,
            source = remote.source,
            sourceKey = remote.sourceKey,
            createdAt = remote.createdAt,
            serverId = remote.paymentId,
            needsSync = false,
            isDeleted = false,
        )

        dao.upsertRemotePayment(paymentEntity, localAllocations)
    }

    private suspend fun applyRemoteDocument(remote: ApiClientDocument) {
        // Entries without a positive server id are ignored.
        if (remote.documentId <= 0L) return
        val existingByServer = dao.getDocumentByServerId(remote.documentId)
        // Only pending local documents can match by sync key. Synced ones are found by server id.
        val existingByKey = findPendingDocumentBySyncKey(remote.clientSyncKey)

        // A remote deletion removes the cached PDF, clears the file name and marks the local row
        // deleted. With no local match, the deletion is applied by server id.
        if (remote.deleted) {
            val target = existingByServer ?: existingByKey?.document
            if (target != null) {
                deleteCachedPdf(target)
                dao.applyDocumentServerAck(
                    documentId = target.documentId,
                    serverId = remote.documentId,
                    sequenceNumber = remote.sequenceNumber,
                    documentNumber = remote.documentNumber,
                    snapshotJson = remote.snapshotJson.toString(),
                    status = remote.status,
                    fileName = "",
                    isDeleted = true
                )
            } else {
                dao.applyRemoteDocumentDeletion(remote.documentId)
            }
            return
        }

        // A pending match takes the server's number, status and snapshot. Its PDF is dropped when
        // the number changed. Control then continues to the upsert.
        existingByKey?.let { pending ->
            if (remote.documentNumber != pending.document.documentNumber) {
                deleteCachedPdf(pending.document)
            }
            val keepName = if (remote.documentNumber == pending.document.documentNumber) remote.fileName else ""
            dao.applyDocumentServerAck(
                documentId = pending.document.documentId,
                serverId = remote.documentId,
                sequenceNumber = remote.sequenceNumber,
                documentNumber = remote.documentNumber,
                snapshotJson = remote.snapshotJson.toString(),
                status = remote.status,
                fileName = keepName,
                isDeleted = false
            )
        }

        // Local changes not yet pushed win over the remote copy
        if (existingByKey == null && existingByServer?.needsSync == true) return

        // The document is skipped when its client or any of its requests is unknown locally.
        val clientId = clientDao.getLocalIdByServerId(remote.clientId) ?: return
        val requestIds = remote.requestIds.mapNotNull { requestDao.getLocalIdByServerId(it) }
        if (requestIds.size != remote.requestIds.size || requestIds.isEmpty()) return

        // The document is built from positional arguments, so their order must follow
        // ClientDocument's constructor. The leading 0L is the local id.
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

    /**
     * Holds what a document upload needs beyond the local row: the server ids of the client and
     * requests, and the sync key.
     */
    private data class PreparedDocumentSync(
        val clientServerId: Long,
        val requestIds: List<Long>,
        val syncKey: String
    )

    /**
     * Tries three formats in turn: an instant with Z, a date-time with an offset, and then a local
     * date-time placed in the device's time zone. On a device at +03:00, a local time of T12:00:00
     * becomes T12:00+03:00, because the offset form drops zero seconds. Blank input returns blank,
     * and input none of the parsers accept is returned trimmed but otherwise unchanged.
     */
    private fun toServerTimestamp(raw: String): String {
        val value = raw.trim()
        if (value.isBlank()) return value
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

    /**
     * The SHA-256 digest is written as 64 lowercase hex characters after the prefix and a colon.
     * Equal inputs give equal keys on any device.
     */
    private fun stableSyncKey(prefix: String, raw: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        val hash = bytes.joinToString(separator = "") { byte -> "%02x".format(byte) }
        return "$prefix:$hash"
    }

    /**
     * Returns quietly when the cache directory or the file name is missing.
     */
    private fun deleteCachedPdf(document: ClientDocument) {
        val dir = File(context.cacheDir, "client_documents")
        if (!dir.exists()) return
        val fileName = document.fileName
        if (fileName.isBlank()) return
        // The canonical path must stay inside the cache directory, so a name containing ".." that
        // resolves elsewhere is ignored.
        val file = File(dir, fileName).canonicalFile
        val basePath = dir.canonicalPath + File.separator
        if (!file.path.startsWith(basePath)) return
        if (file.isFile) file.delete()
    }

    companion object {
        /**
         * Picks the first usable figure: a non-negative actual cost, then a positive hourly amount
         * in hourly mode, then the estimate minus the hail matrix total. For example, an estimate
         * of 10000 with a matrix total of 2500 gives 7500, and a matrix total of 12000 gives 0.
         */
        fun totalForRequest(request: RepairRequest): Double {
            request.actualCost?.takeIf { it >= 0.0 }?.let { return it }
            if (request.pricingMode.equals("hourly", ignoreCase = true) && request.hourlyAmount > 0.0) {
                return request.hourlyAmount
            }
            return (request.estimatedCost - request.hailMatrixAppliedTotal.coerceAtLeast(0.0)).coerceAtLeast(0.0)
        }

        /**
         * Matching ignores surrounding spaces and letter case. The canonical codes map to
         * themselves, and anything unrecognised becomes "other".
         */
        fun normalizeMethod(raw: String): String = when (raw.trim().lowercase()) {
            "card", "карта", "банковская карта" -> "card"
            "bank_transfer", "transfer", "безнал", "расчетный счет", "расчётный счёт" -> "bank_transfer"
            "sbp", "сбп" -> "sbp"
            "cash", "наличные", "нал" -> "cash"
            else -> "other"
        }

        /**
         * Accepts either raw text or a canonical code, because the value is normalised first.
         */
        fun methodTitle(method: String): String = when (normalizeMethod(method)) {
            "cash" -> "Наличные"
            "bank_transfer" -> "Расчётный счёт"
            "sbp" -> "СБП"
            "card" -> "Банковская карта"
            else -> "Другой способ"
        }

        /**
         * kotlin.math.round sends ties to the even integer, so 0.125 becomes 12.5 cents, which
         * rounds to 12, giving 0.12.
         */
        fun roundMoney(value: Double): Double =
            kotlin.math.round(value * 100.0) / 100.0
    }

    // Holder for one prepared payment sync, with its client server id, source key,
    // allocations and sync key.
    private data class PreparedPaymentSync(
        val clientServerId: Long,
        val sourceKey: String?,
        val allocations: List<ApiFinanceAllocation>,
        val syncKey: String
    )
}
