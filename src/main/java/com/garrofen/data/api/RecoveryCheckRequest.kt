/*
 * Pairs a phone and an email, both required, for a recovery check.
 */
package com.garrofen.data.api

data class RecoveryCheckRequest(
    val phone: String,
    val email: String
)
