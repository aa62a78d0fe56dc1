/*
 * Carries a success flag plus an optional user, null when absent.
 */
package com.garrofen.data.api

data class SuccessResponse(val success: Boolean, val user: ApiUser? = null)
