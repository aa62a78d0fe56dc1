/*
 * Immutable record of one date's planning load: working-day flag, capacity, booked and free
 * minutes, request count.
 */
package com.garrofen.data.repository

data class PlanningDayLoad(
    val date: String,
    val isWorkingDay: Boolean,
    val capacityMinutes: Int,
    val bookedMinutes: Int,
    val freeMinutes: Int,
    val requestCount: Int
)
