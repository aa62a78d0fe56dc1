/*
 * Wraps a list of matrix line items, which is empty by default.
 */
package com.garrofen.data.api

data class MatrixItemsResponse(
    val items: List<ApiMatrixLineItem> = emptyList(),
)
