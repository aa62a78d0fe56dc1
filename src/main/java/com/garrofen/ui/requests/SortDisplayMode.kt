package com.garrofen.ui.requests

/** Режим выбора отображаемой информации. */
enum class SortDisplayMode {
    /** Обычная сортировка. */
    SORT,
    /** Выбор сотрудника. */
    EMPLOYEE,
    /** Выбор периода. */
    PERIOD,
    /** Выбор статуса оплаты. */
    PAYMENT
}
