/*
 * Feeds the collector busy dates: all emissions of the repository's busy-date flow when staff is
 * blank or equals the session phone, otherwise a single empty list.
 */
package com.garrofen.ui.newrequest

import com.garrofen.data.repository.WorkScheduleRepository
import com.garrofen.util.UserSession
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun NewRequestViewModel.emitBusyDates(
    collector: FlowCollector<List<String>>,
    staff: String,
    repo: WorkScheduleRepository
) {
    // Both values are trimmed, so " 555 " and "555" still count as the same owner.
    val s = staff.trim()
    val sessionPhone = UserSession.getPhone(app).trim()
    // Busy dates only apply to the signed-in user's own schedule.
    val skipBusyOwner = s.isNotBlank() && s != sessionPhone
    val busy = if (skipBusyOwner) {
        flowOf(emptyList<String>())
    } else {
        repo.getBusyDates()
    }
    collector.emitAll(busy)
}
