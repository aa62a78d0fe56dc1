/*
 * Request body pairing a work item list with its service type, estimate method and base version,
 * all sent under snake_case JSON keys.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class RequestWorkItemsBody(
    @SerializedName("base_version")
    val baseVersion: Long,
    @SerializedName("service_type_code")
    val serviceTypeCode: String,
    @SerializedName("service_type_name")
    val serviceTypeName: String,
    @SerializedName("estimate_method")
    val estimateMethod: String,
    val items: List<ApiRequestWorkItem>
)
