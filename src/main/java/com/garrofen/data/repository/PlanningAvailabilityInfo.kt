package com.garrofen.data.repository

/**
 * Minute counts for one date; no relation between these fields is enforced here.
 */
data class PlanningAvailabilityInfo(
    val date: String,
    val isWorkingDay: Boolean,
    val capacityMinutes: Int,
    val bookedMinutes: Int,
    val freeDayMinutes: Int,
    val availableFromStartMinutes: Int,
    val requestCount: Int,
)

/** The planning screens' line on the day's load; empty without data. */
fun PlanningAvailabilityInfo?.displayText(): String = when {
    this == null -> ""
    !isWorkingDay -> "Нерабочий день"
    else -> "Занято $bookedMinutes из $capacityMinutes мин, заявок: $requestCount"
}
