/*
 * Groups repair requests by their trimmed source. Requests with no source fall under one
 * placeholder key.
 */
package com.garrofen.ui.analytics

import com.garrofen.data.entity.RepairRequest
import kotlin.collections.Grouping

private class SourceGrouping(
    private val groupingSource: Iterable<RepairRequest>
) : Grouping<RepairRequest, String> {
    override fun sourceIterator(): Iterator<RepairRequest> = groupingSource.iterator()
    /**
     * A source of "  web " becomes "web". Empty or whitespace-only sources get the placeholder.
     */
    override fun keyOf(element: RepairRequest): String =
        element.source.trim().ifBlank { "Не указан" }
}
