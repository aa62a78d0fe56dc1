/*
 * Finance document payload in which most properties carry a snake_case JSON key through
 * SerializedName; status keeps its own name, and createdBy goes out as created_by_name rather than
 * created_by.
 */
package com.garrofen.data.api

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * documentId is the only property that is optional, defaulting to null; snapshotJson is embedded
 * as a nested JSON object, and requestIds as a JSON array of numbers.
 */
data class FinanceDocumentUpsertRequest(
    @SerializedName("document_id")
    val documentId: Long? = null,
    @SerializedName("client_id")
    val clientId: Long,
    @SerializedName("client_sync_key")
    val clientSyncKey: String,
    @SerializedName("document_type")
    val documentType: String,
    @SerializedName("sequence_number")
    val sequenceNumber: Int,
    @SerializedName("document_number")
    val documentNumber: String,
    @SerializedName("issue_date")
    val issueDate: String,
    val status: String,
    @SerializedName("total_amount")
    val totalAmount: Double,
    @SerializedName("snapshot_json")
    val snapshotJson: JsonObject,
    @SerializedName("file_name")
    val fileName: String,
    @SerializedName("created_by_name")
    val createdBy: String,
    @SerializedName("request_ids")
    val requestIds: List<Long>,
)
