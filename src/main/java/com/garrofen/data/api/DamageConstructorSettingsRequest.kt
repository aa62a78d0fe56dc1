/*
 * Pairs a settings JSON object with a base version, 0 unless given.
 */
package com.garrofen.data.api

import com.google.gson.JsonObject

data class DamageConstructorSettingsRequest(
    val settings: JsonObject,
    val baseVersion: Long = 0L
)
