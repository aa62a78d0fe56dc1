/*
 * Reports a success flag, with the closed_at key mapped to closedAt.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class CloseTicketResponse(
    val success: Boolean,
    @SerializedName("closed_at")
    val closedAt: String = ""
)
