/*
 * Describes one line of a matrix response for Gson, reading each multiword field from either its
 * camelCase or its snake_case key.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps these
 * defaults for keys missing from the JSON.
 */
data class ApiMatrixLineItem(
    @SerializedName(value = "panelId", alternate = ["panel_id"]) val panelId: String = "",
    @SerializedName(value = "panelName", alternate = ["panel_name"]) val panelName: String = "",
    @SerializedName(value = "sizeId", alternate = ["size_id"]) val sizeId: String = "",
    @SerializedName(value = "sizeLabel", alternate = ["size_label"]) val sizeLabel: String = "",
    val quantity: Int = 0,
    @SerializedName(value = "priceEach", alternate = ["price_each"]) val priceEach: Int = 0,
    @SerializedName(value = "totalPrice", alternate = ["total_price"]) val totalPrice: Int = 0,
    @SerializedName(value = "coeffNote", alternate = ["coeff_note"]) val coeffNote: String = ""
)
