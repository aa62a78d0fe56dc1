/*
 * Holds a device's identity, app and OS versions, sync status and per-kind counts of queued items,
 * which Gson serializes into a JSON body with snake_case keys.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only platform lacks SerializedName, so its JSON key stays "platform"; the defaults let callers
 * omit the token, error text and pending counts, which then go out as empty strings and zeros.
 */
data class DeviceDiagnosticsBody(
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("fcm_token")
    val fcmToken: String = "",
    val platform: String = "android",
    @SerializedName("app_version")
    val appVersion: String,
    @SerializedName("app_version_code")
    val appVersionCode: Int,
    @SerializedName("device_model")
    val deviceModel: String,
    @SerializedName("os_version")
    val osVersion: String,
    @SerializedName("sync_status")
    val syncStatus: String,
    @SerializedName("error_text")
    val errorText: String = "",
    @SerializedName("pending_requests")
    val pendingRequests: Int = 0,
    @SerializedName("pending_drafts")
    val pendingDrafts: Int = 0,
    @SerializedName("pending_clients")
    val pendingClients: Int = 0,
    @SerializedName("pending_vehicles")
    val pendingVehicles: Int = 0,
    @SerializedName("pending_photos")
    val pendingPhotos: Int = 0,
    @SerializedName("pending_documents")
    val pendingDocuments: Int = 0
)
