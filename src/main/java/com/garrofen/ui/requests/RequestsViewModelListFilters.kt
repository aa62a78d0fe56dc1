/*
 * Copies the base filters, parsing the status by enum name and turning a null query into empty.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RequestStatus

internal fun RequestsViewModel.listFilters(
    base: RequestListFilters,
    statusText: String?,
    query: String?
): RequestListFilters {
    return base.copy(status = statusText?.let(RequestStatus::valueOf), searchQuery = query.orEmpty())
}
