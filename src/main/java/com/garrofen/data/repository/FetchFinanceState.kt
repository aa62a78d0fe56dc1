/*
 * Delegates straight to the API service's finance-state call and returns its Retrofit response
 * unchanged.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.FinanceStateResponse
import retrofit2.Response

internal suspend fun fetchFinanceState(api: ApiService): Response<FinanceStateResponse> = api.getFinanceState()
