/*
 * Models a support ticket summary: number, status, contact details, first message and message
 * count.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Constructor defaults set contactMethod to "phone", other strings to empty and messageCount to
 * zero.
 */
data class SupportTicket(
    @SerializedName("ticket_id") val ticketId: String,
    @SerializedName("ticket_number") val ticketNumber: Int,
    val status: String,
    @SerializedName("contact_method") val contactMethod: String = "phone",
    @SerializedName("contact_value") val contactValue: String = "",
    @SerializedName("first_message") val firstMessage: String = "",
    @SerializedName("message_count") val messageCount: Int = 0,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = "",
)
