/*
 * Picks a comparator per SortOrder and sorts each list from upstream with it before emitting
 * downstream. The comparators are built once at file level and shared by every collector instance
 * and every emit. Several orders, and a missing order, share one fallback comparator.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

import kotlinx.coroutines.flow.FlowCollector

/**
 * Built once when the file is loaded and reused on every emit, not rebuilt per list.
 */
private val createdAscComparator = CreatedAtComparator()
private val createdDescComparator = CreatedAtDescendingComparator()
private val numberDescComparator = RequestNumberDescendingComparator<RepairRequest>()
/**
 * This is the descending comparator reversed. sortedWith is stable, so requests that compare equal
 * keep their upstream order here too: A before B stays A before B in both directions.
 */
private val numberAscComparator = numberDescComparator.reversed()
private val scheduledAscComparator = ThenByTimeSlotComparator(ScheduledDateComparator())
private val scheduledDescComparator = ThenByTimeSlotDescendingComparator(ScheduledDateDescendingComparator())
private val amountAscComparator = CostComparator()
private val amountDescComparator = CostDescendingComparator()
private val defaultDescComparator = CostDescendingSortComparator()

/**
 * Sorts each list from upstream by the given order before passing it downstream; without an
 * order every list is sorted descending.
 */
class SortedRequestsCollector(
    private val collector: FlowCollector<List<RepairRequest>>,
    private val order: SortOrder? = null
) : FlowCollector<List<RepairRequest>> {
    override suspend fun emit(value: List<RepairRequest>) {
        // Because this when is an expression, it must cover every SortOrder value and null, so a
        // new order will not compile until it gets a branch.
        val sorted = when (order) {
            SortOrder.BY_CREATED_ASC -> value.sortedWith(createdAscComparator)
            SortOrder.BY_CREATED_DESC -> value.sortedWith(createdDescComparator)
            SortOrder.BY_NUMBER_ASC -> value.sortedWith(numberAscComparator)
            SortOrder.BY_NUMBER_DESC -> value.sortedWith(numberDescComparator)
            SortOrder.BY_SCHEDULED_ASC -> value.sortedWith(scheduledAscComparator)
            SortOrder.BY_SCHEDULED_DESC -> value.sortedWith(scheduledDescComparator)
            SortOrder.BY_AMOUNT_ASC -> value.sortedWith(amountAscComparator)
            SortOrder.BY_AMOUNT_DESC -> value.sortedWith(amountDescComparator)
            // No order and the remaining orders all share one descending sort here
            null,
            SortOrder.BY_PAYMENT_ASC,
            SortOrder.BY_PAYMENT_DESC,
            SortOrder.BY_DEBT_ASC,
            SortOrder.BY_DEBT_DESC,
            SortOrder.BY_SERVICE_ASC,
            SortOrder.BY_SERVICE_DESC,
            SortOrder.BY_WORK_TYPE_ASC,
            SortOrder.BY_WORK_TYPE_DESC -> value.sortedWith(defaultDescComparator)
        }
        // An empty list from upstream is still sorted and emitted, as an empty list.
        collector.emit(sorted)
    }
}
