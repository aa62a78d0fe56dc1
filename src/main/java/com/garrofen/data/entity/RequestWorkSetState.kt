/*
 * Immutable record keyed by requestId; serverVersion defaults to 0 and needsSync to false.
 */
package com.garrofen.data.entity

data class RequestWorkSetState(
    val requestId: Long,
    val serverVersion: Long = 0,
    val needsSync: Boolean = false
)
