/*
 * Holds one named complex under a service direction, with its element ids and names; every field
 * defaults to empty.
 */
package com.garrofen.data.api

data class ApiWorkshopDirectionComplex(
    val clientUid: String = "",
    val directionCode: String = "",
    val directionName: String = "",
    val name: String = "",
    val elementIds: List<String> = emptyList(),
    val elementNames: List<String> = emptyList()
)
