package com.garrofen.ui.requests

/** Фильтры для подсчёта заявок по статусам: те же, что у списка, но без статуса и оплаты. */
private data class RequestCountFilters(
    val dateRange: Pair<String, String>?,
    val employee: String?,
    val searchQuery: String,
    val serviceTypeCode: String?,
    val workTypeCode: String?
)
