package com.garrofen.data.dao

// Аналитика по оплатам: суммы и количество заявок по статусу оплаты.
data class PaymentAnalytics(
    val receivedPayments: Double = 0.0,    // получено выручки
    val outstandingAmount: Double = 0.0,   // долги клиентов (не оплачено)
    val fullyPaidCount: Int = 0,           // полностью оплачено
    val partiallyPaidCount: Int = 0,       // частично оплачено
    val unpaidCount: Int = 0               // не оплачено
)
