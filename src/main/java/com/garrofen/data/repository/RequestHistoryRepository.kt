/*
 * Keeps a readable history of repair-request changes as stored events and streams that history
 * back out. Each public log method builds a Russian description from its arguments. It then passes
 * the text and a fixed event-type string to the private insert, which stamps the current local
 * time and stores the event through the DAO. Some methods write nothing when no value changed, so
 * callers can invoke them after every edit. Shared helpers format money, hours and ISO dates
 * before they go into the text.
 */
package com.garrofen.data.repository

import com.garrofen.data.dao.RequestHistoryDao
import com.garrofen.data.entity.RequestHistoryEvent
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow

class RequestHistoryRepository(private val dao: RequestHistoryDao) {

    /**
     * Every stored event gets a local wall-clock timestamp to the second, with no zone or offset.
     */
    private val tsFmt   = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
    private val dateFmt = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    fun getHistory(requestId: Long): Flow<List<RequestHistoryEvent>> =
        dao.getHistoryForRequest(requestId)

    // ── Событийные методы ────────────────────────────────────────────────────

    suspend fun logCreated(requestId: Long, carMake: String, date: String, timeSlot: String) =
        insert(requestId, "CREATED",
            "Заявка создана: $carMake, ${fmtDate(date)} в $timeSlot")

    suspend fun logStatusChange(requestId: Long, from: String, to: String) =
        insert(requestId, "STATUS_CHANGED", "Статус изменён: $from → $to")

    suspend fun logAutoStarted(requestId: Long) =
        insert(requestId, "AUTO_STARTED",
            "Заявка автоматически переведена в статус «В работе»")

    /**
     * Логирует изменённые поля заявки.
     * changedFields: название поля → пара (старое значение, новое значение)
     * Если набор пуст — запись не создаётся.
     */
    suspend fun logEdited(requestId: Long, changedFields: Map<String, Pair<String, String>>) {
        if (changedFields.isEmpty()) return
        // Each change becomes its own indented line. For example, mapping "price" to ("100",
        // "200") adds the line "  price: 100 → 200".
        val desc = "Заявка отредактирована:\n" + changedFields.entries.joinToString("\n") { (field, vals) ->
            "  $field: ${vals.first} → ${vals.second}"
        }
        insert(requestId, "EDITED", desc)
    }

    suspend fun logAssigneeChange(requestId: Long, oldAssignee: String, newAssignee: String) {
        // Assignee changes are logged under the EDITED type, and identical names write nothing.
        if (oldAssignee == newAssignee) return
        insert(requestId, "EDITED",
            "Исполнитель изменён: $oldAssignee → $newAssignee")
    }

    suspend fun logDateChange(requestId: Long, oldDate: String, newDate: String,
                              oldTime: String, newTime: String) {
        // Date and time are compared separately, so only the parts that differ appear, joined by a
        // comma. If neither differs, nothing is written.
        val parts = buildList {
            if (oldDate != newDate)  add("Дата: ${fmtDate(oldDate)} → ${fmtDate(newDate)}")
            if (oldTime != newTime)  add("Время: $oldTime → $newTime")
        }
        if (parts.isEmpty()) return
        insert(requestId, "DATE_CHANGED", parts.joinToString(", "))
    }

    suspend fun logPostponed(requestId: Long, oldDate: String, newDate: String) =
        insert(requestId, "POSTPONED",
            "Перенесено из уведомления: ${fmtDate(oldDate)} → ${fmtDate(newDate)}")

    suspend fun logCostSet(requestId: Long, estimated: Double, actual: Double) {
        val diff = actual - estimated
        // Zero or a positive difference gets an explicit plus sign. Estimated 1000 and actual 1200
        // give "+200 ₽", while actual 900 gives "-100 ₽", whose minus sign comes from fmt.
        val diffStr = fmt(diff).let { if (diff >= 0) "+$it" else it }
        insert(requestId, "COST_SET",
            "Фактическая стоимость: ${fmt(actual)} (заявленная ${fmt(estimated)}, разница $diffStr)")
    }

    suspend fun logHourlyCompletion(requestId: Long, hours: Double, total: Double,
                                    additionalServices: List<Pair<String, Double>>) {
        val svcStr = if (additionalServices.isEmpty()) "Дополнительные услуги: нет"
        else additionalServices.joinToString(prefix = "Дополнительные услуги: ", separator = "; ") {
            "${it.first} — ${fmt(it.second)}"
        }
        // This reuses the COST_SET type from logCostSet, so both kinds of cost record share one
        // event type.
        insert(requestId, "COST_SET",
            "Почасовая заявка завершена: ${fmtHours(hours)}, итог ${fmt(total)}. $svcStr")
    }

    suspend fun logPhotoAdded(requestId: Long, count: Int = 1) =
        insert(requestId, "PHOTO_ADDED",
            if (count == 1) "Добавлено фото" else "Добавлено фото: $count шт.")

    suspend fun logPhotoDeleted(requestId: Long) =
        insert(requestId, "PHOTO_DELETED", "Удалено фото")

    suspend fun logMatrixAdded(requestId: Long, total: Int, itemCount: Int) =
        insert(requestId, "MATRIX_ADDED",
            "Добавлен расчёт из PDR-матрицы: ${fmt(total.toDouble())} ($itemCount позиций)")

    // ── Внутренний insert ────────────────────────────────────────────────────

    private suspend fun insert(requestId: Long, type: String, description: String): Long =
        dao.insertEvent(
            RequestHistoryEvent(
                requestId = requestId,
                eventType = type,
                description = description,
                timestamp = now()
            )
        )

    private fun now() = LocalDateTime.now().format(tsFmt)

    private fun fmtDate(iso: String): String {
        return try {
            // Splits on dashes and reorders the parts into day.month.year. A string with fewer
            // than three parts throws on indexing and is returned unchanged.
            val parts = iso.split("-")
            "${parts[2]}.${parts[1]}.${parts[0]}"
        } catch (_: Throwable) { iso }
    }


    /**
     * Whole amounts drop their decimals, so 1500.0 gives "1500 ₽". Other amounts are formatted
     * with two decimals in the default locale.
     */
    private fun fmt(v: Double) = if (v == Math.floor(v)) "${v.toLong()} ₽"
    else String.format("%.2f ₽", v)

    private fun fmtHours(v: Double) = if (v == Math.floor(v)) "${v.toLong()} ч" else "${String.format("%.2f", v)} ч"
}
