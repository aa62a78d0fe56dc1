/*
 * Defines one row of the Room table "repair_requests" as an immutable data class, so each change
 * is saved by copying the object and writing the copy back. The row holds a client's vehicle,
 * damage, schedule, pricing, timer, numbering, assignment and sync fields. Dates and times are
 * kept as strings.
 */
package com.garrofen.data.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * In SQLite a composite index also serves filters on its leftmost column alone. So ["status",
 * "scheduledDate"] helps queries by status alone, and queries by status plus date. A query
 * filtered only on scheduledDate cannot use it, and relies on the separate scheduledDate index.
 */
@Entity(
    tableName = "repair_requests",
    indices = [
        Index(value = ["clientId"]),
        Index(value = ["status"]),
        Index(value = ["status", "clientId"]),
        Index(value = ["status", "scheduledDate"]),
        Index(value = ["scheduledDate"]),
        Index(value = ["scheduledTimeSlot", "scheduledDate"]),
        Index(value = ["scheduledStartAt"]),
        Index(value = ["scheduledEndAt"])
    ]
)
/**
 * Only clientId, carMake, damageDescription, scheduledDate and scheduledTimeSlot lack defaults, so
 * new requests must supply those five. Leaving requestId at 0 lets Room treat it as unset on
 * insert, so SQLite assigns the next key.
 */
data class RepairRequest(
    @PrimaryKey(autoGenerate = true)
    val requestId: Long = 0,
    val clientId: Long,
    val carMake: String,
    val clientVehicleId: Long? = null,
    val vehicleCatalogEntryId: Long? = null,
    val vehicleMake: String = "",
    val vehicleModel: String = "",
    val vehicleYear: Int? = null,
    val vehicleBodyType: String = "",
    val vehicleDisplayName: String = "",
    val damageDescription: String,
    val scheduledDate: String,
    val scheduledTimeSlot: String,
    val scheduledStartAt: String? = null,
    val scheduledEndAt: String? = null,
    val plannedDurationMinutes: Int = 0,
    val status: RequestStatus = RequestStatus.PLANNED,
    // ---- Costs and prepayment ----
    val estimatedCost: Double = 0.0,
    val actualCost: Double? = null,
    val prepaymentAmount: Double = 0.0,
    val prepaymentDate: String? = null,
    val prepaymentMethod: String = "",
    val prepaymentNote: String = "",
    val hailMatrixAppliedTotal: Double = 0.0,
    // ---- Pricing mode ----
    val pricingMode: String = "fixed",
    val hourlyRateRub: Double = 0.0,
    // ---- Hourly timer fields ----
    val workStartedAt: String? = null,
    val workCompletedAt: String? = null,
    val workDurationMinutes: Int = 0,                      // actual worked minutes
    val hourlyAmount: Double = 0.0,
    // ---- Metadata ----
    val createdAt: String = "",
    val completedAt: String? = null,
    val source: String = "",
    // ---- Service types ----
    val serviceTypeCode: String = "",
    val serviceTypeName: String = "",
    val estimateMethod: String = "manual",
    val workItemsVersion: Long = 0L,
    // ---- Zones ----
    val selectedZoneIds: String = "",
    val bodyType: String = "SEDAN",
    // ---- Numbering and drafts ----
    val requestNumber: Int = 0,
    val draftNumber: Int = 0,
    val draftConvertedAt: String? = null,
    // ---- Assignment ----
    val assignedTo: String = "",
    val assignedToName: String = "",
    // ---- Sync ----
    val serverId: Long = 0,
    val needsSync: Boolean = false,
    val isDeleted: Boolean = false
)
