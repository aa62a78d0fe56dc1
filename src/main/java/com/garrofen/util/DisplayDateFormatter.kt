/*
 * Turns stored date and time strings into display text in the phone's zone. Both public functions
 * trim the input, return the fallback for blank input, then try the parsers in a fixed order:
 * instant, offset date-time, local date-time, plain date. The first parser that succeeds decides
 * the output. Each parser turns a failure into null, and input that no parser accepts is returned
 * as it is.
 */
package com.garrofen.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Единое отображение дат/времени: дата и время в локальной зоне телефона. */
object DisplayDateFormatter {
    private val ru = Locale("ru")
    /**
     * Short year with minutes, used for full timestamps; dateFmt gives the date alone with a
     * four-digit year.
     */
    private val dateTimeFmt = DateTimeFormatter.ofPattern("dd.MM.yy HH:mm", ru)
    private val dateFmt = DateTimeFormatter.ofPattern("dd.MM.yyyy", ru)
    /**
     * Space-separated form "yyyy-MM-dd HH:mm:ss", which the ISO parsers reject.
     */
    private val dbDateTimeFmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", ru)

    fun dateTime(value: String?, fallback: String = "—"): String {
        val raw = value?.trim().orEmpty()
        if (raw.isBlank()) return fallback
        // Values carrying a zone or offset are shifted into the device zone before formatting.
        parseInstant(raw)?.let { return it.atZone(ZoneId.systemDefault()).format(dateTimeFmt) }
        parseOffset(raw)?.let { return it.atZoneSameInstant(ZoneId.systemDefault()).format(dateTimeFmt) }
        // A local date-time has no zone, so it is formatted unchanged rather than shifted.
        parseLocalDateTime(raw)?.let { return it.format(dateTimeFmt) }
        // A date-only value is shown without a time part.
        parseLocalDate(raw)?.let { return it.format(dateFmt) }
        return raw
    }

    fun date(value: String?, fallback: String = "—"): String {
        val raw = value?.trim().orEmpty()
        if (raw.isBlank()) return fallback
        parseInstant(raw)?.let { return it.atZone(ZoneId.systemDefault()).toLocalDate().format(dateFmt) }
        parseOffset(raw)?.let { return it.atZoneSameInstant(ZoneId.systemDefault()).toLocalDate().format(dateFmt) }
        parseLocalDateTime(raw)?.let { return it.toLocalDate().format(dateFmt) }
        parseLocalDate(raw)?.let { return it.format(dateFmt) }
        return raw
    }

    private fun parseInstant(raw: String): Instant? = runCatching { Instant.parse(raw) }.getOrNull()

    private fun parseOffset(raw: String): OffsetDateTime? = runCatching { OffsetDateTime.parse(raw) }.getOrNull()

    private fun parseLocalDateTime(raw: String): LocalDateTime? {
        // runCatching is inline, so this return exits the function on success; a parse exception
        // falls through to the next attempt.
        runCatching { return LocalDateTime.parse(raw, DateTimeFormatter.ISO_LOCAL_DATE_TIME) }
        runCatching { return LocalDateTime.parse(raw, dbDateTimeFmt) }
        return null
    }

    private fun parseLocalDate(raw: String): LocalDate? {
        // take(10) keeps a "yyyy-MM-dd" prefix, so longer strings the other parsers rejected still
        // yield a date.
        runCatching { return LocalDate.parse(raw.take(10)) }
        return null
    }
}
