package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Серверная модель фото.
 */
data class ApiPhoto(
    @SerializedName("photo_id")  val photoId:  Long,
    @SerializedName("file_url")  val fileUrl:  String,   // URL файла от сервера
    @SerializedName("file_name") val fileName: String,
    @SerializedName("created_at") val createdAt: String = "",
    /** Клиентный UID позиции-работы, к которой привязано фото */
    @SerializedName("work_item_client_uid") val workItemClientUid: String? = null,
    @SerializedName("photo_stage") val photoStage: String = "general"
)
