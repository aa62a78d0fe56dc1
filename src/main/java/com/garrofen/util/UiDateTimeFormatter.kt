/*
 * Formats date and time strings for display as day.month.year, with hours and minutes when a time
 * is present. It tries to read the input as a date-time first, then as a plain ISO date. If
 * neither works, the input comes back unchanged. Instants and offset timestamps are moved into the
 * device's default zone before formatting.
 */
package com.garrofen.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object UiDateTimeFormatter {
    private val localDateTimeLong = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
    private val localDateTimeShort = DateTimeFormatter.ofPattern("dd.MM.yy HH:mm")
    private val localDateShort = DateTimeFormatter.ofPattern("dd.MM.yy")
    private val localDateLong = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    fun formatCompact(value: String): String {
        if (value.isBlank()) return value
        // The date-time attempt must come first so a full timestamp keeps its time. "2024-03-05"
        // has no 'T', so every date-time parse fails and it becomes "05.03.24".
        parseToLocalDateTime(value)?.let { return it.format(localDateTimeShort) }
        parseToLocalDate(value)?.let { return it.format(localDateShort) }
        return value
    }

    fun formatFull(value: String): String {
        if (value.isBlank()) return value
        parseToLocalDateTime(value)?.let { return it.format(localDateTimeLong) }
        parseToLocalDate(value)?.let { return it.format(localDateLong) }
        return value
    }

    private fun parseToLocalDateTime(value: String): LocalDateTime? {
        val raw = value.trim()
        runCatching {
            return Instant.parse(raw).atZone(ZoneId.systemDefault()).toLocalDateTime()
        }
        runCatching {
            return OffsetDateTime.parse(raw).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
        }
        runCatching {
            return LocalDateTime.parse(raw, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        }
        // Last resort: strip a trailing "Z" and any "+hh:mm" offset, then read it as local time
        if (raw.contains("T")) {
            // The offset is dropped rather than applied, so the clock time stays as written. For
            // example, "2024-03-05T10:15+0300" fails the offset parser and is read as 10:15.
            val normalized = raw.removeSuffix("Z").substringBefore('+')
            runCatching { return LocalDateTime.parse(normalized, DateTimeFormatter.ISO_LOCAL_DATE_TIME) }
        }
        return null
    }

    private fun parseToLocalDate(value: String): LocalDate? {
        // Anything after 'T' is cut off, so a string whose time part is unreadable still yields
        // its date. For example, "2024-03-05T99:00" shows as "05.03.24".
        val raw = value.trim().substringBefore('T')
        return runCatching { LocalDate.parse(raw, DateTimeFormatter.ISO_LOCAL_DATE) }.getOrNull()
    }
}
