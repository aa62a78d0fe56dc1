/*
 * Switches the requests screen between the draft tab and other statuses: draft shows the draft
 * search field and hides the status filter row, while any other status, including null, does the
 * reverse.
 */
package com.garrofen.ui.requests

import android.view.View
import com.garrofen.MainActivity
import com.garrofen.data.entity.RequestStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Перемикає фільтри статусів і пошук чернеток залежно від вибраного статусу.
 */
class StatusFilterCollector(private val fragment: RequestsFragment) : FlowCollector<RequestStatus?> {
    override suspend fun emit(status: RequestStatus?) {
        val isDraftTab = status == RequestStatus.DRAFT
        fragment.binding.scrollStatusFilters.visibility = if (isDraftTab) View.GONE else View.VISIBLE
        fragment.binding.tilDraftSearch.visibility = if (isDraftTab) View.VISIBLE else View.GONE
        // Поза вкладкою чернеток пошуковий запит скидається
        if (!isDraftTab && !fragment.binding.etDraftSearch.text.isNullOrBlank()) {
            fragment.binding.etDraftSearch.setText("")
            // The view model query is cleared along with the field text.
            fragment.viewModel.setSearchQuery("")
        }
        fragment.updateStatusFilterButtons(status)
        (fragment.requireActivity() as? MainActivity)?.updateRequestsToolbarTabs(isDraftTab)
        // The sort display refresh runs last, after the buttons and toolbar tabs.
        fragment.updateSortDisplay()
    }
}
