/*
 * Refreshes the work type filter label on every emission without using the emitted value.
 */
package com.garrofen.ui.requests

import kotlinx.coroutines.flow.FlowCollector

/**
 * Оновлює підпис фільтра типу робіт.
 */
class WorkTypeFilterCollector(private val fragment: RequestsFragment) : FlowCollector<String?> {
    override suspend fun emit(serviceType: String?) = fragment.updateWorkTypeFilterLabel()
}
