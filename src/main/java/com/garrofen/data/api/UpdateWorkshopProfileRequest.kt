/*
 * Request body for a workshop profile update: text fields for identity, contacts, bank details,
 * stamp and VAT wording, plus logo data and service direction settings.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Each string defaults to empty and the three direction collections default to null; the explicit
 * serialized names match the property names, so the JSON keys equal the Kotlin ones.
 */
data class UpdateWorkshopProfileRequest(
    val legalName: String = "",
    val brandName: String = "",
    val inn: String = "",
    val ogrn: String = "",
    val address: String = "",
    val phone: String = "",
    val email: String = "",
    val bankDetails: String = "",
    val stampText: String = "",
    @SerializedName("vatText") val vatText: String = "",
    @SerializedName("logoDataUrl") val logoDataUrl: String = "",
    @SerializedName("logoFileName") val logoFileName: String = "",
    @SerializedName("serviceDirections") val serviceDirections: List<ApiWorkshopServiceDirection>? = null,
    @SerializedName("directionElementSettings") val directionElementSettings: Map<String, List<String>>? = null,
    @SerializedName("directionComplexes") val directionComplexes: List<ApiWorkshopDirectionComplex>? = null
)
