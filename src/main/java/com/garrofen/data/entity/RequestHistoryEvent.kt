package com.garrofen.data.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "request_history_event",
    indices = [Index("requestId"), Index("timestamp")]
)
/**
 * eventId defaults to 0 so Room assigns the key on insert; timestamp is a String, so any ordering
 * by it is text order.
 */
data class RequestHistoryEvent(
    @PrimaryKey(autoGenerate = true) val eventId: Long = 0,
    val requestId: Long,
    val eventType: String,
    val description: String,
    val timestamp: String
) {
    /**
     * These are plain strings; eventType itself accepts any text.
     */
    companion object {
        const val TYPE_CREATED = "CREATED"
        const val TYPE_EDITED = "EDITED"
        const val TYPE_DATE_CHANGED = "DATE_CHANGED"
        const val TYPE_STATUS_CHANGED = "STATUS_CHANGED"
        const val TYPE_COST_SET = "COST_SET"
        const val TYPE_MATRIX_ADDED = "MATRIX_ADDED"
        const val TYPE_POSTPONED = "POSTPONED"
        const val TYPE_AUTO_STARTED = "AUTO_STARTED"
        const val TYPE_PHOTO_ADDED = "PHOTO_ADDED"
        const val TYPE_PHOTO_DELETED = "PHOTO_DELETED"
    }
}
