/*
 * Row shape filled by getRevenueByDay: totals for one DONE-job day.
 */
package com.garrofen.data.dao

data class DayRevenue(val scheduledDate: String, val dayRevenue: Double, val dayCount: Int)
