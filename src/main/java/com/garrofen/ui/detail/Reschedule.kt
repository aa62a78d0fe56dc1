/*
 * Reschedules a request as planned, logs the move to history, then triggers sync.
 */
package com.garrofen.ui.detail

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus

suspend fun DetailViewModel.reschedule(req: RepairRequest, newDate: String, newTime: String, eventType: String) {
    // Read before the update so that history gets the previous date and slot.
    val oldDate = req.scheduledDate
    val oldTs = req.scheduledTimeSlot
    requestRepo.update(
        req.copy(
            scheduledDate = newDate,
            scheduledTimeSlot = newTime,
            scheduledStartAt = null,
            scheduledEndAt = null,
            status = RequestStatus.PLANNED
        )
    )
    // Postponements log dates only, while any other event type also records the old and new slots.
    if (eventType == "POSTPONED") {
        historyRepo.logPostponed(req.requestId, oldDate, newDate)
    } else {
        historyRepo.logDateChange(req.requestId, oldDate, newDate, oldTs, newTime)
    }
    autoSync(req.requestId)
}
