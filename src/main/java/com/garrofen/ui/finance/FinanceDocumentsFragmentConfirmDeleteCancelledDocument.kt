/*
 * Asks the fragment's repository to delete the row's document by its documentId. Nothing is caught
 * here, so any failure reaches the caller.
 */
package com.garrofen.ui.finance

import com.garrofen.data.entity.ClientDocumentWithRequests

internal class FinanceDocumentsFragmentConfirmDeleteCancelledDocument(
    private val fragment: FinanceDocumentsFragment,
    private val row: ClientDocumentWithRequests
) {
    suspend operator fun invoke() {
        fragment.repository.deleteCancelledDocument(row.document.documentId)
    }
}
