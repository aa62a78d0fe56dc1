/*
 * Maps one additional service of a request from JSON through Gson.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * The name is read from name, serviceName or service_name, and missing keys keep their defaults.
 */
data class ApiRequestAdditionalService(
    @SerializedName(value = "serviceId", alternate = ["service_id"]) val serviceId: Long = 0,
    @SerializedName(value = "name", alternate = ["serviceName", "service_name"]) val name: String = "",
    val price: Double = 0.0,
    val position: Int = 0
)
