/*
 * Pairs a sort order with a request status.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RequestStatus

suspend fun baseRequests(order: SortOrder, status: RequestStatus): Pair<SortOrder, RequestStatus> = order to status
