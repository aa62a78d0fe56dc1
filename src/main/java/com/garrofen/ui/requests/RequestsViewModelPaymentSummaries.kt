/*
 * Builds payment summaries keyed by request ID, only for requests with status DONE or CLOSED; a
 * request with no paid entry counts as 0.0 paid.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestPaymentSummary
import com.garrofen.data.entity.RequestStatus

internal fun paymentSummaries(
    requests: List<RepairRequest>,
    paidByRequestId: Map<Long, Double>
): Map<Long, RequestPaymentSummary> {
    return requests
        .filter { it.status == RequestStatus.DONE || it.status == RequestStatus.CLOSED }
        .associate { request ->
            request.requestId to RequestPaymentSummary.from(
                request,
                paidByRequestId[request.requestId] ?: 0.0
            )
        }
}
