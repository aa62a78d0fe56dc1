/*
 * Holds the date range strings of an analytics reply, read by Gson from snake_case keys, with
 * blanks when keys are missing.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class ProAnalyticsPeriod(
    @SerializedName("date_from") val dateFrom: String = "",
    @SerializedName("date_to") val dateTo: String = "",
    @SerializedName("previous_date_from") val previousDateFrom: String = "",
    @SerializedName("previous_date_to") val previousDateTo: String = "",
)
