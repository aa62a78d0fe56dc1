/*
 * String codes for document status, with title giving a Russian display label for each.
 */
package com.garrofen.data.entity

object ClientDocumentStatuses {
    const val DRAFT = "DRAFT"
    const val GENERATED = "GENERATED"
    const val SIGNED = "SIGNED"
    const val CANCELLED = "CANCELLED"

    /**
     * Unknown values are returned unchanged, so a stored status outside the four constants still
     * shows as its raw text.
     */
    fun title(status: String): String = when (status) {
        DRAFT -> "Черновик"
        GENERATED -> "Сформирован"
        SIGNED -> "Подписан"
        CANCELLED -> "Аннулирован"
        else -> status
    }
}
