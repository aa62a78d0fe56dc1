/*
 * Gson payload for opening a support ticket; contactMethod defaults to phone and attachments to
 * none.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class CreateTicketRequest(
    val body: String,
    @SerializedName("contact_method") val contactMethod: String = "phone",
    @SerializedName("contact_value")  val contactValue: String,
    val attachments: List<String> = emptyList()
)
