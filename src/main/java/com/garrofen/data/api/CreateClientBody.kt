/*
 * Request payload for creating a client, serialized by Gson; SerializedName maps the multi-word
 * Kotlin properties to snake_case JSON keys.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only fullName has to be supplied: every other field defaults to an empty string or empty list,
 * and clientType defaults to INDIVIDUAL, so a caller can build a client from a name alone.
 */
data class CreateClientBody(
    @SerializedName("full_name")  val fullName: String,
    val phone:                    String                     = "",
    @SerializedName("car_make")   val carMake: String        = "",
    val notes:                    String                     = "",
    val vehicles:                 List<SaveClientVehicleBody> = emptyList(),
    @SerializedName("client_type")      val clientType:     String = "INDIVIDUAL",
    @SerializedName("contact_person")   val contactPerson:  String = "",
    val email:                          String = "",
    val inn:                            String = "",
    val kpp:                            String = "",
    val ogrn:                           String = "",
    @SerializedName("legal_address")    val legalAddress:   String = "",
    @SerializedName("actual_address")   val actualAddress:  String = "",
    @SerializedName("bank_details")     val bankDetails:    String = "",
)
