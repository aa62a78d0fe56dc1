/*
 * Records how much of one payment is assigned to one request.
 */
package com.garrofen.data.entity

data class PaymentAllocation(
    val paymentId: Long,
    val requestId: Long,
    val amount: Double
)
