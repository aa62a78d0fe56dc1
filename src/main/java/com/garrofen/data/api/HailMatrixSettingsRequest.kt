/*
 * Wraps hail matrix settings under a single settings key.
 */
package com.garrofen.data.api

data class HailMatrixSettingsRequest(
    val settings: ApiHailMatrixSettings
)
