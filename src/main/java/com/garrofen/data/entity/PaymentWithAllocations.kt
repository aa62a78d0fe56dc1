/*
 * Pairs one payment record with its list of allocations as a single value.
 */
package com.garrofen.data.entity

data class PaymentWithAllocations(
    val payment: PaymentRecord,
    val allocations: List<PaymentAllocation>
)
