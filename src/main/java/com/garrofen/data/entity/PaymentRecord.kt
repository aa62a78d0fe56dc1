/*
 * Describes one client payment, with a local id, a server id, a sync flag and a deletion flag.
 */
package com.garrofen.data.entity

/**
 * Unless given, both ids start at zero, source is "manual", the record needs sync and is not
 * deleted.
 */
data class PaymentRecord(
    val paymentId: Long = 0L,
    val clientId: Long,
    val amount: Double,
    val paidAt: String,
    val method: String,
    val note: String = "",
    val createdBy: String = "",
    val source: String = "manual",
    val sourceKey: String? = null,
    val createdAt: String,
    val serverId: Long = 0L,
    val needsSync: Boolean = true,
    val isDeleted: Boolean = false
)
