/*
 * Body that carries only the new password, under the new_password key.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class ResetPasswordBody(
    @SerializedName("new_password")
    val newPassword: String
)
