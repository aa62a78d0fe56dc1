/*
 * Top-level analytics reply that Gson fills from one JSON object, nesting the period, summary,
 * previous totals and several lists of rows.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor and absent keys leave empty
 * lists or default sub-objects; ok starts false and error null.
 */
data class ProAnalyticsResponse(
    val ok: Boolean = false,
    val period: ProAnalyticsPeriod = ProAnalyticsPeriod(),
    val summary: ProAnalyticsSummary = ProAnalyticsSummary(),
    val previous: ProAnalyticsPrevious = ProAnalyticsPrevious(),
    @SerializedName("by_status") val byStatus: List<ProAnalyticsStatusRow> = emptyList(),
    /** Принимает оба ключа: `by_direction` и `direction_stats`. */
    @SerializedName(value = "by_direction", alternate = ["direction_stats"])
    val byDirection: List<ProAnalyticsDirectionRow> = emptyList(),
    @SerializedName("top_sources") val topSources: List<ProAnalyticsSourceRow> = emptyList(),
    @SerializedName("repeat_clients") val repeatClients: List<ProAnalyticsRepeatClientRow> = emptyList(),
    @SerializedName("load_forecast_30d") val loadForecast30d: List<ProAnalyticsLoadForecastRow> = emptyList(),
    val error: String? = null,
)
