/*
 * Holds work-schedule settings. With no arguments it gives pattern 1x1, all flags false and 12
 * months.
 */
package com.garrofen.data.repository

data class WorkScheduleUiSettings(
    val pattern: String = "1x1",
    val startDate: String = "",
    val dayNightMode: Boolean = false,
    val invertDayNight: Boolean = false,
    val nightShiftOnly: Boolean = false,
    val monthsCount: Int = 12
)
