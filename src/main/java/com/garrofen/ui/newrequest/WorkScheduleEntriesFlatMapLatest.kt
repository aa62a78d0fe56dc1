/*
 * Picks a schedule source for a phone value and re-emits it into the given collector: an empty
 * list when the phone differs from the session phone, otherwise every repository entry.
 */
package com.garrofen.ui.newrequest

import com.garrofen.data.entity.WorkScheduleDay
import com.garrofen.data.repository.WorkScheduleRepository
import com.garrofen.util.UserSession
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class WorkScheduleEntriesFlatMapLatest(
    private val model: NewRequestViewModel,
    private val repository: WorkScheduleRepository
) {
    // A schedule is shown only for the current user's own phone (or when no phone is given)
    suspend operator fun invoke(collector: FlowCollector<List<WorkScheduleDay>>, value: String?) {
        // Value must not be null; trimming lets " 123 " match a session phone "123".
        val phone = value!!.trim()
        val currentPhone = UserSession.getPhone(model.app).trim()
        // Example: session "123"; "456" gives an empty list, while "" or "123" reads the
        // repository.
        val source = if (phone.isNotBlank() && phone != currentPhone) {
            flowOf(emptyList<WorkScheduleDay>())
        } else {
            repository.getAll()
        }
        // Suspends until the chosen flow completes.
        collector.emitAll(source)
    }
}
