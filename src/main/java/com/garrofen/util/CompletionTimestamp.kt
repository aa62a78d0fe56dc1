package com.garrofen.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Момент завершения: локальная дата и время, передаются на сервер в ISO instant (UTC).
 */
object CompletionTimestamp {

    /**
     * Собирает момент завершения из локальной даты и времени (по умолчанию — текущего).
     */
    fun fromLocal(
        date: LocalDate,
        time: LocalTime = LocalTime.now(),
        zoneId: ZoneId = ZoneId.systemDefault()
    ): String = date.atTime(time).atZone(zoneId).toInstant().toString()

    /**
     * Нормализует строку (в т.ч. локальную без `Z`) к ISO instant; нераспознанную возвращает как есть.
     */
    fun normalizeForServer(raw: String?, zoneId: ZoneId = ZoneId.systemDefault()): String? {
        // Null or blank input yields null.
        val t = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null

        // Each successful parse returns from the function immediately. The order is: a UTC
        // instant, then an explicit offset converted to UTC, then a local time in zoneId.
        runCatching { return Instant.parse(t).toString() }
        runCatching { return OffsetDateTime.parse(t).toInstant().toString() }

        return runCatching {
            LocalDateTime
                .parse(t, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .atZone(zoneId)
                .toInstant()
                .toString()
        }.getOrNull() ?: t
    }
}
