/*
 * Immutable data holder for hours, minutes, labour and total amounts, string-number pairs and
 * completion text.
 */
package com.garrofen.ui.common

import kotlin.Pair

data class HourlyCompletionResult(
    val hours: Double,
    val workMinutes: Int,
    val laborAmount: Double,
    val totalAmount: Double,
    val additionalServices: List<Pair<String, Double>>,
    val completedAt: String
)
