/*
 * Gson row for one entry of the repeat_clients list; missing keys default to zero or empty strings
 * rather than null.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class ProAnalyticsRepeatClientRow(
    @SerializedName("client_id") val clientId: Long = 0,
    @SerializedName("full_name") val fullName: String = "",
    val phone: String = "",
    @SerializedName("requests_count") val requestsCount: Int = 0,
    val revenue: Double = 0.0,
)
