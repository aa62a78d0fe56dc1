/*
 * Collects the distinct work directions, as (normalized code, display name) pairs, used by a set
 * of repair requests. They come from each request's own service type and from the work items that
 * belong to those requests, with names resolved through WorkshopProfilePrefs.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.util.WorkshopProfilePrefs
import java.util.HashSet

internal suspend fun serviceDirections(
    requests: List<RepairRequest>,
    workItems: List<RequestWorkItem>
): List<Pair<String, String>> {
    val requestIds = requests.mapTo(HashSet()) { it.requestId }
    val fromRequests = requests.mapNotNull { request ->
        request.serviceTypeCode
            .takeIf { it.isNotBlank() && it != "mixed" }
            ?.let { code ->
                val normalized = WorkshopProfilePrefs.normalizeDirectionCode(code)
                normalized to WorkshopProfilePrefs.directionDisplayName(
                    normalized,
                    request.serviceTypeName.ifBlank { normalized }
                )
            }
    }

    val fromItems = workItems.asSequence()
        .filter { it.requestId in requestIds && it.directionCode.isNotBlank() }
        .map { item ->
            val code = WorkshopProfilePrefs.normalizeDirectionCode(item.directionCode)
            code to WorkshopProfilePrefs.directionDisplayName(
                code,
                item.directionName.ifBlank { code }
            )
        }
        .toList()

    // distinctBy keeps the first pair for each code, so a request's name wins over a work item's
    // name; the list is then sorted by name, ignoring case.
    return (fromRequests + fromItems)
        .distinctBy { it.first }
        .sortedBy { it.second.lowercase() }
}
