/*
 * Document type codes, each with a display title and a short prefix for document numbers.
 */
package com.garrofen.data.entity

object ClientDocumentTypes {
    const val WORK_ORDER = "WORK_ORDER"
    const val ACT = "ACT"
    const val INVOICE = "INVOICE"

    /**
     * Unlike ClientDocumentStatuses.title, an unknown type gets a generic label rather than its
     * raw code, and prefix likewise falls back to a generic value.
     */
    fun title(type: String): String = when (type) {
        WORK_ORDER -> "Заказ-наряд"
        ACT -> "Акт выполненных работ"
        INVOICE -> "Счёт на оплату"
        else -> "Документ"
    }

    fun prefix(type: String): String = when (type) {
        WORK_ORDER -> "ЗН"
        ACT -> "АКТ"
        INVOICE -> "СЧ"
        else -> "ДОК"
    }
}
