/*
 * Request body that sends one photo's data and file name for a request under snake_case JSON keys;
 * the work item link defaults to null and the stage to general.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class UploadPhotoRequest(
    @SerializedName("request_id") val requestId: Long,
    @SerializedName("photo_data") val photoData: String,
    @SerializedName("file_name") val fileName: String,
    @SerializedName("work_item_client_uid") val workItemClientUid: String? = null,
    @SerializedName("photo_stage") val photoStage: String = "general"
)
