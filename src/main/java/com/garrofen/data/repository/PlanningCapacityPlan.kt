/*
 * Holds a requested number of minutes split into per-day allocations, and derives whether the
 * selected day alone covers the request.
 */
package com.garrofen.data.repository

data class PlanningCapacityPlan(
    val selectedDate: String,
    val assignedTo: String,
    val requestedMinutes: Int,
    val availableSelectedDayMinutes: Int,
    val selectedDayPlannedMinutes: Int,
    val allocations: List<PlanningCapacityDay>,
    val fullyAllocated: Boolean,
) {
    val fitsSelectedDay: Boolean
        get() = fullyAllocated && selectedDayPlannedMinutes >= requestedMinutes
    /**
     * Example: 120 requested and 90 planned on the selected day gives 30, and a negative
     * difference is clamped to 0.
     */
    val overflowMinutes: Int
        get() = (requestedMinutes - selectedDayPlannedMinutes).coerceAtLeast(0)
}
