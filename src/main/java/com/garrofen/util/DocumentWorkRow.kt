package com.garrofen.util

/** Строка работ в документе: название, сумма и признак заголовка направления. */
data class DocumentWorkRow(
    val name: String,
    val amount: String,
    val directionHeader: Boolean
)
