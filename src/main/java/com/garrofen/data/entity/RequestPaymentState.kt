/*
 * Three payment states of a request, each with a Russian display label.
 */
package com.garrofen.data.entity

enum class RequestPaymentState(val displayName: String) {
    UNPAID("Ожидает оплаты"),
    PARTIAL("Оплачено частично"),
    PAID("Оплачено полностью")
}
