/*
 * Holds one user record as Gson maps it between JSON and Kotlin: snake_case JSON keys are bound to
 * camelCase properties, and the record covers identity, workspace, role, plan and access flags,
 * expiry times and pricing settings.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only pricingMode and hourlyRateRub list alternate names, so Gson reads them from either
 * "pricing_mode" or "pricingMode" style keys but writes the first name. Dates such as
 * planExpiresAt stay raw strings, never parsed here.
 */
data class ApiUser(
    @SerializedName("user_id") val userId: String,
    @SerializedName("workspace_id") val workspaceId: String,
    val phone: String,
    val email: String? = null,
    @SerializedName("email_verified_at") val emailVerifiedAt: String? = null,
    @SerializedName("full_name") val fullName: String,
    val role: String,
    @SerializedName("invite_code") val inviteCode: String? = null,
    @SerializedName("plan") val plan: String = "trial",
    @SerializedName("plan_active") val planActive: Boolean = false,
    @SerializedName("access_active") val accessActive: Boolean? = null,
    @SerializedName("team_active") val teamActive: Boolean = false,
    @SerializedName("trial_active") val trialActive: Boolean = false,
    @SerializedName("access_plan") val accessPlan: String? = null,
    @SerializedName("raw_plan") val rawPlan: String? = null,
    @SerializedName("max_employees") val maxEmployees: Int = 0,
    @SerializedName("plan_expires_at") val planExpiresAt: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("revenue_percent") val revenuePercent: Double = 30.0,
    @SerializedName(value = "pricing_mode", alternate = ["pricingMode"]) val pricingMode: String = "fixed",
    @SerializedName(value = "hourly_rate_rub", alternate = ["hourlyRateRub"]) val hourlyRateRub: Double = 0.0,
)
