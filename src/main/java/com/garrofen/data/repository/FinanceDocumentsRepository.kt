package com.garrofen.data.repository

import android.content.Context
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
import com.garrofen.data.entity.ClientDocumentWithRequests
import com.garrofen.data.entity.PaymentAllocation
import com.garrofen.data.entity.PaymentRecord
import com.garrofen.data.entity.PaymentWithAllocations
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestPaymentSummary
import com.garrofen.util.UserSession
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex

class FinanceDocumentsRepository(
    private val database: AppDatabase,
    private val context: Context
) {
    private val dao = database.financeDocumentsDao()
    private val requestDao = database.repairRequestDao()
    private val clientDao = database.clientDao()
    private val vehicleDao = database.clientVehicleDao()
    private val completionDao = database.requestCompletionDao()
    private val matrixDao = database.matrixItemDao()
    private val workItemDao = database.requestWorkItemDao()
    private val photoDao = database.damagePhotoDao()
    private val syncMutex = Mutex()

    // ---------- загрузка ----------

    fun observePaymentsForRequest(requestId: Long): Flow<List<PaymentWithAllocations>> =
        dao.observePaymentsForRequest(requestId)

    fun observePaymentsForClient(clientId: Long): Flow<List<PaymentWithAllocations>> =
        dao.observePaymentsForClient(clientId)

    /**
     * If a requestId appears in several rows, the last row wins.
     */
    fun observeRequestPaymentTotals(): Flow<Map<Long, Double>> =
        dao.observeRequestPaymentTotals().map { rows ->
            rows.associate { it.requestId to it.paid }
        }

    fun observeDocumentsForRequest(requestId: Long): Flow<List<ClientDocumentWithRequests>> =
        dao.observeDocumentsForRequest(requestId)

    fun observeDocumentsForClient(clientId: Long): Flow<List<ClientDocumentWithRequests>> =
        dao.observeDocumentsForClient(clientId)

    suspend fun getRequest(requestId: Long): RepairRequest? = requestDao.getRequestById(requestId)

    suspend fun getClient(clientId: Long): Client? = clientDao.getClientById(clientId)

    /**
     * Loads every request and filters in memory.
     */
    suspend fun getRequestsForClient(clientId: Long): List<RepairRequest> =
        requestDao.getAllForClientHistoryOnce().filter { it.clientId == clientId }

    // ---------- служебное ----------

    // Keeps the request's prepayment fields mirrored as an imported payment record.
    suspend fun ensureLegacyPrepayment(request: RepairRequest) {
        val stableSourceKey = "legacy_prepayment:${request.requestId}"
        val remoteSourceKey = request.serverId
            .takeIf { it > 0 }
            ?.let { "legacy_prepayment:$it" }
        // Prefer the record keyed by serverId, then fall back to the local key, so a prepayment
        // imported before the request had a server id is reused rather than duplicated.
        val existing = remoteSourceKey?.let { dao.getPaymentBySourceKey(it) }
            ?: dao.getPaymentBySourceKey(stableSourceKey)
        // An existing record keeps its original key, so later syncs keep updating that same row.
        val sourceKey = existing?.sourceKey ?: remoteSourceKey ?: stableSourceKey
        val amount = request.prepaymentAmount.coerceAtLeast(0.0)
        // A zero or negative prepayment removes the imported record under both the current key and
        // the local key.
        if (amount <= 0.0) {
            dao.markImportedPaymentDeleted(sourceKey)
            if (sourceKey != stableSourceKey) dao.markImportedPaymentDeleted(stableSourceKey)
            return
        }
        val now = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        // A date-only value is cut to its first 10 characters and gets T12:00:00 appended. Without
        // a prepayment date, the request's creation time is used, then the current time.
        val paidAt = request.prepaymentDate
            ?.takeIf { it.isNotBlank() }
            ?.let { raw -> if (raw.contains('T')) raw else "${raw.take(10)}T12:00:00" }
            ?: request.createdAt.ifBlank { now }
        val payment = PaymentRecord(
            clientId = request.clientId,
            amount = amount,
            paidAt = paidAt,
            method = normalizeMethod(request.prepaymentMethod),
            note = request.prepaymentNote.trim().ifBlank { "Предоплата из заявки" },
            createdBy = "Система",
            source = "legacy_prepayment",
            sourceKey = sourceKey,
            createdAt = now,
            isOfflineCreated = !UserSession.isServerMode(context) ||
                UserSession.getRole(context) == UserSession.Role.ADMIN
        )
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
            isOfflineCreated = true
        )
        // The allocation takes the rounded amount, so it always equals the payment total.
        return dao.createPayment(
            payment,
            listOf(PaymentAllocation(0L, request.requestId, payment.amount))
        )
    }

    suspend fun deletePayment(paymentId: Long) {
        val payment = dao.getPayment(paymentId)?.payment
            ?: error("Оплата не найдена")
        // Imported system payments cannot be deleted here; a missing payment throws
        // IllegalStateException.
        if (payment.source in setOf("legacy_prepayment", "legacy_completed")) {
            error("Системную оплату нельзя удалить вручную")
        }
        dao.markPaymentDeleted(paymentId)
    }

    /**
     * Only allocations pointing at this request are summed, because one payment may be split
     * across several requests.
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
        // Sync the prepayment first so the summary includes it.
        ensureLegacyPrepayment(request)
        return RequestPaymentSummary.from(request, paidForRequest(request.requestId))
    }

}
