/*
 * Carries an optional body string, which defaults to null when omitted.
 */
package com.garrofen.data.api

data class CloseTicketRequest(
    val body: String? = null
)
