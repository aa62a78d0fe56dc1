/*
 * Reads the invite_code JSON key into a nullable inviteCode property.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class InviteResponse(
    @SerializedName("invite_code") val inviteCode: String?
)
