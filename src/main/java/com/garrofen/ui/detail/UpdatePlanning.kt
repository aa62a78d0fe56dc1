/*
 * Saves new planning (date, slot and duration) for a request, logs a history entry only when the
 * date or slot changed, syncs, then hands back the saved copy.
 */
package com.garrofen.ui.detail

import com.garrofen.data.entity.RepairRequest

suspend fun DetailViewModel.updatePlanning(
    req: RepairRequest,
    newDate: String,
    newTime: String,
    newDuration: Int,
    onSaved: (RepairRequest) -> Unit
) {
    val updated = req.copy(
        scheduledDate = newDate,
        scheduledTimeSlot = newTime,
        scheduledStartAt = null,
        scheduledEndAt = null,
        plannedDurationMinutes = newDuration
    )
    requestRepo.update(updated)
    // Edits that change only the duration leave no history entry.
    if (req.scheduledDate != newDate || req.scheduledTimeSlot != newTime) {
        historyRepo.logDateChange(req.requestId, req.scheduledDate, newDate, req.scheduledTimeSlot, newTime)
    }
    autoSync(req.requestId)
    onSaved(updated)
}
