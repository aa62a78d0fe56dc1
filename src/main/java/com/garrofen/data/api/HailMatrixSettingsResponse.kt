/*
 * Settings reply in which settings and updated_at both default to null when absent.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class HailMatrixSettingsResponse(
    val settings: ApiHailMatrixSettings? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)
