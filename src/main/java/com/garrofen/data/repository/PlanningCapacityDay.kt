/*
 * Holds a date string paired with a count of minutes.
 */
package com.garrofen.data.repository

data class PlanningCapacityDay(
    val date: String,
    val minutes: Int,
)
