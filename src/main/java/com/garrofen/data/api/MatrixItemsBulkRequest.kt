/*
 * Sends a list of matrix line items along with clear and allow_empty flags, both off by default.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class MatrixItemsBulkRequest(
    val items: List<ApiMatrixLineItem>,
    val clear: Boolean = false,
    @SerializedName("allow_empty") val allowEmpty: Boolean = false,
)
