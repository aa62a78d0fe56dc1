/*
 * Models one support message and its attachments; Kotlin constructor defaults give an empty
 * createdAt and attachment list.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class SupportMessage(
    @SerializedName("message_id") val messageId: String,
    @SerializedName("sender_type") val senderType: String,
    val body: String,
    @SerializedName("created_at") val createdAt: String = "",
    val attachments: List<SupportAttachment> = emptyList(),
)
