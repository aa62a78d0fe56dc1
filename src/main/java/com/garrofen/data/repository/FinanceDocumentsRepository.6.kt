package com.garrofen.data.repository

import com.garrofen.data.api.ApiFinancePayment
import com.garrofen.data.dao.ClientDao
import com.garrofen.data.dao.FinanceDocumentsDao
import com.garrofen.data.dao.RepairRequestDao
import com.garrofen.data.entity.PaymentAllocation
import com.garrofen.data.entity.PaymentRecord

class FinanceDocumentsRepository(
    private val dao: FinanceDocumentsDao,
    private val requestDao: RepairRequestDao,
    private val clientDao: ClientDao,
) {
    /**
     * Applies a payment received from the server to the local database, matching it against
     * existing local records and writing the result.
     */
    private suspend fun applyRemotePayment(remote: ApiFinancePayment, preservePending: Boolean) {
        // Payments without a positive server id are skipped entirely.
        if (remote.paymentId <= 0L) return

        val existingByServer = dao.getPaymentByServerId(remote.paymentId)

        val existingBySourceKey = remote.sourceKey?.let { sourceKey ->
            dao.getPaymentBySourceKey(sourceKey)
        }

        // Legacy payments are keyed by "<source>:<local request id>" when they cover a single request.
        val existingLegacyBySourceKey = if (
            remote.source in setOf("legacy_prepayment", "legacy_completed") &&
            remote.allocations.size == 1
        ) {
            val requestId = remote.allocations.first().requestId
            val localRequestId = requestDao.getLocalIdByServerId(requestId)
            if (localRequestId != null) {
                // For example, source "legacy_completed" and local request 42 give the key
                // "legacy_completed:42".
                dao.getPaymentBySourceKey("${remote.source}:$localRequestId")
            } else {
                null
            }
        } else {
            null
        }

        val pendingBySyncKey = findPendingPaymentBySyncKey(remote.clientSyncKey)

        // Precedence is server id, then source key, then legacy key; each counts as pending only
        // with needsSync set. A sync-key match is used regardless of its flag.
        val pendingLocal = when {
            existingByServer?.needsSync == true -> existingByServer
            existingBySourceKey?.needsSync == true -> existingBySourceKey
            existingLegacyBySourceKey?.needsSync == true -> existingLegacyBySourceKey
            else -> pendingBySyncKey?.payment
        }

        if (remote.deleted) {
            // A local pending edit is kept over a server deletion, but a local pending deletion
            // still takes the server ack.
            if (preservePending && pendingLocal != null && !pendingLocal.isDeleted) return

            val targetPayment = existingByServer
                ?: existingBySourceKey
                ?: existingLegacyBySourceKey
                ?: pendingBySyncKey?.payment

            if (targetPayment != null) {
                // A blank server createdBy keeps the local value.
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

        // Only sync-key and legacy-key matches are acknowledged in place here, keeping their local
        // paymentId.
        val targetPayment = pendingBySyncKey?.payment
            ?: existingLegacyBySourceKey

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
            // An unmatched pending local change wins over the server copy when preservePending is
            // set.
            return
        }

        // Payments whose client has no local row are skipped.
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

        // All or nothing: with three remote allocations and only two resolvable requests, the
        // payment is not written. An empty allocation list is skipped too.
        if (localAllocations.size != remote.allocations.size || localAllocations.isEmpty()) return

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
}
