/*
 * Request body for updating a client record. Every field is nullable and defaults to null, so a
 * caller can pass only the fields it sets.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class UpdateClientBody(
    @SerializedName("full_name") val fullName: String? = null,
    val phone: String? = null,
    @SerializedName("car_make") val carMake: String? = null,
    val notes: String? = null,
    @SerializedName("client_type") val clientType: String? = null,
    @SerializedName("contact_person") val contactPerson: String? = null,
    val email: String? = null,
    val inn: String? = null,
    val kpp: String? = null,
    val ogrn: String? = null,
    @SerializedName("legal_address") val legalAddress: String? = null,
    @SerializedName("actual_address") val actualAddress: String? = null,
    @SerializedName("bank_details") val bankDetails: String? = null
)
