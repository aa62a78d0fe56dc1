package com.garrofen.data.entity

/**
 * MATRIX usta panelinde secilen kalem.
 */
data class MatrixLineItem(
    val itemId: Long = 0,
    val requestId: Long,
    val panelName: String,
    val sizeLabel: String,
    val quantity: Int,
    val priceEach: Int,
    val totalPrice: Int,
    val coeffNote: String = ""
)
