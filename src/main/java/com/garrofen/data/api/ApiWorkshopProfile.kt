/*
 * Carries a workshop's requisites, logo and service-direction setup as mapped to and from JSON by
 * Gson.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class ApiWorkshopProfile(
    val legalName: String = "",
    val brandName: String = "",
    val inn: String = "",
    val ogrn: String = "",
    val address: String = "",
    val phone: String = "",
    val email: String = "",
    val bankDetails: String = "",
    val stampText: String = "",
    @SerializedName(value = "vatText", alternate = ["vat_text", "vat"])
    val vatText: String = "",
    @SerializedName(value = "logoDataUrl", alternate = ["logo_data_url"])
    val logoDataUrl: String = "",
    @SerializedName(value = "logoFileName", alternate = ["logo_file_name"])
    val logoFileName: String = "",
    @SerializedName(value = "serviceDirections", alternate = ["service_directions"])
    val serviceDirections: List<ApiWorkshopServiceDirection>? = null,
    @SerializedName(value = "directionElementSettings", alternate = ["direction_element_settings"])
    val directionElementSettings: Map<String, List<String>>? = null,
    @SerializedName(value = "directionComplexes", alternate = ["direction_complexes"])
    val directionComplexes: List<ApiWorkshopDirectionComplex>? = null
)
