/*
 * Holds the list of support tickets parsed from a JSON response body.
 */
package com.garrofen.data.api

data class TicketsResponse(
    val tickets: List<SupportTicket>
)
