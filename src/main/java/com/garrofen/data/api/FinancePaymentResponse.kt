/*
 * Reply that wraps one finance payment, which is null by default when none is given.
 */
package com.garrofen.data.api

data class FinancePaymentResponse(
    val payment: ApiFinancePayment? = null,
)
