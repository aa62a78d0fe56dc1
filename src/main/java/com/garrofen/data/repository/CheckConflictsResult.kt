/*
 * Extension that passes a conflict-check body to ApiService.checkWorkloadConflicts and returns
 * that call's Retrofit response as is.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.WorkloadConflictRequest
import com.garrofen.data.api.WorkloadConflictResponse

import retrofit2.Response

suspend fun ApiService.checkConflictsResult(
    body: WorkloadConflictRequest
): Response<WorkloadConflictResponse> = checkWorkloadConflicts(body)
