/*
 * Holds finance payments, client documents and a server time string that is read from either
 * serverTime or server_time.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class FinanceStateResponse(
    val payments: List<ApiFinancePayment> = emptyList(),
    val documents: List<ApiClientDocument> = emptyList(),
    @SerializedName(value = "serverTime", alternate = ["server_time"])
    val serverTime: String = ""
)
