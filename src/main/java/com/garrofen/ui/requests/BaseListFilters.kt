/*
 * Builds list filters from status, range, search, sort and payment state, passing null for the two
 * trailing constructor arguments.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RequestPaymentState
import com.garrofen.data.entity.RequestStatus

internal suspend fun baseListFilters(
    status: RequestStatus,
    range: Pair<String, String>,
    search: String,
    sort: String,
    paymentState: RequestPaymentState
): RequestListFilters = RequestListFilters(
    status,
    range,
    search,
    sort,
    paymentState,
    null,
    null
)
