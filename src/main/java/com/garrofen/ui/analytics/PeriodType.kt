/*
 * Lists the selectable analytics periods, each with its Russian label.
 */
package com.garrofen.ui.analytics

enum class PeriodType(val label: String) {
    WEEK("Неделя"), MONTH("Месяц"), QUARTER("Квартал"), YEAR("Год"), CUSTOM("Произвольный")
}
