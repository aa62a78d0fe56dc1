/*
 * Settings JSON with its version; defaults are an empty object and 0.
 */
package com.garrofen.data.api

import com.google.gson.JsonObject

data class DamageConstructorSettingsResponse(
    val settings: JsonObject = JsonObject(),
    val version: Long = 0L,
    val updatedAt: String? = null
)
