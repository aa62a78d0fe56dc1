/*
 * Gson-parsed response for ticket creation, holding the ticket and a message_id string.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class CreateTicketResponse(
    val ticket: SupportTicket,
    @SerializedName("message_id") val messageId: String
)
