/*
 * Three calendar filter modes, each carrying a Russian display label.
 */
package com.garrofen.ui.analytics

enum class CalendarFilter(val label: String) {
    LOAD("Загрузка"),
    REVENUE("Выручка"),
    CLIENTS("Клиенты")
}
