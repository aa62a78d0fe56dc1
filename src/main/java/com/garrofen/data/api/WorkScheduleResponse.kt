/*
 * Holds a list of schedule days, which defaults to empty when omitted.
 */
package com.garrofen.data.api

data class WorkScheduleResponse(val days: List<ApiWorkScheduleDay> = emptyList())
