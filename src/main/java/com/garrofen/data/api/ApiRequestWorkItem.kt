/*
 * Holds one work item as sent to or read from the API, with Gson mapping each multi-word field
 * from either its camelCase name or a snake_case alternate.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON keep these values; totalPrice is stored as given and is not derived from quantity times
 * unitPrice.
 */
data class ApiRequestWorkItem(
    @SerializedName("workItemId", alternate = ["work_item_id"]) val workItemId: Long = 0,
    @SerializedName("clientUid", alternate = ["client_uid"]) val clientUid: String = "",
    @SerializedName("serviceCode", alternate = ["service_code"]) val serviceCode: String = "",
    @SerializedName("serviceName", alternate = ["service_name"]) val serviceName: String = "",
    @SerializedName("directionCode", alternate = ["direction_code"]) val directionCode: String = "",
    @SerializedName("directionName", alternate = ["direction_name"]) val directionName: String = "",
    val scope: String = "single",
    @SerializedName("elementIds", alternate = ["element_ids"]) val elementIds: List<String> = emptyList(),
    @SerializedName("elementNames", alternate = ["element_names"]) val elementNames: List<String> = emptyList(),
    val description: String = "",
    val quantity: Double = 1.0,
    val unit: String = "шт.",
    @SerializedName("unitPrice", alternate = ["unit_price"]) val unitPrice: Double = 0.0,
    @SerializedName("totalPrice", alternate = ["total_price"]) val totalPrice: Double = 0.0,
    val position: Int = 0,
    val source: String = "manual",
)
