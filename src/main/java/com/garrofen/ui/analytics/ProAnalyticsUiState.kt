/*
 * Models the PRO analytics screen as idle, loading, a loaded response, or an error message.
 */
package com.garrofen.ui.analytics

import com.garrofen.data.api.ProAnalyticsResponse

/** Состояние экрана аналитики PRO. */
sealed class ProAnalyticsUiState {
    object Idle : ProAnalyticsUiState()
    object Loading : ProAnalyticsUiState()
    data class Success(val data: ProAnalyticsResponse) : ProAnalyticsUiState()
    data class Error(val message: String) : ProAnalyticsUiState()
}
