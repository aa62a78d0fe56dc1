/*
 * Unlike the settings response, state may be null; version defaults to 0.
 */
package com.garrofen.data.api

import com.google.gson.JsonObject

data class DamageConstructorStateResponse(
    val state: JsonObject? = null,
    val version: Long = 0L,
    val updatedAt: String? = null
)
