/*
 * Asks the fragment's repository to cancel the row's document by its documentId. Any exception
 * reaches the caller, which catches it.
 */
package com.garrofen.ui.finance

import com.garrofen.data.entity.ClientDocumentWithRequests

internal class FinanceDocumentsFragmentConfirmCancelDocumentCall(
    private val fragment: FinanceDocumentsFragment,
    private val row: ClientDocumentWithRequests
) {
    suspend operator fun invoke() {
        fragment.repository.cancelDocument(row.document.documentId)
    }
}
