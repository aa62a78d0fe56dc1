/*
 * Holds one month's home-screen figures produced by HomeMonthStatsCalculator.
 */
package com.garrofen.ui.home

data class HomeMonthStats(
    val clientsCount: Int,
    val requestsCount: Int,
    val planAmount: Double,
    val inProgressCount: Int,
    val doneCount: Int,
    val earnedAmount: Double
)
