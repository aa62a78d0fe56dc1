/*
 * Lists the distinct work types, as (service code, name) pairs, from work items of the given
 * requests. Blank codes are skipped, a blank name falls back to the code, the first pair for each
 * code wins, and the list sorts by name, ignoring case.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestWorkItem
import java.util.HashSet

internal suspend fun workTypes(
    requests: List<RepairRequest>,
    workItems: List<RequestWorkItem>
): List<Pair<String, String>> {
    val requestIds = requests.mapTo(HashSet()) { it.requestId }
    return workItems.asSequence()
        .filter { it.requestId in requestIds && it.serviceCode.isNotBlank() }
        .map { (it.serviceCode to it.serviceName.ifBlank { it.serviceCode }) }
        .distinctBy { it.first }
        .sortedBy { it.second.lowercase() }
        .toList()
}
