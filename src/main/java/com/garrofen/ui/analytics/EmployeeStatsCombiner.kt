/*
 * Returns the period range paired with the selected employee, exactly as passed in, so both values
 * travel downstream as a single value.
 */
package com.garrofen.ui.analytics

// ===== Combiner for employeeStats =====

/** Combiner for employeeStats */
internal class EmployeeStatsCombiner : suspend (Pair<String, String>, String?) -> Pair<Pair<String, String>, String?> {
    override suspend fun invoke(periodRange: Pair<String, String>, selectedEmployee: String?): Pair<Pair<String, String>, String?> {
        return periodRange to selectedEmployee
    }
}
