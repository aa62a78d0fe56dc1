package com.garrofen.data.entity

/**
 * Usta'nin gider kaydi.
 */
data class Expense(
    val expenseId: Long = 0,
    /** Sunucudaki kayit Id'si */
    val serverId: Long = 0,
    val date: String,
    val amount: Double,
    val category: String = "",
    val note: String = "",
    val createdAt: String = "",
    val createdByName: String = "",
    val createdByPhone: String = "",
    /** true = sunucuya henuz gonderilmedi */
    val needsSync: Boolean = false,
    /** true = silinmis kayit */
    val isDeleted: Boolean = false
)
