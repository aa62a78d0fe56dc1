package com.garrofen

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.AppVersionResponse

import retrofit2.Response

class AppVersionRequest(private val activity: MainActivity) {
    /**
     * The raw Response is returned, so callers must check success and body.
     */
    suspend operator fun invoke(): Response<AppVersionResponse> =
        ApiClient.get(activity).getAppVersion()
}
