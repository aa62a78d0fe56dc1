/*
 * Holds the returned repair requests alongside a separate total count.
 */
package com.garrofen.data.api

data class RequestsResponse(
    val requests: List<ApiRepairRequest>,
    val total: Int
)
