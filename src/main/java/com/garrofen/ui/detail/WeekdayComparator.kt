/*
 * Sorts workload day schedules in ascending order of their weekday field.
 */
package com.garrofen.ui.detail

import com.garrofen.data.repository.WorkloadDaySchedule

internal class WeekdayComparator : Comparator<WorkloadDaySchedule> {
    override fun compare(a: WorkloadDaySchedule, b: WorkloadDaySchedule): Int {
        return compareValues(a.weekday, b.weekday)
    }
}
