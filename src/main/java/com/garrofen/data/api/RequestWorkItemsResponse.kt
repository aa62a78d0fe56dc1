/*
 * Work item response whose fields all have defaults, so absent JSON keys fall back to these
 * values.
 */
package com.garrofen.data.api

data class RequestWorkItemsResponse(
    val version: Long = 0,
    val serviceTypeCode: String = "",
    val serviceTypeName: String = "",
    val estimateMethod: String = "manual",
    val items: List<ApiRequestWorkItem> = emptyList()
)
