/*
 * Pairs a required phone and email used when requesting a recovery code.
 */
package com.garrofen.data.api

data class RecoveryCodeRequest(
    val phone: String,
    val email: String
)
