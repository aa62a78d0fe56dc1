/*
 * Holds one support ticket together with a list of its messages from a single response.
 */
package com.garrofen.data.api

data class TicketDetailResponse(
    val ticket: SupportTicket,
    val messages: List<SupportMessage>
)
