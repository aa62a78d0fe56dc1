/*
 * Reads a success flag and a count, defaulting to false and zero.
 */
package com.garrofen.data.api

data class MatrixItemsBulkResponse(val success: Boolean = false, val count: Int = 0)
