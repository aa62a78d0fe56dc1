/*
 * Groups the request list's filters, adding status and payment state beyond the count filters;
 * both codes default to null.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RequestPaymentState
import com.garrofen.data.entity.RequestStatus

internal data class RequestListFilters(
    val status: RequestStatus?,
    val dateRange: Pair<String, String>?,
    val employee: String?,
    val searchQuery: String,
    val paymentState: RequestPaymentState?,
    val serviceTypeCode: String? = null,
    val workTypeCode: String? = null
)
