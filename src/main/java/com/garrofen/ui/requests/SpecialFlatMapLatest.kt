/*
 * Chooses the request-list flow for a sort order and status filter, then emits it. Drafts come
 * from their own query and are sorted in memory. For any other status, including null, a
 * repository query is picked by role and by the employee-sees-only-own preference, and ascending
 * orders reverse that flow's lists. The chosen flow is forwarded with emitAll, so this call
 * suspends for as long as that flow keeps emitting.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.util.AppPreferences
import com.garrofen.util.UserSession
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

internal suspend fun RequestsViewModel.emitSpecial(
    collector: FlowCollector<List<RepairRequest>>,
    value: Pair<SortOrder, RequestStatus?>
) {
    val (order, status) = value
    val source = if (status == RequestStatus.DRAFT) {
        requestRepo.getDraftRequests().map { drafts ->
            when (order) {
                // Creation orders keep the query's own order. This branch never reverses, so the
                // ASC and DESC variants give the same draft list.
                SortOrder.BY_CREATED_ASC, SortOrder.BY_CREATED_DESC -> drafts
                // A blank scheduledDate falls back to createdAt as the sort key, and the keys are
                // compared as plain strings.
                SortOrder.BY_SCHEDULED_ASC, SortOrder.BY_SCHEDULED_DESC ->
                    drafts.sortedBy { it.scheduledDate.ifBlank { it.createdAt } }
                SortOrder.BY_AMOUNT_ASC, SortOrder.BY_AMOUNT_DESC,
                SortOrder.BY_SERVICE_ASC, SortOrder.BY_SERVICE_DESC,
                SortOrder.BY_WORK_TYPE_ASC, SortOrder.BY_WORK_TYPE_DESC,
                SortOrder.BY_NUMBER_ASC, SortOrder.BY_NUMBER_DESC ->
                    drafts.sortedBy { it.requestNumber }
                else -> drafts.sortedByDescending { it.createdAt }
            }
        }
    } else {
        val role = UserSession.getRole(app)
        val phone = UserSession.getPhone(app)
        val onlyOwn = AppPreferences(app).getEmployeeSeesOnlyOwn()
        // Employees limited to their own requests see the requests assigned to their phone, plus
        // those not assigned at all.
        val flow = if (role == UserSession.Role.EMPLOYEE && onlyOwn) {
            when (order) {
                SortOrder.BY_CREATED_ASC, SortOrder.BY_CREATED_DESC -> requestRepo.getByAssigneeOrUnassigned(phone)
                SortOrder.BY_NUMBER_ASC, SortOrder.BY_NUMBER_DESC -> requestRepo.getByAssigneeOrUnassignedByNumber(phone)
                SortOrder.BY_SCHEDULED_ASC, SortOrder.BY_SCHEDULED_DESC -> requestRepo.getByAssigneeOrUnassignedByScheduled(phone)
                // Amount orders sort in memory with CostDescendingComparator; the ascending
                // variant comes from the reversal applied after the query is chosen.
                SortOrder.BY_AMOUNT_ASC, SortOrder.BY_AMOUNT_DESC -> requestRepo.getByAssigneeOrUnassigned(phone).map { list ->
                    list.sortedWith(CostDescendingComparator())
                }
                // Payment and debt orders keep the repository's order unchanged.
                SortOrder.BY_PAYMENT_ASC, SortOrder.BY_PAYMENT_DESC,
                SortOrder.BY_DEBT_ASC, SortOrder.BY_DEBT_DESC -> requestRepo.getByAssigneeOrUnassigned(phone)
                else -> requestRepo.getByAssigneeOrUnassignedByScheduled(phone)
            }
        } else {
            when (order) {
                SortOrder.BY_CREATED_ASC, SortOrder.BY_CREATED_DESC -> requestRepo.getAllByCreatedAt()
                // Number orders sort in memory with RequestNumberDescendingComparator.
                SortOrder.BY_NUMBER_ASC, SortOrder.BY_NUMBER_DESC -> requestRepo.getAllRequests().map { list ->
                    list.sortedWith(RequestNumberDescendingComparator())
                }
                SortOrder.BY_SCHEDULED_ASC, SortOrder.BY_SCHEDULED_DESC -> requestRepo.getAllByScheduledDate()
                SortOrder.BY_AMOUNT_ASC, SortOrder.BY_AMOUNT_DESC -> requestRepo.getAllRequests().map { list ->
                    list.sortedWith(CostDescendingComparator())
                }
                SortOrder.BY_PAYMENT_ASC, SortOrder.BY_PAYMENT_DESC,
                SortOrder.BY_DEBT_ASC, SortOrder.BY_DEBT_DESC -> requestRepo.getAllRequests()
                else -> requestRepo.getAllByScheduledDate()
            }
        }
        // Ascending orders reuse the base query in reverse.
        if (order.isAscending) flow.map { it.reversed() } else flow
    }
    collector.emitAll(source)
}
