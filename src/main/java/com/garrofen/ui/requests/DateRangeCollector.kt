package com.garrofen.ui.requests

import kotlinx.coroutines.flow.FlowCollector

/**
 * Оновлює відображення сортування при зміні діапазону дат.
 */
class DateRangeCollector(private val fragment: RequestsFragment) : FlowCollector<Pair<String, String>?> {
    /**
     * Both range strings are ignored; any change only refreshes the sort display.
     */
    override suspend fun emit(range: Pair<String, String>?) = fragment.updateSortDisplay()
}
