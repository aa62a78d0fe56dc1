/*
 * Holds a vehicle list, an optional single vehicle and a success flag.
 */
package com.garrofen.data.api

data class ClientVehiclesResponse(
    val vehicles: List<ApiClientVehicle> = emptyList(),
    val vehicle: ApiClientVehicle? = null,
    val success: Boolean = false
)
