/*
 * Returns a copy of the given count filters in which only the search query is replaced.
 */
package com.garrofen.ui.requests

internal class CountFiltersCopier {
    suspend operator fun invoke(
        base: RequestCountFilters,
        statusFilter: String,
        searchQuery: String,
    ): RequestCountFilters =
        base.copy(searchQuery = searchQuery)
}
