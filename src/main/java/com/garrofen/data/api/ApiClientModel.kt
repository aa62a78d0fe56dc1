/*
 * Describes one client record as it arrives in JSON. Gson maps the snake_case keys onto Kotlin
 * properties. A client can hold a vehicle list and a separate primary vehicle, as well as company
 * fields such as contact person, addresses and bank details.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Gson also accepts the camelCase key for clientType, contactPerson, both addresses and
 * bankDetails. The other renamed fields match only their snake_case key.
 */
data class ApiClientModel(
    @SerializedName("client_id")      val clientId: Long,
    @SerializedName("full_name")      val fullName: String,
    val phone: String = "",
    @SerializedName("car_make")       val carMake: String = "",
    val notes: String = "",
    @SerializedName("request_count")  val requestCount: Int = 0,
    @SerializedName("created_at")     val createdAt: String = "",
    val vehicles: List<ApiClientVehicle> = emptyList(),
    @SerializedName("primary_vehicle")
    val primaryVehicle: ApiClientVehicle? = null,
    @SerializedName(value = "client_type", alternate = ["clientType"])
    val clientType: String = "INDIVIDUAL",
    @SerializedName(value = "contact_person", alternate = ["contactPerson"])
    val contactPerson: String = "",
    val email: String = "",
    val inn: String = "",
    val kpp: String = "",
    val ogrn: String = "",
    @SerializedName(value = "legal_address", alternate = ["legalAddress"])
    val legalAddress: String = "",
    @SerializedName(value = "actual_address", alternate = ["actualAddress"])
    val actualAddress: String = "",
    @SerializedName(value = "bank_details", alternate = ["bankDetails"])
    val bankDetails: String = ""
)
