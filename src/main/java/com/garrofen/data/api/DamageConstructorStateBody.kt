/*
 * Pairs constructor state JSON with a base version, 0 unless given.
 */
package com.garrofen.data.api

import com.google.gson.JsonObject

data class DamageConstructorStateBody(
    val state: JsonObject,
    val baseVersion: Long = 0L
)
