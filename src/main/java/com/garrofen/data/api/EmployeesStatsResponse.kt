/*
 * Wraps the "employees" JSON array as a list of EmployeeStatApi entries.
 */
package com.garrofen.data.api

data class EmployeesStatsResponse(
    val employees: List<EmployeeStatApi>
)
