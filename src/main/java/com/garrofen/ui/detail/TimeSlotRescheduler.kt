/*
 * Runs one reschedule of a repair request from the detail screen. It first asks the workload
 * planning repository whether the new date and time are allowed. A failed check ends with a toast,
 * and a returned conflict message ends with an alert dialog. Otherwise it updates the view model
 * and arms the reminders again. reschedule must run in a coroutine while the fragment is attached,
 * because requireActivity and requireContext throw otherwise.
 */
package com.garrofen.ui.detail

import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.PDRApplication
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.worker.AlarmScheduler

/**
 * Validates the new slot against the work schedule
 * (see [com.garrofen.data.repository.WorkloadPlanningRepository.planningStartError]),
 * then commits the reschedule and re-arms the reminders.
 */
internal class TimeSlotRescheduler(
    private val fragment: DetailFragment,
    private val newDate: String,
    private val newTime: String,
    private val isPostpone: Boolean,
    private val req: RepairRequest,
) {
    suspend fun reschedule() {
        val app = fragment.requireActivity().application as PDRApplication
        val conflictMessage = try {
            app.workloadPlanningRepository.planningStartError(newDate, newTime)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine still stops; only other failures
            // turn into the toast.
            throw e
        } catch (t: Throwable) {
            Toast.makeText(fragment.requireContext(),
                "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u0440\u0430\u0431\u043e\u0447\u0438\u0439 \u0433\u0440\u0430\u0444\u0438\u043a. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0451 \u0440\u0430\u0437.",
                Toast.LENGTH_SHORT).show()
            return
        }
        // A non-null message marks a conflict. It is shown unchanged in the dialog, and nothing is
        // saved.
        if (conflictMessage != null) {
            MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle("\u0412\u043d\u0435 \u0440\u0430\u0431\u043e\u0447\u0435\u0433\u043e \u0433\u0440\u0430\u0444\u0438\u043a\u0430")
                .setMessage(conflictMessage)
                .setPositiveButton("\u041e\u041a", null)
                .show()
            return
        }

        // isPostpone picks the reason code: true gives "POSTPONED" and false gives "DATE_CHANGED".
        fragment.viewModel.reschedule(newDate, newTime, if (isPostpone) "POSTPONED" else "DATE_CHANGED")
        // Пересоздаём будильники
        val updatedReq = req.copy(scheduledDate = newDate, scheduledTimeSlot = newTime, status = RequestStatus.PLANNED)
        AlarmScheduler.scheduleReminders(fragment.requireContext(), updatedReq)
    }
}
