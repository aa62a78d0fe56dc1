/*
 * Holds one expense record parsed by Gson; every field is nullable and defaults to null, and the
 * id, timestamp and creator fields map from snake_case keys.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class ApiExpense(
    @SerializedName("expense_id") val expenseId: Long? = null,
    val date: String? = null,
    val amount: Double? = null,
    val category: String? = null,
    val note: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("created_by_name") val createdByName: String? = null,
    @SerializedName("created_by_phone") val createdByPhone: String? = null
)
