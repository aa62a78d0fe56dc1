/*
 * Builds count filters from the range, search and sort, leaving the two trailing arguments null.
 */
package com.garrofen.ui.requests

internal suspend fun baseCountFilters(range: Pair<String, String>, search: String, sort: String): RequestCountFilters =
    RequestCountFilters(
        range,
        search,
        sort,
        null,
        null
    )
