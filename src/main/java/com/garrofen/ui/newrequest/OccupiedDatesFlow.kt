/*
 * Turns each pair of active requests and excludeRfNo into the planning repository's occupied-date
 * set, with the view model's editRequestId passed alongside.
 */
package com.garrofen.ui.newrequest

import com.garrofen.data.entity.RepairRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OccupiedDatesFlow(
    private val upstream: Flow<Pair<List<RepairRequest>, String>>,
    private val model: NewRequestViewModel
) : Flow<Set<String>> {

    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // Each upstream pair produces exactly one downstream emission.
        upstream.collect { (active, excludeRfNo) ->
            collector.emit(
                model.workloadPlanningRepo.planningOccupiedDates(
                    active,
                    excludeRfNo,
                    model.editRequestId
                )
            )
        }
    }
}
