/*
 * Holds one vehicle row tied to a client through clientId, the only field with no default. The
 * catalog link and year may be null, and the primary, manual, sync and deleted flags all start
 * false.
 */
package com.garrofen.data.entity

data class ClientVehicle(
    val vehicleId: Long = 0L,
    val clientId: Long,
    val serverId: Long = 0L,
    val catalogEntryId: Long? = null,
    val makeName: String = "",
    val modelName: String = "",
    val vehicleYear: Int? = null,
    val bodyType: String = "",
    val displayName: String = "",
    val registrationPlate: String = "",
    val vin: String = "",
    val color: String = "",
    val isPrimary: Boolean = false,
    val isManual: Boolean = false,
    val needsSync: Boolean = false,
    val isDeleted: Boolean = false,
    val createdAt: String = "",
    val updatedAt: String = ""
)
