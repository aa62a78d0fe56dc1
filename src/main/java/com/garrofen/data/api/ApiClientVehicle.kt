/*
 * Describes one vehicle attached to a client as Gson maps it from API JSON, accepting either a
 * camelCase or a snake_case key for each annotated field.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin adds a no-argument constructor and any key absent from
 * the JSON keeps its default value.
 */
data class ApiClientVehicle(
    @SerializedName("vehicleId", alternate = ["vehicle_id"]) val vehicleId: Long = 0L,
    @SerializedName("clientId", alternate = ["client_id"]) val clientId: Long = 0L,
    @SerializedName("catalogEntryId", alternate = ["catalog_entry_id"]) val catalogEntryId: Long? = null,
    @SerializedName("makeName", alternate = ["make_name"]) val makeName: String = "",
    @SerializedName("modelName", alternate = ["model_name"]) val modelName: String = "",
    @SerializedName("year", alternate = ["vehicle_year"]) val year: Int? = null,
    @SerializedName("bodyType", alternate = ["body_type"]) val bodyType: String = "",
    @SerializedName("displayName", alternate = ["display_name"]) val displayName: String = "",
    @SerializedName("registrationPlate", alternate = ["registration_plate"]) val registrationPlate: String = "",
    val vin: String = "",
    val color: String = "",
    @SerializedName("isPrimary", alternate = ["is_primary"]) val isPrimary: Boolean = false,
    @SerializedName("isManual", alternate = ["is_manual"]) val isManual: Boolean = false,
    @SerializedName("createdAt", alternate = ["created_at"]) val createdAt: String = "",
    @SerializedName("updatedAt", alternate = ["updated_at"]) val updatedAt: String = ""
)
