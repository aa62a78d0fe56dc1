/*
 * Pairs a request id with the amount paid on that request.
 */
package com.garrofen.data.entity

data class RequestPaymentTotal(
    val requestId: Long,
    val paidAmount: Double,
)
