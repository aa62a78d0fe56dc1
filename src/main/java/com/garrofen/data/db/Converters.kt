/*
 * Room stores RequestStatus as its enum name and maps stored text back. Reading accepts English
 * and Russian synonyms. Text is trimmed and uppercased first, so " done " becomes DONE.
 * Unrecognised text falls back to PLANNED instead of failing the read.
 */
package com.garrofen.data.db

import androidx.room.TypeConverter
import com.garrofen.data.entity.RequestStatus

class Converters {

    @TypeConverter
    fun fromRequestStatus(status: RequestStatus): String = status.name

    @TypeConverter
    fun toRequestStatus(value: String): RequestStatus {
        // Kotlin's uppercase() ignores locale, so Cyrillic text such as "В работе" becomes "В
        // РАБОТЕ" and matches.
        val normalized = value.trim().uppercase()
        return when (normalized) {
            "PLANNED", "NEW", "SCHEDULED", "ЗАПЛАНИРОВАНО" -> RequestStatus.PLANNED
            "IN_PROGRESS", "WORKING", "INPROGRESS", "В_РАБОТЕ", "В РАБОТЕ", "WORK" -> RequestStatus.IN_PROGRESS
            "PAUSED", "PAUSE", "SUSPENDED", "НА ПАУЗЕ", "ПАУЗА", "ПРИОСТАНОВЛЕНА", "ПРИОСТАНОВЛЕНО" -> RequestStatus.PAUSED
            "DONE", "FINISHED", "READY", "COMPLETED", "ГОТОВО", "ЗАВЕРШЕНО", "ЗАКРЫТО" -> RequestStatus.DONE
            "DRAFT", "ЧЕРНОВИК" -> RequestStatus.DRAFT
            "CLOSED" -> RequestStatus.CLOSED
            "CANCELLED", "CANCELED", "CANCEL", "ОТМЕНЕНО", "ОТМЕНЁН" -> RequestStatus.CANCELLED
            else -> {
                // Catches any other enum name. Anything else, such as an empty string, makes
                // valueOf throw, and the catch returns PLANNED.
                try {
                    RequestStatus.valueOf(normalized)
                } catch (_: Throwable) {
                    RequestStatus.PLANNED
                }
            }
        }
    }
}
