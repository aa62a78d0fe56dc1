/*
 * Sends the new name as a profile update and returns the raw Retrofit response to the caller.
 */
package com.garrofen.ui.profile

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.SuccessResponse
import com.garrofen.data.api.UpdateProfileRequest
import retrofit2.Response

internal suspend fun updateProfileName(api: ApiService, newName: String): Response<SuccessResponse> =
    api.updateProfile(UpdateProfileRequest(newName))
