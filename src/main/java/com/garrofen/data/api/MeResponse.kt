/*
 * Wraps the single user object found under the user JSON key.
 */
package com.garrofen.data.api

data class MeResponse(val user: ApiUser)
