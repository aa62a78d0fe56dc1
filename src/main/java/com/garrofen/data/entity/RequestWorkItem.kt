/*
 * Holds one work line of a repair request, with local and server ids defaulting to 0, elements
 * kept as JSON array strings, and totalPrice stored as given rather than derived from quantity and
 * unitPrice.
 */
package com.garrofen.data.entity

data class RequestWorkItem(
    val localWorkItemId: Long = 0,
    val requestId: Long,
    val clientUid: String,
    val serverWorkItemId: Long = 0,
    val serviceCode: String = "",
    val serviceName: String = "",
    val directionCode: String = "",
    val directionName: String = "",
    val scope: String = "single",
    val elementIdsJson: String = "[]",
    val elementNamesJson: String = "[]",
    val description: String = "",
    val quantity: Double = 1.0,
    val unit: String = "шт.",
    val unitPrice: Double = 0.0,
    val totalPrice: Double = 0.0,
    val position: Int = 0,
    val source: String = "manual",
)
