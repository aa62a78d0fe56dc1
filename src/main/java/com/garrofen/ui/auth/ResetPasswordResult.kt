package com.garrofen.ui.auth

import android.content.Context
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.RecoveryResetPasswordRequest

/**
 * Returns the API response as-is. Exceptions are not caught here, unlike the safeApiCall paths.
 */
private suspend fun resetPasswordResult(
    ctx: Context,
    phone: String,
    email: String,
    code: String,
    password: String
) = ApiClient.get(ctx).resetPasswordByCode(
    RecoveryResetPasswordRequest(
        phone = phone,
        email = email,
        code = code,
        password = password
    )
)
