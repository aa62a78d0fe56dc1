package com.garrofen

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.MeResponse

import retrofit2.Response

/**
 * The raw Response is returned, so callers must check success and body.
 */
class MePlanRequest(private val api: ApiService) {
    suspend operator fun invoke(): Response<MeResponse> = api.getMe()
}
