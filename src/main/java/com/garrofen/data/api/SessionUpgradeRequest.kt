/*
 * Holds a device id and client version, written under snake_case keys and empty by default.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class SessionUpgradeRequest(
    @SerializedName("device_id")
    val deviceId: String = "",
    @SerializedName("client_version")
    val clientVersion: String = "",
)
