/*
 * Describes one named, priced extra service tied to a request by its id.
 */
package com.garrofen.data.entity

/**
 * Price, position and both ids default to zero.
 */
data class RequestAdditionalService(
    val serviceId: Long = 0L,
    val requestId: Long,
    val serverServiceId: Long = 0L,
    val name: String,
    val price: Double = 0.0,
    val position: Int = 0
)
