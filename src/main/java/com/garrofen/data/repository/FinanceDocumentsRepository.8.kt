package com.garrofen.data.repository

import com.garrofen.data.api.ApiFinanceAllocation

/**
 * PreparedPaymentSync stays private to this class; its sourceKey may be null, unlike syncKey.
 */
class FinanceDocumentsRepository {
    // Holder for one prepared payment sync, with its client server id, source key,
    // allocations and sync key.
    private data class PreparedPaymentSync(
        val clientServerId: Long,
        val sourceKey: String?,
        val allocations: List<ApiFinanceAllocation>,
        val syncKey: String
    )
}
