/*
 * Carries one employee's statistics as Gson maps them from snake_case JSON: request count,
 * revenue, work days and the payout split.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * When built in Kotlin, revenuePercent defaults to 30.0 and the three payout and remainder fields
 * to 0.0, while the other six must be passed.
 */
data class EmployeeStatApi(
    val name: String,
    val phone: String,
    @SerializedName("request_count")
    val requestCount: Int,
    @SerializedName("total_revenue")
    val totalRevenue: Double,
    @SerializedName("work_days")
    val workDays: Int,
    @SerializedName("avg_revenue")
    val avgRevenue: Double,
    @SerializedName("revenue_percent")
    val revenuePercent: Double = 30.0,
    @SerializedName("employee_payout")
    val employeePayout: Double = 0.0,
    @SerializedName("workshop_remainder")
    val workshopRemainder: Double = 0.0,
    @SerializedName("avg_employee_payout")
    val avgEmployeePayout: Double = 0.0
)
