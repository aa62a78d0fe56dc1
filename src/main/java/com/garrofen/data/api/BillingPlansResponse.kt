/*
 * Wraps a list of BillingPlan entries with shared currency, model, trial-day and
 * extra-employee-limit values; the two snake_case keys map through SerializedName.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class BillingPlansResponse(
    val currency: String = "RUB",
    val model: String? = null,
    @SerializedName("trial_days")
    val trialDays: Int = 10,
    @SerializedName("extra_employee_limit")
    val extraEmployeeLimit: Int = 20,
    val plans: List<BillingPlan> = emptyList()
)
