package com.garrofen.ui.requests

/** Фильтры для подсчёта заявок по статусам: те же, что у списка, но без статуса и оплаты. */
internal data class RequestCountFilters(
    val dateRange: Pair<String, String>?,
    val employee: String?,
    val searchQuery: String,
    val serviceTypeCode: String? = null,
    val workTypeCode: String? = null
)
