/*
 * Wraps a list of schedule days to send in one bulk request.
 */
package com.garrofen.data.api

data class WorkScheduleBulkRequest(val days: List<WorkScheduleDayInput>)
