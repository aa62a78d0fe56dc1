/*
 * Sends mode and rate as pricingMode and hourlyRateRub in a profile update; a null appCtx makes !!
 * throw.
 */
package com.garrofen.ui.settings

import android.content.Context

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.UpdateProfileRequest

private suspend fun savePaymentModeResult(
    appCtx: Context?,
    mode: String,
    rate: Double,
) = ApiClient.get(appCtx!!).updateProfile(
    UpdateProfileRequest(
        pricingMode = mode,
        hourlyRateRub = rate,
    ),
)
