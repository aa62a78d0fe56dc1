/*
 * Cancels a document on the IO dispatcher and reports the outcome with a toast. On success it
 * first resyncs finance data silently, then shows a short confirmation. On failure it shows the
 * exception message, or a fixed fallback text, for longer. A coroutine CancellationException is
 * rethrown rather than shown, so runCatching does not swallow it.
 */
package com.garrofen.ui.finance

import android.widget.Toast
import com.garrofen.data.entity.ClientDocumentWithRequests
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FinanceDocumentsFragmentConfirmCancelDocument(
    private val fragment: FinanceDocumentsFragment,
    private val row: ClientDocumentWithRequests
) {
    suspend operator fun invoke() {
        runCatching {
            // Only the repository call moves off the main thread; the toasts run back in the
            // caller's context.
            withContext(Dispatchers.IO) {
                FinanceDocumentsFragmentConfirmCancelDocumentCall(fragment, row)()
            }
        }.onSuccess {
            fragment.syncFinanceSilently()
            Toast.makeText(
                fragment.requireContext(),
                "Документ аннулирован",
                Toast.LENGTH_SHORT
            ).show()
        }.onFailure { e ->
            if (e is CancellationException) throw e
            Toast.makeText(
                fragment.requireContext(),
                e.message ?: "Не удалось аннулировать документ",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
