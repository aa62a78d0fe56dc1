package com.garrofen.data.entity

/** MATRIX panel fiyat konfigürasyonu. */
data class MatrixPriceConfig(
    val panelId: String,
    val panelName: String,
    val groupName: String,
    val priceS: Int = 0,
    val priceM: Int = 0,
    val priceL: Int = 0,
    val priceXL: Int = 0,
    val isEnabled: Boolean = true
)
