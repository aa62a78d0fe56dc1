package com.garrofen.ui.requests

import kotlinx.coroutines.flow.FlowCollector

/**
 * Оновлює відображення сортування при кожному новому значенні.
 */
class SortDisplayCollector(private val fragment: RequestsFragment) : FlowCollector<String> {
    /**
     * Any emitted string, blank or not, triggers the same sort display refresh.
     */
    override suspend fun emit(query: String) = fragment.updateSortDisplay()
}
