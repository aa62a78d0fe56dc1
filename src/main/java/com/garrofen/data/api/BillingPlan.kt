/*
 * Describes one subscription plan read from JSON; Gson maps the snake_case keys onto the camelCase
 * properties through SerializedName.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Prices and counts are plain Ints, while monthlyPrice, billingPeriod and family are nullable, so
 * callers must handle their absence.
 */
data class BillingPlan(
    val id: String,
    val title: String,
    val months: Int,
    @SerializedName("included_employees")
    val includedEmployees: Int,
    @SerializedName("base_price")
    val basePrice: Int,
    @SerializedName("extra_per_month")
    val extraPerMonth: Int = 0,
    @SerializedName("monthly_price")
    val monthlyPrice: Int? = null,
    @SerializedName("billing_period")
    val billingPeriod: String? = null,
    val family: String? = null,
    val featured: Boolean = false,
    @SerializedName("gift_months")
    val giftMonths: Int = 0
)
