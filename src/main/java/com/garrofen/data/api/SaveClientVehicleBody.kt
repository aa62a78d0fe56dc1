/*
 * Describes a client vehicle for Gson to send, mapping Kotlin names to snake_case JSON keys; year,
 * for example, goes out as vehicle_year.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so callers name only what they fill: the id and year stay null, text
 * stays empty and the flags stay false.
 */
data class SaveClientVehicleBody(
    @SerializedName("catalog_entry_id") val catalogEntryId: Long? = null,
    @SerializedName("make_name") val makeName: String = "",
    @SerializedName("model_name") val modelName: String = "",
    @SerializedName("vehicle_year") val year: Int? = null,
    @SerializedName("body_type") val bodyType: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("registration_plate") val registrationPlate: String = "",
    val vin: String = "",
    val color: String = "",
    @SerializedName("is_primary") val isPrimary: Boolean = false,
    @SerializedName("is_manual") val isManual: Boolean = false
)
