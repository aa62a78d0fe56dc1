/*
 * Saves a payment off the main thread and reports the result. On success it closes the dialog,
 * refreshes finance data and shows a short toast. On failure it shows a long toast and keeps the
 * dialog open.
 */
package com.garrofen.ui.finance

import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.garrofen.data.entity.RepairRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun savePaymentAndClose(
    fragment: FinanceDocumentsFragment,
    request: RepairRequest,
    amount: Double,
    paidAt: String,
    methods: List<String>,
    methodSpinner: Spinner,
    noteInput: EditText,
    dialog: AlertDialog,
) {
    // runCatching also traps CancellationException, so the failure branch rethrows it instead of
    // showing a toast.
    runCatching {
        withContext(Dispatchers.IO) {
            addPaymentInRepository(fragment, request, amount, paidAt, methods, methodSpinner, noteInput)
        }
    }.onSuccess {
        dialog.dismiss()
        fragment.syncFinanceSilently()
        Toast.makeText(fragment.requireContext(), "Оплата сохранена", Toast.LENGTH_SHORT).show()
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        // Uses a fixed message when the exception has none.
        Toast.makeText(fragment.requireContext(), throwable.message ?: "Не удалось сохранить оплату", Toast.LENGTH_LONG).show()
    }
}
