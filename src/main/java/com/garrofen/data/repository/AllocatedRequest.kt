/*
 * Pairs a repair request with its per-day allocation from workload planning.
 */
package com.garrofen.data.repository

import com.garrofen.data.entity.RepairRequest

data class AllocatedRequest(
    val request: RepairRequest,
    val allocation: WorkloadPlanningRepository.RequestDayAllocation
)
