/*
 * Refreshes the service type filter label on each emission; the emitted value itself is ignored.
 */
package com.garrofen.ui.requests

import kotlinx.coroutines.flow.FlowCollector

/**
 * Оновлює підпис фільтра типу послуги.
 */
class ServiceTypeFilterCollector(private val fragment: RequestsFragment) : FlowCollector<String?> {
    override suspend fun emit(serviceType: String?) = fragment.updateServiceFilterLabel()
}
