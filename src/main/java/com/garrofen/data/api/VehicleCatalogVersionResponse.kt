/*
 * Holds version metadata for the vehicle catalog.
 */
package com.garrofen.data.api

/**
 * Only version has no default; the other fields default to an empty string or zero.
 */
data class VehicleCatalogVersionResponse(
    val version: String,
    val publishedAt: String = "",
    val entryCount: Int = 0,
    val checksumSha256: String = "",
    val etag: String = "",
    val sizeBytes: Long = 0
)
