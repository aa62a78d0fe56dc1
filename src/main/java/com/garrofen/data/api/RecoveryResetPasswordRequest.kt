/*
 * Request body for resetting a password during account recovery.
 */
package com.garrofen.data.api

data class RecoveryResetPasswordRequest(
    val phone: String,
    val email: String,
    val code: String,
    val password: String
)
