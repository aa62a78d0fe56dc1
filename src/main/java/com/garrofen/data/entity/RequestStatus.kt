/*
 * Lists the work states of a request, each with a Russian display label, and maps free-form text
 * back to a state.
 */
package com.garrofen.data.entity

enum class RequestStatus(val displayName: String) {
    DRAFT("Черновик"),
    PLANNED("План"),
    IN_PROGRESS("В работе"),
    PAUSED("Пауза"),
    DONE("Готово"),
    CANCELLED("Отмена"),
    /**
     * CLOSED shares the DONE label, so matching by label returns DONE, never CLOSED.
     */
    CLOSED("Готово");

    companion object {
        /**
         * Unknown text falls back to a case-insensitive label match on the untrimmed input and
         * then to PLANNED, so an empty string yields PLANNED.
         */
        fun fromDisplayName(name: String): RequestStatus {
            val normalized = name.trim().lowercase()
            return when (normalized) {
                "черновик", "draft", "d" -> DRAFT
                "в работе" -> IN_PROGRESS
                "пауза", "приостановлено", "приостановлена", "на паузе" -> PAUSED
                "готово", "готов" -> DONE
                "завершен", "закрыто", "закрыта", "завершён" -> DONE
                "отменен", "отменено", "отменён" -> CANCELLED
                "запланирован", "запланировано", "запланирована" -> PLANNED
                else -> RequestStatus.entries.firstOrNull { it.displayName.equals(name, ignoreCase = true) } ?: PLANNED
            }
        }
    }
}
