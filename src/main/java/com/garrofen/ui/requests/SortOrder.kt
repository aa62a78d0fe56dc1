/*
 * Each sort option pairs a Russian label with a direction flag. The ASC and DESC variants of one
 * criterion share the same label, so only isAscending tells them apart. Entries that don't set
 * isAscending default to descending, and emitSpecial reverses the lists for ascending ones outside
 * the draft branch.
 */
package com.garrofen.ui.requests

/** Поддерживаемые варианты сортировки списка заявок. */
enum class SortOrder(val label: String, val isAscending: Boolean = false) {
    BY_CREATED_DESC("По дате создания"),
    BY_CREATED_ASC("По дате создания", isAscending = true),
    BY_SCHEDULED_DESC("По дате начала работ"),
    BY_SCHEDULED_ASC("По дате начала работ", isAscending = true),
    BY_AMOUNT_DESC("По сумме"),
    BY_AMOUNT_ASC("По сумме", isAscending = true),
    BY_PAYMENT_DESC("По оплате"),
    BY_PAYMENT_ASC("По оплате", isAscending = true),
    BY_DEBT_DESC("По задолженности"),
    BY_DEBT_ASC("По задолженности", isAscending = true),
    BY_SERVICE_DESC("По направлению работ"),
    BY_SERVICE_ASC("По направлению работ", isAscending = true),
    BY_WORK_TYPE_DESC("По типу работы"),
    BY_WORK_TYPE_ASC("По типу работы", isAscending = true),
    BY_NUMBER_DESC("По номеру заявки"),
    BY_NUMBER_ASC("По номеру заявки", isAscending = true)
}
