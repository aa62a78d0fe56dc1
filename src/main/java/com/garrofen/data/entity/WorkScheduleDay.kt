/*
 * Room entity holding one schedule day per date, with a day-type label, a note, and sync and
 * deletion flags.
 */
package com.garrofen.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "client_work_schedule_days")
data class WorkScheduleDay(
    @PrimaryKey
    val date: String,
    val dayType: String,
    val note: String = "",
    val needsSync: Boolean = false,
    val isDeleted: Boolean = false
) {
    /**
     * These are the intended dayType values, but the column is a plain String and accepts any
     * text.
     */
    companion object {
        const val DAY_WORK_DEFAULT = "work_default"
        const val DAY_WORK = "work"
        const val DAY_WORK_NIGHT = "night"
        const val DAY_OFF = "off"
        const val DAY_CUSTOM = "custom"
    }
}
