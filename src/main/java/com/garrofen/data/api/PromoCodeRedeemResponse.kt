/*
 * Describes a promo code redemption: success flag, granted days and employee limit, usage counts,
 * access and team state, plan, and any error text.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Dates stay as raw nullable strings; absent keys leave them null and the other fields at their
 * defaults.
 */
data class PromoCodeRedeemResponse(
    val success: Boolean = false,
    val code: String = "",
    @SerializedName("reward_days") val rewardDays: Int = 0,
    @SerializedName("reward_max_employees") val rewardMaxEmployees: Int = 0,
    @SerializedName("gift_starts_at") val giftStartsAt: String? = null,
    @SerializedName("gift_expires_at") val giftExpiresAt: String? = null,
    @SerializedName("used_count") val usedCount: Int = 0,
    @SerializedName("max_uses") val maxUses: Int = 0,
    @SerializedName("access_active") val accessActive: Boolean = false,
    @SerializedName("team_active") val teamActive: Boolean = false,
    @SerializedName("access_plan") val accessPlan: String? = null,
    @SerializedName("plan_expires_at") val planExpiresAt: String? = null,
    val error: String? = null
)
