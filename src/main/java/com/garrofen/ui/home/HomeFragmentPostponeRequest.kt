/*
 * Checks the working schedule before postponing a repair request, and asks the view model to
 * postpone only when the check succeeds and returns no reason to refuse.
 */
package com.garrofen.ui.home

import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.PDRApplication
import com.garrofen.data.entity.RepairRequest
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun HomeFragment.postponeAfterScheduleCheck(
    request: RepairRequest,
    newDateIso: String,
    newTime: String
) {
    val app = requireActivity().application as PDRApplication
    val check = runCatching { app.workloadPlanningRepository.planningStartError(newDateIso, newTime) }
    // runCatching also catches coroutine cancellation, so it is rethrown to let the caller's
    // cancellation go ahead.
    check.onFailure { if (it is CancellationException) throw it }
    if (check.isFailure) {
        Toast.makeText(
            requireContext(),
            "Не удалось проверить рабочий график. Попробуйте ещё раз.",
            Toast.LENGTH_SHORT
        ).show()
        return
    }
    // A non-null result is the refusal text, which is shown as the dialog message.
    val forbidden = check.getOrNull()
    if (forbidden != null) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Вне рабочего графика")
            .setMessage(forbidden)
            .setPositiveButton("ОК", null)
            .show()
        return
    }
    viewModel.postponeRequest(request, newDateIso, newTime)
}
