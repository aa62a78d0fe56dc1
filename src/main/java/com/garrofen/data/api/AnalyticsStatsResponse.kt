/*
 * Holds one analytics statistics payload that Gson decodes from JSON: money totals, job and
 * workday counts, payout figures, draft and payment counters, per-source rows and per-direction
 * rows. Snake_case keys map to fields through SerializedName. The draft and payment fields accept
 * either a camelCase or a snake_case key, and the direction rows accept "direction_stats" or
 * "by_direction".
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class without its Kotlin constructor, so an absent numeric key leaves the field
 * at 0 or 0.0, which matches the defaults. For example, {"drafts_created_count": 3} gives
 * draftsCreatedCount = 3.
 */
data class AnalyticsStatsResponse(
    val period: Period,
    val revenue: Double,
    val expenses: Double,
    val profit: Double,
    @SerializedName("done_count") val doneCount: Int,
    @SerializedName("total_count") val totalCount: Int,
    @SerializedName("work_days") val workDays: Int,
    @SerializedName("avg_revenue") val avgRevenue: Double,
    @SerializedName("revenue_percent") val revenuePercent: Double = 0.0,
    @SerializedName("employee_payout") val employeePayout: Double = 0.0,
    @SerializedName("workshop_remainder") val workshopRemainder: Double = 0.0,
    @SerializedName("profit_after_payout") val profitAfterPayout: Double = 0.0,
    @SerializedName("avg_employee_payout") val avgEmployeePayout: Double = 0.0,
    @SerializedName(value = "draftsCreatedCount", alternate = ["drafts_created_count"]) val draftsCreatedCount: Int = 0,
    @SerializedName(value = "draftsConvertedCount", alternate = ["drafts_converted_count"]) val draftsConvertedCount: Int = 0,
    @SerializedName(value = "activeDraftsCount", alternate = ["active_drafts_count"]) val activeDraftsCount: Int = 0,
    @SerializedName(value = "draftConversionRate", alternate = ["draft_conversion_rate"]) val draftConversionRate: Double = 0.0,
    @SerializedName(value = "receivedPayments", alternate = ["received_payments"]) val receivedPayments: Double = 0.0,
    @SerializedName(value = "outstandingAmount", alternate = ["outstanding_amount"]) val outstandingAmount: Double = 0.0,
    @SerializedName(value = "fullyPaidCount", alternate = ["fully_paid_count"]) val fullyPaidCount: Int = 0,
    @SerializedName(value = "partiallyPaidCount", alternate = ["partially_paid_count"]) val partiallyPaidCount: Int = 0,
    @SerializedName(value = "unpaidCount", alternate = ["unpaid_count"]) val unpaidCount: Int = 0,
    val sources: List<SourceStatApi>,
    @SerializedName(value = "direction_stats", alternate = ["by_direction"])
    val directionStats: List<ProAnalyticsDirectionRow> = emptyList()
)
