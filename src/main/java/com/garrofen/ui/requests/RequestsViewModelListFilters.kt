package com.garrofen.ui.requests

internal fun RequestsViewModel.listFilters(
    base: RequestListFilters,
    statusText: String?,
    query: String?
): RequestListFilters {
    // Status and query replace the base values outright, so passing null clears them.
    return base.copy(status = statusText, query = query)
}
