package com.garrofen.ui.requests

import com.garrofen.data.entity.RequestPaymentState
import com.garrofen.data.entity.RequestStatus

/**
 * All list filters. The count filters leave out status and paymentState.
 */
private data class RequestListFilters(
    val status: RequestStatus?,
    val dateRange: Pair<String, String>?,
    val employee: String?,
    val searchQuery: String,
    val paymentState: RequestPaymentState?,
    val serviceTypeCode: String?,
    val workTypeCode: String?
)
