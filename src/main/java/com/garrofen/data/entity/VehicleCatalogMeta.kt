/*
 * Room entity describing the vehicle catalog: its version, publish time, entry count and checksum.
 */
package com.garrofen.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "vehicle_catalog_meta")
data class VehicleCatalogMeta(
    @PrimaryKey
    val key: String = "current",
    val version: String,
    val publishedAt: String,
    val entryCount: Int,
    val checksumSha256: String = "",
    val updatedAt: String = ""
)
