/*
 * A payment serialized to JSON, with snake_case keys set by SerializedName and its allocations
 * nested as a list.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only sourceKey may be null, and createdBy goes out as created_by_name.
 */
data class FinancePaymentUpsertRequest(
    @SerializedName("client_id") val clientId: Long,
    @SerializedName("client_sync_key") val clientSyncKey: String,
    val amount: Double,
    @SerializedName("paid_at") val paidAt: String,
    val method: String,
    val note: String,
    val source: String,
    @SerializedName("source_key") val sourceKey: String?,
    @SerializedName("created_by_name") val createdBy: String,
    val allocations: List<ApiFinanceAllocation>
)
