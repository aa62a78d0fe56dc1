/*
 * Extension that returns the Retrofit response of ApiService.getWorkloadDay for the given date
 * string.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.WorkloadDayResponse

import retrofit2.Response

suspend fun ApiService.loadDayResult(date: String): Response<WorkloadDayResponse> = getWorkloadDay(date)
