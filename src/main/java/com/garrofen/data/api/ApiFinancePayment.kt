/*
 * Holds one finance payment as exchanged in JSON through Gson. Each renamed field reads either its
 * camelCase key or the snake_case alternate, and is written out under the camelCase name.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and a key
 * missing from the JSON keeps the default shown here, such as method "other" or source "manual".
 * Note that createdBy reads its alternate from created_by_name, not created_by.
 */
data class ApiFinancePayment(
    @SerializedName(value = "paymentId", alternate = ["payment_id"]) val paymentId: Long = 0,
    @SerializedName(value = "clientId", alternate = ["client_id"]) val clientId: Long = 0,
    @SerializedName(value = "clientSyncKey", alternate = ["client_sync_key"]) val clientSyncKey: String = "",
    val amount: Double = 0.0,
    @SerializedName(value = "paidAt", alternate = ["paid_at"]) val paidAt: String = "",
    val method: String = "other",
    val note: String = "",
    val source: String = "manual",
    @SerializedName(value = "sourceKey", alternate = ["source_key"]) val sourceKey: String? = null,
    @SerializedName(value = "createdBy", alternate = ["created_by_name"]) val createdBy: String = "",
    @SerializedName(value = "createdAt", alternate = ["created_at"]) val createdAt: String = "",
    @SerializedName(value = "updatedAt", alternate = ["updated_at"]) val updatedAt: String = "",
    val deleted: Boolean = false,
    val allocations: List<ApiFinanceAllocation> = emptyList()
)
