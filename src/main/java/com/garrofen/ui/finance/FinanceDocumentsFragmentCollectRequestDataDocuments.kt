/*
 * Pushes a request's document list into the fragment's document adapter, then shows either the
 * empty-state text or the list, depending on whether the list is empty.
 */
package com.garrofen.ui.finance

import androidx.core.view.isVisible
import com.garrofen.data.entity.ClientDocumentWithRequests

internal class FinanceDocumentsFragmentCollectRequestDataDocuments(
    private val fragment: FinanceDocumentsFragment
) {
    operator fun invoke(list: List<ClientDocumentWithRequests>) {
        fragment.documentAdapter.submit(list)
        fragment.binding.tvNoDocuments.isVisible = list.isEmpty()
        fragment.binding.rvDocuments.isVisible = list.isNotEmpty()
    }
}
