package com.garrofen.ui.requests

import kotlinx.coroutines.flow.FlowCollector

/**
 * Оновлює відображення сортування при зміні порядку сортування.
 */
class SortOrderCollector(private val fragment: RequestsFragment) : FlowCollector<SortOrder> {
    /**
     * The emitted order is ignored; the fragment rebuilds the sort display itself.
     */
    override suspend fun emit(order: SortOrder) {
        fragment.updateSortDisplay()
    }
}
