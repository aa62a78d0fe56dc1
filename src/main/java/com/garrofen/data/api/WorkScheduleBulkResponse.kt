/*
 * Bulk schedule result; success defaults to false and count to zero.
 */
package com.garrofen.data.api

data class WorkScheduleBulkResponse(
    val success: Boolean = false,
    val count: Int = 0
)
