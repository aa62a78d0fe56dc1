package com.garrofen.ui.finance

import android.widget.Toast
import com.garrofen.data.entity.ClientDocumentWithRequests
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun confirmDeleteCancelledDocument(fragment: FinanceDocumentsFragment, row: ClientDocumentWithRequests) {
    // Any exception from the delete other than cancellation becomes a long toast with its message; the refresh and success
    // toast run only after it completes.
    runCatching {
        withContext(Dispatchers.IO) {
            FinanceDocumentsFragmentConfirmDeleteCancelledDocument(fragment, row)()
        }
    }.onSuccess {
        fragment.syncFinanceSilently()
        Toast.makeText(fragment.requireContext(), "Документ удалён", Toast.LENGTH_SHORT).show()
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Toast.makeText(fragment.requireContext(), throwable.message ?: "Не удалось удалить документ", Toast.LENGTH_LONG).show()
    }
}
