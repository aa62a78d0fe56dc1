/*
 * Pairs a request id with an amount, reading the id from requestId or request_id.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class ApiFinanceAllocation(
    @SerializedName("requestId", alternate = ["request_id"]) val requestId: Long = 0L,
    val amount: Double = 0.0
)
