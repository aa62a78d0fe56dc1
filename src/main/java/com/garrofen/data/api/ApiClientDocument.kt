/*
 * Holds one client document record as read from JSON by Gson, accepting either the camelCase or
 * the snake_case key for each annotated field while writing the camelCase key.
 */
package com.garrofen.data.api

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys absent from
 * the JSON keep these defaults. Examples are status "GENERATED", an empty snapshot object and an
 * empty request list. createdBy is read from created_by_name rather than created_by. status and
 * deleted take only their own names. snapshotJson stays an untyped JsonObject.
 */
data class ApiClientDocument(
    @SerializedName(value = "documentId", alternate = ["document_id"]) val documentId: Long = 0,
    @SerializedName(value = "clientId", alternate = ["client_id"]) val clientId: Long = 0,
    @SerializedName(value = "clientSyncKey", alternate = ["client_sync_key"]) val clientSyncKey: String = "",
    @SerializedName(value = "documentType", alternate = ["document_type"]) val documentType: String = "",
    @SerializedName(value = "sequenceNumber", alternate = ["sequence_number"]) val sequenceNumber: Int = 0,
    @SerializedName(value = "documentNumber", alternate = ["document_number"]) val documentNumber: String = "",
    @SerializedName(value = "issueDate", alternate = ["issue_date"]) val issueDate: String = "",
    val status: String = "GENERATED",
    @SerializedName(value = "totalAmount", alternate = ["total_amount"]) val totalAmount: Double = 0.0,
    @SerializedName(value = "snapshotJson", alternate = ["snapshot_json"]) val snapshotJson: JsonObject = JsonObject(),
    @SerializedName(value = "fileName", alternate = ["file_name"]) val fileName: String = "",
    @SerializedName(value = "createdBy", alternate = ["created_by_name"]) val createdBy: String = "",
    @SerializedName(value = "createdAt", alternate = ["created_at"]) val createdAt: String = "",
    @SerializedName(value = "updatedAt", alternate = ["updated_at"]) val updatedAt: String = "",
    val deleted: Boolean = false,
    @SerializedName(value = "requestIds", alternate = ["request_ids"]) val requestIds: List<Long> = emptyList()
)
